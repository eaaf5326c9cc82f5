/*
 * Decides, at app launch, which screen the user lands on and with what subscription level. After a
 * short delay and a connectivity check it fetches the remote platform config. In free mode it runs
 * a one-time lucky draw, asks Play Billing for subscription purchases, then restores a saved
 * Google or Facebook login. Otherwise it loads a default story and picks the episode to resume.
 * Every path ends in navigateToMain, which reads the stored subscription level and the static
 * isLuckyUser flag to choose the next screen, and any network failure shows a dialog whose retry
 * restarts the whole chain.
 */
package prireza.hooked.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

import io.realm.Realm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.List;

import preferences.AppPreferences;

import config.AppConfig;

import models.LoginResponse;
import models.LoginType;
import models.PagedChapters;
import models.PlatformConfig;
import models.StateEpisode;
import models.StateStory;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.services.NotifyService;

import utils.JsonUtils;
import utils.NetworkUtils;
import utils.TimeUtil;
import utils.ViewUtils;

/**
 * Registered as the billing client's purchase listener in checkSubscription, so purchase changes
 * reach onPurchasesUpdated while this screen is alive.
 */
public class SplashActivity extends BaseActivity implements PurchasesUpdatedListener {
    public static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Created only in checkSubscription, so it stays null on the non-free-mode path; onDestroy
     * checks for that before ending the connection.
     */
    public BillingClient billingClient;
    /**
     * Starts as an empty item so navigateToMain can always serialize it; loadStoryData replaces it
     * with the fetched story.
     */
    public PagedChapters.StoryItem storyData = new PagedChapters.StoryItem();
    /**
     * Episode id passed to MainActivity; null until loadStoryData sets it.
     */
    public String episodeId;
    /**
     * Static and set on every config load from the free-mode flag; when true, navigateToMain goes
     * to ContainerStoriesActivity without looking at the stored subscription level.
     */
    public static boolean isLuckyUser = false;
    /**
     * Static, set from the config on each launch: true only when forwardUsers equals 1.
     */
    public static boolean isPremium = false;

    @Override
    public void initData() {
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && purchases.size() > 0) {
            new StringBuilder().append("onPurchasesUpdated: ").append(JsonUtils.getGson().toJson(purchases.get(0)));
        }
    }

    /**
     * Shared error prompt for every network failure. Retry runs checkNetworkAndProceed again,
     * which waits another 1200 ms before checking. Dismiss finishes the splash and so ends the
     * launch. The dialog is not cancelable, so Back cannot skip both choices.
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.error))
                .setMessage(message)
                .setPositiveButton(R.string.retry, (dialog, id) -> {
                    dialog.dismiss();
                    checkNetworkAndProceed();
                })
                .setNegativeButton(R.string.dismiss, (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelable(false);

        Dialog dialog = builder.create();
        // API callbacks can arrive after the activity began finishing, and showing a dialog on a
        // finishing or destroyed window fails, so in that case the dialog is simply not shown.
        if (!dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Restores a Google login without any UI and hands the account's ID token to loginWithToken.
     */
    public void signInWithGoogle() {
        // Initialize the sign-in client
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))  // Request the ID token if needed
                .requestEmail()
                .build();
        // The ID token requested for server_client_id is what loginWithToken sends to the backend.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // silentSignIn can return an already-completed task when a cached account is still valid.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // A task that is complete but failed also lands in the else branch, which starts a second
        // silent sign-in and waits for its callbacks.
        if (task.isSuccessful()) {
            // There's immediate result available.
            GoogleSignInAccount signInAccount = task.getResult();
            loginWithToken(signInAccount.getIdToken());
        } else {
            // There's no immediate result ready, waits for the async callback.
            GoogleSignIn.getClient(this, gso).silentSignIn()
                    .addOnSuccessListener(googleSignInAccount -> {
                        loginWithToken(googleSignInAccount.getIdToken());
                    })
                    .addOnFailureListener(e -> {
                        // Without a Google account the launch still continues as logged out; the
                        // saved login prefs are left as they were.
                        navigateToMain();
                    })
                    .addOnCanceledListener(() -> {
                        navigateToMain();
                    });
        }
    }

    /**
     * Entry point of the launch chain, also re-run by the error dialog's retry. The 1200 ms delay
     * on the inherited handler keeps the splash up at least that long before any request.
     */
    public void checkNetworkAndProceed() {
        handler.postDelayed(() -> {
            // Either Wi-Fi or mobile data counts as online; with neither, the user gets the retry
            // dialog instead of a config request.
            if (NetworkUtils.isWifiConnected(this) || NetworkUtils.isMobileConnected(this)) {
                loadLuckyStatus();
            } else {
                showErrorDialog(getString(R.string.no_internet_connection));
            }
        }, 1200);
    }

    /**
     * Reached only from the free-mode billing check, when billing could not connect or no
     * purchased subscription was found. It branches on the saved login type, and every branch ends
     * in navigateToMain, either directly or from a login callback.
     */
    public final void checkLoginState() {
        if (AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", false)) {
            String typeLogin = AppPreferences.INSTANCE.getString("PREF_TYPE_LOGIN", "");
            // Login types are stored as LoginType enum names, so this comparison depends on the
            // names written by loginWithToken and loginWithFacebookToken.
            if (typeLogin.equals(LoginType.LOGIN_GOOGLE.name())) {
                signInWithGoogle();
            } else if (typeLogin.equals(LoginType.LOGIN_FACEBOOK.name())) {
                String fbToken = AppPreferences.INSTANCE.getString("PREF_FB_TOKEN", "");
                // An empty stored token cannot be sent, so it is handled like a logged-out state.
                if (!TextUtils.isEmpty(fbToken)) {
                    loginWithFacebookToken(fbToken);
                } else {
                    // Clears the saved Facebook token, user JSON and login flag, so the next
                    // launch skips the login step. An exception here is only printed, and
                    // navigation still happens.
                    try {
                        AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                        AppPreferences.INSTANCE.putString("PREF_USER", "");
                        AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    navigateToMain();
                }
            } else {
                // Any other login type, including an empty one, gets the same reset.
                try {
                    AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                    AppPreferences.INSTANCE.putString("PREF_USER", "");
                    AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                navigateToMain();
            }
        } else {
            // Not logged in: the same reset keeps the three keys consistent with each other.
            try {
                AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                AppPreferences.INSTANCE.putString("PREF_USER", "");
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            navigateToMain();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        logKeyHash();
        AppPreferences.INSTANCE.getBoolean("PREF_IS_CLEAR", false);
        // Starts the delayed chain; nothing else in onCreate waits for its result.
        checkNetworkAndProceed();
    }

    @Override
    public void onDestroy() {
        // Releases the Play Billing connection opened in checkSubscription; the client is null if
        // that never ran.
        if (billingClient != null) billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Final step of every path. If isLuckyUser is false, a non-zero stored level opens
     * ContainerStoriesActivity and schedules NotifyService, and zero opens MainActivity with the
     * story JSON and episode id. If isLuckyUser is true the level is not checked, so in free mode
     * a stored level of 0 still opens ContainerStoriesActivity.
     */
    public final void navigateToMain() {
        Intent i1;
        // The level this launch settled on is the one every screen reads from now on.
        AppConfig.subscriptionStatus = AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
        int isSub = AppConfig.subscriptionStatus;
        if (!isLuckyUser) {
            if (isSub != 0) {
                NotifyService.scheduleAlarm(this, NotifyService.INTERVAL_MS);
                Intent intent = getIntent();
                i1 = new Intent(this, ContainerStoriesActivity.class);
                // The is_background extra is forwarded as true whenever the launching intent
                // carried it, whatever its value.
                if (intent.hasExtra("is_background")) {
                    i1.putExtra("is_background", true);
                }
            } else {
                i1 = new Intent(this, MainActivity.class);
                // This branch is reached only after loadStoryData, because the free-mode path sets
                // isLuckyUser first, so storyData and episodeId hold the fetched story and the
                // chosen episode.
                i1.putExtra("story_free_trial", JsonUtils.getGson().toJson(storyData));
                i1.putExtra("id_episode_selected", episodeId);
            }
        } else {
            NotifyService.scheduleAlarm(this, NotifyService.INTERVAL_MS);
            Intent intent = getIntent();
            i1 = new Intent(this, ContainerStoriesActivity.class);
            if (intent.hasExtra("is_background")) {
                i1.putExtra("is_background", true);
            }
        }

        // EXTRA_SHOW_CODE is passed on with its boolean value; getBooleanExtra falls back to false
        // if the extra isn't a boolean.
        if (getIntent().hasExtra("EXTRA_SHOW_CODE")) {
            i1.putExtra("EXTRA_SHOW_CODE", Boolean.valueOf(getIntent().getBooleanExtra("EXTRA_SHOW_CODE", false)));
        }
        // Finishing right after starting the next screen means Back from that screen does not
        // return to the splash.
        startActivity(i1);
        finish();
        transitionBackward();
    }

    /**
     * Exchanges a stored Facebook access token for a backend session, then continues to
     * navigateToMain whether the call succeeds or fails.
     */
    public final void loginWithFacebookToken(String accessToken) {
        ApiClient.loginFacebook(accessToken, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String data) {
                LoginResponse loginResponse = JsonUtils.getGson().fromJson(data, LoginResponse.class);
                // The backend session token is kept in the static ApiClient.authToken field.
                ApiClient.authToken = loginResponse.token;
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
                // A level that is already set, for example by the lucky draw, is kept. Only a zero
                // level is replaced by what TimeUtil.getSubscriptionState derives from the member
                // expiry date.
                int isPayed = AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
                if (isPayed == 0)
                    AppPreferences.INSTANCE.putInt("pref_is_subscription", TimeUtil.getSubscriptionState(loginResponse.user.memberExpiredDate));

                // The raw response JSON is saved as the user record.
                AppPreferences.INSTANCE.putString("PREF_USER", data);
                navigateToMain();
            }

            @Override
            public void onFailure(int statusCode, String errorData, Throwable throwable) {
                // On failure the saved session is reset the same way as in checkLoginState, and
                // the launch continues as logged out.
                try {
                    AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                    AppPreferences.INSTANCE.putString("PREF_USER", "");
                    AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                navigateToMain();
            }
        });
    }

    /**
     * Fetches the platform config and splits the launch: free mode goes through the lucky draw,
     * billing and login, while any other mode loads the default story. A failed request shows the
     * retry dialog.
     */
    public final void loadLuckyStatus() {
        ApiClient.getConfig(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String data) throws ParseException {
                PlatformConfig platformConfig = JsonUtils.getGson().fromJson(data, PlatformConfig.class);
                PlatformConfig.AndroidConfig config = platformConfig.getAndroidConfig();
                isPremium = config.getForwardUsers() == 1;
                if (config.getFreeMode() == 1) {
                    isLuckyUser = true;
                    // The draw runs only once: after PREF_IS_USER_MUST_PAY is written it persists
                    // across launches, so its presence means the roll is already done.
                    if (!AppPreferences.INSTANCE.contains("PREF_IS_USER_MUST_PAY")) {
                        // Roll once whether this user gets free access
                        int freeRate = config.getFreeRate();
                        int luckyVip = ViewUtils.randomInt(1, 100);
                        new StringBuilder().append("onSuccess: LUCKY USER").append(luckyVip);
                        // A roll at or below freeRate wins. With freeRate 30, a roll of 27 stores
                        // LUCKY_SUBSCRIPTION and must-pay false. A roll of 31 stores must-pay true
                        // and leaves the level untouched.
                        if (luckyVip <= freeRate) {
                            AppPreferences.INSTANCE.putBoolean("PREF_IS_USER_MUST_PAY", false);
                            AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.LUCKY_SUBSCRIPTION);
                        } else {
                            AppPreferences.INSTANCE.putBoolean("PREF_IS_USER_MUST_PAY", true);
                        }
                    }
                    // Winners and losers both go on to the billing check. The win matters there
                    // because a must-pay false user keeps their level when no purchase is found.
                    checkSubscription();
                } else {
                    isLuckyUser = false;
                    // Outside free mode there is no billing or login check here; the config's
                    // default story decides what MainActivity opens.
                    String selectedStory = config.getDefaultStoryIdentifier();
                    loadStoryData(selectedStory);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorData, Throwable throwable) {
                showErrorDialog(getString(R.string.has_error_try_again));
            }
        });
    }

    /**
     * Fetches one story and picks the episode to open. On the first sight of the story it takes
     * the first episode. Otherwise it takes the episode StateStory reports as being read, or the
     * first episode if there is none. The story is assumed to have at least one episode.
     */
    public final void loadStoryData(String selectedStoryIdentifier) {
        ApiClient.getStory(selectedStoryIdentifier, "", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String data) throws ParseException {
                storyData = JsonUtils.getGson().fromJson(data, PagedChapters.StoryItem.class);
                // A null state means the story was never stored locally; initStateStory creates
                // that state before the first episode is chosen.
                StateStory stateStory = StateStory.getStateStory(storyData.storyIdentifier);
                if (stateStory == null) {
                    StateStory.initStateStory(storyData);
                    episodeId = storyData.episodes.get(0).id;
                } else {
                    StateEpisode stateEpisode = StateStory.getEpisodeReading(stateStory);
                    if (stateEpisode != null) {
                        episodeId = stateEpisode.realmGet$id_episode();
                    } else {
                        episodeId = storyData.episodes.get(0).id;
                    }
                }
                navigateToMain();
            }

            @Override
            public void onFailure(int statusCode, String errorData, Throwable throwable) {
                showErrorDialog(getString(R.string.has_error_try_again));
            }
        });
    }

    /**
     * Connects to Play Billing and looks up subscription purchases. When billing can't connect or
     * no purchased subscription is found, the stored level is set to 0, but only for must-pay
     * users. That key defaults to true, so a missing flag counts as must-pay.
     */
    public final void checkSubscription() {
        if (storyData != null) {
            // This activity is set as the purchase listener of the new client.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Only the subscription product type is queried, so one-time purchases are
                        // not counted here.
                        billingClient.queryPurchasesAsync(
                                QueryPurchasesParams.newBuilder()
                                        .setProductType(BillingClient.ProductType.SUBS)
                                        .build(),
                                (billingResult1, list) -> handlePurchases(billingResult1, list)
                        );
                    } else {
                        // If billing is unavailable, the user is treated as having no purchase and
                        // goes on to the login step.
                        if (AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", true))
                            AppPreferences.INSTANCE.putInt("pref_is_subscription", 0);
                        checkLoginState();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }

                // Only the first returned purchase is examined. A purchased subscription goes
                // straight to navigateToMain and skips the login step. A pending purchase or any
                // other state is handled like having no purchase.
                private void handlePurchases(BillingResult billingResult, List<Purchase> list) {
                    if (list.size() > 0) {
                        Purchase purchase = list.get(0);
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Play refunds subscriptions that are left unacknowledged, so a new
                            // purchase is acknowledged here. The result is not awaited, and
                            // navigation continues right away.
                            if (!purchase.isAcknowledged()) {
                                // Acknowledge the purchase if not yet acknowledged.
                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                                billingClient.acknowledgePurchase(
                                        acknowledgePurchaseParams,
                                        billingResult1 -> { });
                            }
                            navigateToMain();
                        } else {
                            if (AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", true))
                                AppPreferences.INSTANCE.putInt("pref_is_subscription", 0);
                            checkLoginState();
                        }
                    } else {
                        if (AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", true))
                            AppPreferences.INSTANCE.putInt("pref_is_subscription", 0);
                        checkLoginState();
                    }
                }
            });
        }
    }

    /**
     * Removes every object from the given Realm; Realm only allows this inside a write
     * transaction, which the caller has to open.
     */
    public static void clearRealm(Realm realm) {
        realm.deleteAll();
    }

    /**
     * Exchanges a Google ID token for a backend session, with the same steps as
     * loginWithFacebookToken but storing LOGIN_GOOGLE as the login type.
     */
    public final void loginWithToken(String idToken) {
        ApiClient.loginWithGoogle(idToken, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String data) throws ParseException {
                LoginResponse loginResponse = JsonUtils.getGson().fromJson(data, LoginResponse.class);
                ApiClient.authToken = loginResponse.token;
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                AppPreferences.INSTANCE.putString("PREF_USER", data);
                int isPayed = AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
                if (isPayed == 0)
                    AppPreferences.INSTANCE.putInt("pref_is_subscription", TimeUtil.getSubscriptionState(loginResponse.user.memberExpiredDate));
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_GOOGLE.name());
                navigateToMain();
            }

            @Override
            public void onFailure(int statusCode, String errorData, Throwable throwable) {
                // On failure this resets the user and the login flag but leaves PREF_FB_TOKEN in
                // place, then continues as logged out.
                try {
                    AppPreferences.INSTANCE.putString("PREF_USER", "");
                    AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                navigateToMain();
            }
        });
    }

    // Computes the signing key hash; the result is not used.
    public void logKeyHash() {
        // Each signing certificate is hashed with SHA and Base64-encoded; a missing package or an
        // unavailable digest algorithm is ignored.
        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    "your.package",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
}
