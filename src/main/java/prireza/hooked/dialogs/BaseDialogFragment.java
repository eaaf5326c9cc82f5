/*
 * Serves as the base for dialog fragments. onCreateView inflates the layout named by
 * getLayoutResId, removes the dialog title, makes the background transparent and binds views with
 * ButterKnife, then calls initViews and then initData. onAttach keeps the host only when it is a
 * BaseActivity, and the forwarding methods do nothing when there is none. The width helpers read
 * getDialog() and the host's decor width, so call them once the dialog exists, such as from
 * onStart.
 */
package prireza.hooked.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import androidx.annotation.Nullable;

import prireza.hooked.activities.BaseActivity;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Null until onAttach sees a BaseActivity context, and it stays null for any other host.
     */
    public BaseActivity activity;


    public abstract void initViews(Bundle savedInstanceState, View rootView);

    public abstract int getLayoutResId();

    public abstract void initData(Bundle savedInstanceState);

    public void notifyActivityUpdated() {
        if (activity != null) {
            activity.transitionBackward();
        }
    }

    public void transitionBackward() {
        if (activity != null) {
            activity.transitionBackward();
        }
    }

    public BaseActivity getHostActivity() {
        return activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so root layout params are not applied from a container; the
        // width helpers size the window instead.
        View v = inflater.inflate(getLayoutResId(), null);
        if (getDialog().getWindow() != null) {
            // A window feature must be requested before the dialog's content is set, which is why
            // it is done here.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Binding runs before initViews and initData, so subclasses find their @BindView fields
        // filled.
        ButterKnife.bind(this, v);
        initViews(savedInstanceState, v);
        initData(savedInstanceState);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public boolean handleBackPressed() {
        if (activity != null) {
            activity.isRapidClick();
        }
        return false;
    }

    public void fitWidthToActivity() {
        if (getDialog().getWindow() != null) {
            // Example: a decor width of 1080 gives a dialog 1080 px wide that fills the full
            // height.
            getDialog().getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    // Width is given in tenths of the activity's width
    public void setWidthTenths(int tenths) {
        if (getDialog().getWindow() != null) {
            // Example: a decor width of 1080 with tenths 8 gives 864 px, and 10 gives the full
            // width. Multiplying before dividing keeps the integer result exact.
            getDialog().getWindow().setLayout(getActivity().getWindow().getDecorView().getWidth() * tenths / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
