/*
 * Main screen with two pager tabs, stories and novels, which are switched by clicks on two header
 * items. onCreate calls setContentView, which binds views and asks for the notification permission
 * through initData. It then prepares Facebook login, trims stored stories and builds the pager
 * from intent extras. Last, it asks the server for the app version, whose answer decides whether
 * the novel tab stays visible. Facebook results arrive via onActivityResult and the callback
 * manager and are sent to the app's API; success stores the session and restarts at
 * SplashActivity.
 */
package prireza.hooked.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Arrays;

import preferences.AppPreferences;

import config.AppConfig;

import models.AppVersionResponse;
import models.LoginResponse;
import models.LoginType;
import models.MessageResponse;
import models.RecentStory;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.adapters.TitledFragmentPagerAdapter;
import prireza.hooked.fragments.ContainerStoriesFragment;
import prireza.hooked.fragments.NovelFragment;
import prireza.hooked.widgets.ViewPagerWithoutSwipe;

import utils.JsonUtils;

public class ContainerStoriesActivity extends BaseActivity {
    public static final String TAG2 = "ContainerStories";
    @BindView(R.id.view_pager)
    ViewPagerWithoutSwipe viewPager;
    @BindView(R.id.item_story)
    ConstraintLayout itemStory;
    @BindView(R.id.item_novel)
    ConstraintLayout itemNovel;
    @BindView(R.id.img_story)
    ImageView imgStory;
    @BindView(R.id.img_line_story)
    ImageView imgLineStory;
    @BindView(R.id.img_novel)
    ImageView imgNovel;
    @BindView(R.id.img_line_novel)
    ImageView imgLineNovel;
    public TitledFragmentPagerAdapter pagerAdapter;
    public ContainerStoriesFragment storiesFragment;
    public NovelFragment novelFragment;
    public boolean isBackground;
    public LoginManager facebookLoginManager;
    public CallbackManager callbackManager;

    public ContainerStoriesActivity() {
    }

    /**
     * Static bridge from the Facebook success callback to the API login.
     */
    public static void onFacebookToken(ContainerStoriesActivity activity, String token) {
        activity.loginWithFacebookToken(token);
    }

    /**
     * Deletes the stale stories only when more than 10 stories are newer than the cutoff. For
     * example, 12 recent and 3 old deletes the 3, while 10 recent keeps everything. It has to run
     * inside a write transaction, as cleanupOldStories provides.
     */
    public static void deleteStaleResults(RealmResults storiesToKeep, RealmResults staleStories, Realm realm) {
        if (storiesToKeep.size() > 10 && staleStories.size() > 0) {
            staleStories.deleteAllFromRealm();
        }
    }

    /**
     * The View argument only lets this method serve as a click listener. Index 0 is the stories
     * page, and its selected icon and underline swap with the novel ones.
     */
    private void selectStoriesTab(View view) {
        viewPager.setCurrentItem(0);
        imgStory.setImageResource(R.drawable.ic_story_select);
        imgLineStory.setVisibility(View.VISIBLE);
        imgNovel.setImageResource(R.drawable.ic_novel_un_select);
        imgLineNovel.setVisibility(View.GONE);
    }

    /**
     * Index 1 is the novel page; the icon and underline states mirror selectStoriesTab.
     */
    private void selectNovelTab(View view) {
        viewPager.setCurrentItem(1);
        imgStory.setImageResource(R.drawable.ic_story_un_select);
        imgLineStory.setVisibility(View.GONE);
        imgNovel.setImageResource(R.drawable.ic_novel_select);
        imgLineNovel.setVisibility(View.VISIBLE);
    }

    public static void onPermissionResult(Boolean isGranted) {
        // Handle permission grant/deny if needed
    }

    /**
     * Resets backPressed flag after 2 seconds
     */
    private void resetBackPressed() {
        backPressed = false;
    }

    /**
     * Runs from a main-looper post made in onCreate, so it executes after onCreate has returned
     * and both fragments are in the pager.
     */
    private void showPendingNotification() {
        storiesFragment.showNotification();
    }

    @Override
    public void initData() {
        // Reached from BaseActivity.setContentView, so the request is launched during onCreate.
        requestNotificationPermission();
    }

    @Override
    public void setupListeners() {
        itemStory.setOnClickListener(this::selectStoriesTab);
        itemNovel.setOnClickListener(this::selectNovelTab);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPushReceived() {
        super.onPushReceived();
        // storiesFragment is set in onCreate and the receiver is only registered in onStart, so
        // the field is set when a broadcast arrives.
        storiesFragment.showNotificationIcon();
    }

    public void startFacebookLogin() {
        // The result returns through onActivityResult into callbackManager, then reaches the
        // callback registered in initFacebookLogin.
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    public final void requestNotificationPermission() {
        /**
         * Request permission to show notification
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only API 33 and up has the runtime POST_NOTIFICATIONS permission. Below that nothing
            // is asked, and an already granted permission is not requested again.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        }
    }

    public final void cleanupOldStories() {
        // Cleanup old stories
        try (Realm realm = Realm.getDefaultInstance()) {
            // 5 × 24 × 60 × 60 = 432,000 is multiplied by 1000L, giving 432,000,000 ms in long
            // arithmetic.
            long RETENTION_PERIOD_MS = 5 * 24 * 60 * 60 * 1000L;
            long thresholdTime = System.currentTimeMillis() - RETENTION_PERIOD_MS;
            // The two queries split stories at the cutoff, older than it versus at or after it, so
            // each story falls in exactly one set.
            RealmResults<RecentStory> storiesToDelete = realm.where(RecentStory.class)
                    .lessThan("time", thresholdTime)
                    .findAll();
            RealmResults<RecentStory> storiesToKeep = realm.where(RecentStory.class)
                    .greaterThanOrEqualTo("time", thresholdTime)
                    .findAll();
            // Realm allows deletions only inside a transaction; the surrounding try-with-resources
            // closes the Realm afterwards.
            realm.executeTransaction(r -> deleteStaleResults(storiesToKeep, storiesToDelete, r));
        }
    }

    /**
     * On success, the parsed token becomes ApiClient.authToken, and the login flag, login type and
     * raw user JSON are saved to AppPreferences. SplashActivity then starts with EXTRA_SHOW_CODE,
     * and finishAffinity closes this task's activities.
     */
    public final void loginWithFacebookToken(String token) {
        ApiClient.loginFacebook(token, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                LoginResponse response = JsonUtils.getGson().fromJson(responseBody, LoginResponse.class);
                ApiClient.authToken = response.token;
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
                AppPreferences.INSTANCE.putString("PREF_USER", responseBody);
                Toast.makeText(ContainerStoriesActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(ContainerStoriesActivity.this, SplashActivity.class);
                intent.putExtra("EXTRA_SHOW_CODE", true);
                startActivity(intent);
                finishAffinity();
            }

            @Override
            public void onFailure(int statusCode, String responseBody, Throwable throwable) {
                // Failure clears the stored Facebook token and user and marks the user logged out.
                // Any exception while parsing the server message or showing its toast is ignored,
                // so only the preference reset always happens.
                AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                AppPreferences.INSTANCE.putString("PREF_USER", "");
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                try {
                    MessageResponse response = JsonUtils.getGson().fromJson(responseBody, MessageResponse.class);
                    Toast.makeText(ContainerStoriesActivity.this, response.message, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {

                }
            }
        });
    }

    public void checkAppVersion() {
        // Both callbacks end this dialog through hideProgressDelayed.
        showProgress("Please wait…");
        ApiClient.getAppVersion(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
                hideProgressDelayed();
                AppVersionResponse response = JsonUtils.getGson().fromJson(responseBody, AppVersionResponse.class);
                boolean hasUpdate;
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // For example, installed versionCode 12 with server value 13 gives hasUpdate
                    // true and shows the novel tab; 12 against 12 hides it.
                    hasUpdate = info.versionCode < response.getData();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    hasUpdate = false;
                }
                if (hasUpdate) {
                    //has update
                    itemNovel.setVisibility(View.VISIBLE);
                } else {
                    // Hiding the tab also moves the pager to stories, so the current page is one
                    // the user can reach, and IS_OPEN_APP_AGAIN is reset to false.
                    itemNovel.setVisibility(View.GONE);
                    //novel tab is hidden, switch to tab Story
                    viewPager.setCurrentItem(0);
                    AppPreferences.INSTANCE.putBoolean("IS_OPEN_APP_AGAIN", false);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseBody, Throwable throwable) {
                hideProgressDelayed();
                // Any request failure leaves the novel tab visible.
                itemNovel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Register an activity result launcher for notification-permission request.
     * The result is delivered to `onPermissionResult()`, which simply discards it.
     */
    public ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> onPermissionResult(isGranted)
            );

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The callback manager gets the result first; it is what passes a finished Facebook login
        // to the callback from initFacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by a first back press and cleared by resetBackPressed two seconds later.
     */
    public boolean backPressed = false;

    @Override
    public void onBackPressed() {
        // A press at 0 s shows the toast. A second press at 1.5 s calls scheduleNotify on the
        // stories fragment and then exits normally. A press at 2.5 s counts as a new first press,
        // and each first press posts its own reset.
        if (backPressed) {
            storiesFragment.scheduleNotify();
            super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(this, getString(R.string.press_twice_to_exit), Toast.LENGTH_SHORT).show();
            // Reset `backPressed` if the user doesn't press again within this time
            new Handler(Looper.getMainLooper()).postDelayed(this::resetBackPressed, 2000); // 2 seconds
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_stories);
        setStatusBarColor(R.color.color_black);
        initFacebookLogin();
        // The subscription status, default 0, is copied into the shared AppConfig field before the
        // fragments are created.
        AppConfig.subscriptionStatus = AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
        Log.i(TAG2, "onCreate: " + AppConfig.subscriptionStatus);
        cleanupOldStories();
        pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());
        novelFragment = NovelFragment.newInstance();
        Intent intent = getIntent();
        boolean showCode = false;
        if (intent.hasExtra("EXTRA_SHOW_CODE")) {
            showCode = intent.getBooleanExtra("EXTRA_SHOW_CODE", false);
        }
        // When "is_background" is present, its value goes to the fragment and the pending
        // notification is shown after onCreate. Otherwise the fragment gets false and nothing is
        // posted. Both branches add the same two pages in the same order.
        if (intent.hasExtra("is_background")) {
            this.isBackground = intent.getBooleanExtra("is_background", false);
            this.storiesFragment = ContainerStoriesFragment.newInstance(isBackground, showCode);
            pagerAdapter.addFragmentWithTitle(storiesFragment, "Chat Stories");
            pagerAdapter.addFragmentWithTitle(novelFragment, "Novels");
            viewPager.setAdapter(pagerAdapter);
            new Handler(Looper.getMainLooper()).post(this::showPendingNotification);
        } else {
            this.storiesFragment = ContainerStoriesFragment.newInstance(false, showCode);
            pagerAdapter.addFragmentWithTitle(storiesFragment, "Chat Stories");
            pagerAdapter.addFragmentWithTitle(novelFragment, "Novels");
            viewPager.setAdapter(pagerAdapter);
        }
        // The offscreen limit equals the page count, 2, so neither fragment's view is torn down
        // when its tab is not shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        //check app update
        checkAppVersion();
    }

    /**
     * Logging out first drops any cached Facebook session, so each startFacebookLogin begins
     * signed out.
     */
    public final void initFacebookLogin() {
        facebookLoginManager = LoginManager.getInstance();
        facebookLoginManager.logOut();
        callbackManager = CallbackManager.Factory.create();
        facebookLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                // The token is stored before the API login, and onFailure in
                // loginWithFacebookToken removes it again.
                AppPreferences.INSTANCE.putString("PREF_FB_TOKEN", token);
                onFacebookToken(ContainerStoriesActivity.this, token);
            }

            @Override
            public void onCancel() {
                // Cancel only logs whether an unexpired access token is still current.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                Log.d(TAG, "onCancel/isLoggedIn: " + isLoggedIn);
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                Log.d(TAG, "onCancel/error: " + error.getMessage());
            }
        });
    }
}
