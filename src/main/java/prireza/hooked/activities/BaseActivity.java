/*
 * Base for the app's activities. Its setContentView binds views with ButterKnife, builds the push
 * receiver, then calls the subclass hooks setupListeners and initData in that order. The receiver
 * is registered with LocalBroadcastManager in onStart and removed in onStop. On each
 * "PUSH_NOTIFICATION" broadcast it toasts the message, sets a flag in AppPreferences and calls
 * onPushReceived. It also shares click throttling through lastClickTime, one progress dialog with
 * delayed hiding, and status-bar helpers.
 */
package prireza.hooked.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import preferences.AppPreferences;

import prireza.hooked.R;
import prireza.hooked.notification.MyFirebaseMessagingService;

import locale.LocaleHelper;

import utils.ViewUtils;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = "BaseActivity";
    /**
     * Both windows measure from the same lastClickTime, so a click accepted by either check also
     * starts the window for the other.
     */
    public static final long RAPID_CLICK_INTERVAL = 1000;
    public static final long QUICK_CLICK_INTERVAL = 400;
    public long lastClickTime;
    public ProgressDialog progressDialog;
    public BroadcastReceiver pushReceiver;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public void transitionForward() {
        overridePendingTransition(R.anim.slide_in_left_screen, R.anim.slide_out_right_screen);
    }

    public void transitionBackward() {
        overridePendingTransition(R.anim.slide_in_right_screen, R.anim.slide_out_left_screen);
    }

    /**
     * Dismisses only a dialog that exists and is showing. The handler posts it on the main thread,
     * where runOnUiThread runs the inner block at once.
     */
    public Runnable hideProgressRunnable = () -> {
        try {
            runOnUiThread(() -> {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Removing before posting makes repeated calls restart the 500 ms wait. For example, calls at
     * 0 ms and 300 ms dismiss once, at 800 ms.
     */
    public void hideProgressDelayed() {
        handler.removeCallbacks(hideProgressRunnable);
        handler.postDelayed(hideProgressRunnable, 500);
    }

    /**
     * Only creates the receiver; registration happens in onStart. setContentView must therefore
     * run in onCreate, or onStart registers a null receiver.
     */
    public void registerPushReceiver() {
        pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals("PUSH_NOTIFICATION")) {
                    // A missing extra is treated like an empty one: there is no toast, but the
                    // flag is still set and the hook still runs.
                    String message = intent.hasExtra("MESSAGE_NOTIFICATION") ? intent.getStringExtra("MESSAGE_NOTIFICATION") : "";
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                    AppPreferences.INSTANCE.putBoolean("PREF_HAS_NOTIFICATION", true);
                    onPushReceived();
                }
            }
        };
    }

    public abstract void initData();

    public abstract void setupListeners();

    public abstract void loadData();

    /**
     * Suppose the last accepted click was at 10,000 ms and now is 10,600: 600 < 1000, so it
     * returns true and lastClickTime stays 10,000. At 11,100 the gap is 1,100, so it returns false
     * and records 11,100. Rejected clicks never move the timestamp.
     */
    public boolean isRapidClick() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < RAPID_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Same rule with a 400 ms window: at 10,600 after 10,000 it returns false and records the
     * click.
     */
    public boolean isQuickClick() {
        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime - lastClickTime < QUICK_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Empty hook that the push receiver calls after handling a broadcast; subclasses override it.
     */
    public void onPushReceived() {

    }

    /**
     * All four paddings are replaced: left, right and bottom become 0, and top equals the status
     * bar height from ViewUtils.
     */
    public void applyStatusBarPadding(View view) {
        ViewUtils.prepareStatusBarView(view);
        int statusBarHeight = ViewUtils.getStatusBarHeight(this);
        // Set padding to match the Status Bar height
        view.setPadding(0, statusBarHeight, 0, 0);
    }

    /**
     * color is a resource ID resolved through ContextCompat, not an ARGB value. Translucent status
     * is cleared and system-bar backgrounds are enabled so that the color takes effect.
     */
    public void setStatusBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, color));
    }

    public void setLightStatusBar(boolean isLight) {
        // On API 30 and up, the mask limits the change to the light-status-bar bit. On API 23 to
        // 29 the same bit is set or cleared in the view flags. Below 23 the current flags are
        // written back unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isLight) {
                getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                getWindow().getDecorView().getWindowInsetsController().setSystemBarsAppearance(
                        0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

            }
        } else {
            View decor = getWindow().getDecorView();
            int option = decor.getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLight) {
                    option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    option &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
            }
            getWindow().getDecorView().setSystemUiVisibility(option);

        }
    }

    public void showMessage(String message) {
        this.showDialog(getString(R.string.app_name), message);
    }

    /**
     * The single "yes" button only dismisses the dialog.
     */
    public void showDialog(String title, String message) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.yes, (dialog, which) -> dismissDialog(dialog, which)).show();
    }

    /**
     * Reuses a showing dialog by changing its text, otherwise opens a new one. All work runs on
     * the UI thread, and exceptions are printed.
     */
    public void showProgress(String message) {
        try {
            runOnUiThread(() -> {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.setMessage(message);
                    } else {
                        progressDialog = ProgressDialog.show(BaseActivity.this, "", message);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the context returned by
        // LocaleHelper.wrapContext serves every later resource lookup.
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        MyFirebaseMessagingService.cancelNotifications(this);
        // pushReceiver was built in setContentView, which subclasses call from onCreate before
        // this runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter("PUSH_NOTIFICATION"));
    }

    @Override
    public void onStop() {
        // Mirrors the registration in onStart. The dialog is then dismissed and dropped, so
        // showProgress after a restart creates a new one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onStop();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Binding must come before the hooks, because setupListeners and initData in subclasses
        // use the bound view fields.
        ButterKnife.bind(this);
        registerPushReceiver();
        setupListeners();
        initData();
    }

}
