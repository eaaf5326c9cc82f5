/*
 * Base for the app's fragments: it remembers the hosting BaseActivity, inflates and binds each
 * subclass's layout, and forwards progress and navigation calls to the host. onCreateView runs a
 * fixed order: inflate getLayoutResId, bind annotated fields with ButterKnife, then initViews,
 * then setupData. Because of that order both hooks can use bound views, and setupData also
 * receives the root view. Every method that goes through activity does nothing when the host is
 * not a BaseActivity.
 */
package prireza.hooked.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import androidx.core.content.ContextCompat;

import locale.LocaleHelper;

import prireza.hooked.activities.BaseActivity;

/**
 * Simple base class for Fragment implementations
 *
 */

public abstract class BaseFragment extends Fragment {

    public static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set only in onAttach, and only when the context is a BaseActivity; it stays null otherwise,
     * which every forwarding method checks.
     */
    public BaseActivity activity;

    public abstract void initViews(Bundle bundle);

    public abstract void setupData(Bundle bundle, View view);

    public abstract int getLayoutResId();

    public void hideKeyboard() {
        if (activity != null) activity.transitionBackward();
    }

    public void transitionBackward() {
        if (activity != null) activity.transitionBackward();
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void hideProgress() {
        if (activity != null) {
            activity.hideProgressDelayed();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The base Fragment receives the locale-wrapped context, while the instanceof check uses
        // the unwrapped context, which is the host activity.
        super.onAttach(LocaleHelper.wrapContext(context));
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is not attached here; the fragment manager adds it
        // to the container.
        View view = inflater.inflate(getLayoutResId(), null, false);
        ButterKnife.bind(this, view);
        initViews(savedInstanceState);
        setupData(savedInstanceState, view);
        return view;
    }


    /**
     * Returns false in every case, after the host is told of the press through isRapidClick; a
     * subclass that wants to consume back presses must override this.
     */
    public boolean onBackPressed() {
        if (null != activity) {
            activity.isRapidClick();
        }
        return false;
    }

    /**
     * Calls getActivity() without a null check, so it must run while attached. Clearing
     * translucency and enabling system bar backgrounds lets setStatusBarColor take effect.
     */
    public void setStatusBarColorRes(int res) {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), res));
    }

    public void setLightStatusBar(boolean isLight) {
        // API 30 and up use the WindowInsetsController appearance flag; older versions use the
        // system UI visibility flag.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isLight) {
                getActivity().getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(flags, flags);
            } else {
                // A zero value with the flag as mask clears only the light-status-bar bit and
                // leaves other appearance bits alone.
                getActivity().getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(0, flags);
            }
        } else {
            int uiFlags = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            // Below API 23 the light flag is not applied, so the current flags are written back
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLight) {
                    uiFlags |= flags;
                } else {
                    uiFlags &= ~flags;
                }
            }
            getActivity().getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    public void showProgress(String message) {
        if (activity != null) activity.showProgress(message);
    }
}
