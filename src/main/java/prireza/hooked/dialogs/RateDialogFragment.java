/*
 * Asks the user to rate the app. Any rating change opens the app's store page, and returning from
 * that screen records PREF_IS_RATE_APP and closes the dialog. Back and outside taps can't cancel
 * it, so it closes only through that path or through Later, which needs a LaterListener to be set
 * first.
 */
package prireza.hooked.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import preferences.AppPreferences;

import prireza.hooked.R;

public class RateDialogFragment extends BaseDialogFragment {

    public interface LaterListener {
        void onLater();
    }

    /**
     * onActivityResult checks for this code to know the store screen has returned.
     */
    public static final int REQUEST_RATE = 1111;

    @BindView(R.id.rating_bar) RatingBar ratingBar;
    @BindView(R.id.tv_later) TextView tvLater;

    public LaterListener listener;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_rate_dialog;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package name comes from the host activity. Without one, no store page is
                // opened.
                if (getHostActivity() != null) {
                    intent.setData(Uri.parse("market://details?id=" + getHostActivity().getPackageName()));
                    // Without a store app nothing opens, and the dialog stays for Later.
                    try {
                        startActivityForResult(intent, REQUEST_RATE);
                        transitionBackward();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState, View parent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RATE) {
            // Any result code counts, so returning from the store marks the app as rated whether
            // or not a rating was left.
            AppPreferences.INSTANCE.putBoolean("PREF_IS_RATE_APP", true);
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is made, so Back and outside taps can't close the dialog.
        setCancelable(false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        setWidthTenths(9);
    }

    @OnClick(R.id.tv_later)
    public void onViewClicked() {
        // With no listener set, Later does nothing and the dialog stays open.
        if (listener != null) {
            listener.onLater();
            dismiss();
        }
    }

    public void setListener(LaterListener listener) {
        this.listener = listener;
    }
}
