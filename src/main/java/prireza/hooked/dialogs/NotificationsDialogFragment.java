/*
 * Shows a paged list of notifications in a full-width dialog, fetching each page through
 * ApiClient. initViews reads the background flag, shows the first-load spinner and attaches an
 * empty NotificationAdapter. initData requests page 1 directly and installs an
 * EndlessScrollListener that asks for page 2 onward. Each response hides both spinners, sets
 * loaded and appends its entries, with the empty text shown only for an empty page 1. Tapping an
 * entry opens MainActivity with that entry, and the Back key closes the dialog only once a first
 * response has arrived.
 */
package prireza.hooked.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import java.text.ParseException;
import java.util.ArrayList;

import models.PagedStories;

import listeners.NotificationClickListener;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.adapters.EndlessScrollListener;
import prireza.hooked.adapters.NotificationAdapter;

import utils.JsonUtils;
import utils.ViewUtils;

public class NotificationsDialogFragment extends BaseDialogFragment implements NotificationClickListener {

    public static final String TAG = "NotificationsDialogFrag";

    /**
     * Created with an empty list in initViews. Every successful page is appended to it, so it must
     * exist before any response comes back.
     */
    public NotificationAdapter adapter;

    /**
     * Told the background flag only when the Back key closes the dialog. The back image and a
     * notification tap close it without calling this.
     */
    public interface DismissListener {
        void onDismiss(boolean isBackground);
    }

    @BindView(R.id.rv_notification) RecyclerView rv_notification;
    @BindView(R.id.pb_loading) ProgressBar pb_loading;
    @BindView(R.id.tv_no_notification) TextView tv_no_notification;
    @BindView(R.id.progressBar) ProgressBar progressBar;
    @BindView(R.id.img_back) ImageView imgBack;
    /**
     * Asks for pages 2 and up as the list nears its end. Page 1 is requested directly in initData.
     */
    public EndlessScrollListener scrollListener;
    /**
     * Set by the first response, whether it succeeds or fails, and never cleared. Until then the
     * Back key does nothing.
     */
    public boolean loaded = false;
    /**
     * Copied from the is_background argument in initViews and passed unchanged to DismissListener.
     */
    public boolean background = false;
    private void onBackClicked(View v) {
        dismiss();
    }

    public DismissListener dismissListener;

    /**
     * The flag is kept in the arguments so it survives the system re-creating the fragment.
     * initViews reads it back under the same key.
     */
    public static NotificationsDialogFragment newInstance(boolean isBackground) {
        Bundle args = new Bundle();
        args.putBoolean("is_background", isBackground);
        NotificationsDialogFragment fragment = new NotificationsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both outcomes hide the bottom spinner and the first-load spinner and set loaded, so a
     * failure also ends loading. Only a success changes the list.
     */
    public final void loadNotifications(int page) {
        ApiClient.getNotifications(page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int code, String body) throws ParseException {
                progressBar.setVisibility(View.GONE);
                loaded = true;
                if (pb_loading.getVisibility() == View.VISIBLE)
                    pb_loading.setVisibility(View.GONE);
                PagedStories response = JsonUtils.getGson().fromJson(body, PagedStories.class);

                // The empty text appears only for an empty first page. For example, an empty page
                // 3 after two full pages hides the text and leaves the list as it was.
                if (response.getData().size() == 0 && page == 1) {
                    tv_no_notification.setVisibility(View.VISIBLE);
                } else {
                    tv_no_notification.setVisibility(View.GONE);
                }
                // Pages are appended in the order they arrive, and an empty page adds nothing.
                adapter.addItems(response.getData());
            }

            @Override
            public void onFailure(int code, String body, Throwable e) {
                progressBar.setVisibility(View.GONE);
                loaded = true;
                if (pb_loading.getVisibility() == View.VISIBLE)
                    pb_loading.setVisibility(View.GONE);
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }


    @Override
    public void onNotificationClick(PagedStories.StoryEntry story) {
        Intent intent = new Intent(getHostActivity(), MainActivity.class);
        intent.putExtra("STORY_FROM_NOTIFICATION", JsonUtils.getGson().toJson(story));
        startActivity(intent);
        transitionBackward();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_notifications_dialog;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The cast fails unless the recycler view already has a LinearLayoutManager at this point.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) rv_notification.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                progressBar.setVisibility(View.VISIBLE);
                loadNotifications(page);
            }
        };
        // Page 1 is requested just below, so the listener's first request is page 2 and the first
        // page is not fetched twice.
        scrollListener.setStartingPageIndex(2);
        rv_notification.addOnScrollListener(scrollListener);
        loadNotifications(1);
        imgBack.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the window is null, the animation style is simply not set.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogNotificationAnimation;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overriding Back lets the dialog refuse to close while loading and report the background
        // flag when it does close.
        return new Dialog(getHostActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back is ignored until the first request has finished
                if (loaded) {
                    if (dismissListener != null)
                        dismissListener.onDismiss(background);
                    cancel();
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        fitWidthToActivity();
    }

    @Override
    public void initViews(Bundle savedInstanceState, View parent) {
        if (getArguments() != null) {
            background = getArguments().getBoolean("is_background");
        }
        // Stays visible until the first response hides it.
        pb_loading.setVisibility(View.VISIBLE);
        ViewUtils.setupRecyclerView(getHostActivity(), rv_notification);
        adapter = new NotificationAdapter(new ArrayList<>());
        adapter.setListener(this);
        rv_notification.setAdapter(adapter);
    }
}
