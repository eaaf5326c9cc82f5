/*
 * Runs the chat-story reader: it takes a story from the launching intent (as JSON, or by id
 * fetched from the server), records it as a recent story in Realm, asks the server for the story
 * to offer next, then loads the selected episode's messages and restores reading progress from the
 * saved percentage. Each tap reveals one more message through onClickShowMessage, which saves
 * progress every fifth message. Readers without a subscription get 250 taps before a timed lock
 * panel appears, and subscriptions are bought through Play Billing, whose client is rebuilt in
 * onResume. Shared state (currentStory, pendingStory, selectedEpisodeId, storyContent,
 * totalMessages, clickCount) ties these callbacks together. The required order is initData, then
 * saveStoryAndFetch, then getNextStory, then loadEpisode.
 */
package prireza.hooked.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.OnClick;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import io.realm.Realm;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import models.BubbleStyle;
import models.ChatMessage;
import models.LoginResponse;
import models.LoginType;
import models.MessageResponse;
import models.PagedChapters;
import models.PagedStories;
import models.RecentStory;
import models.StateEpisode;
import models.StateStory;
import models.StoryDetail;
import models.StoryMessages;
import models.UserProfile;

import preferences.AppPreferences;

import listeners.CodeCallback;
import listeners.ContainerActionListener;
import listeners.ContentScrollListener;
import listeners.PanelListener;
import listeners.ReferralListener;

import config.AppConfig;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.adapters.StoryContentAdapter;
import prireza.hooked.dialogs.CodeDialog;
import prireza.hooked.dialogs.EpisodesDialogFragment;
import prireza.hooked.dialogs.LoginDialog;
import prireza.hooked.dialogs.OptionSubscibeDialog;
import prireza.hooked.dialogs.RateDialogFragment;
import prireza.hooked.dialogs.ReferralCodeDialog;
import prireza.hooked.models.Episodes;
import prireza.hooked.services.NotifyService;
import prireza.hooked.widgets.SpeedyLinearLayoutManager;
import prireza.hooked.widgets.SquareLayout;

import utils.JsonUtils;
import utils.NetworkUtils;
import utils.ViewUtils;

public class MainActivity extends BaseActivity implements

        PanelListener, PurchasesUpdatedListener,
        ReferralListener, ContainerActionListener, ContentScrollListener {
    public static final String TAG = "MainActivity";

    /**
     * Messages and speaker styles of the loaded episode, built by loadEpisode. It stays null until
     * an episode load succeeds, so the tap handlers check it before indexing into its messages.
     */
    public StoryMessages storyContent;
    public StoryContentAdapter contentAdapter;

    /**
     * Story being read. It comes from the intent, from loadStoryById for notification launches, or
     * from pendingStory when onNextStory runs.
     */
    public PagedChapters.StoryItem currentStory;
    /**
     * Story returned by getNextStory. It is handed to the adapter in setData and becomes
     * currentStory when onNextStory fires.
     */
    public PagedChapters.StoryItem pendingStory;

    /**
     * Tracks whether the subscription panel is up, so the show and hide methods never replay an
     * animation and onBackPressed can close the panel before leaving.
     */
    public boolean isSubscriptionPanelShown = false;

    /**
     * Same flag for the countdown ("speed up") panel; hiding that panel also cancels
     * countDownTimer.
     */
    public boolean isSpeedUpPanelShown = false;

    public OptionSubscibeDialog subscribeDialog;
    public ReferralCodeDialog referralCodeDialog;
    public LoginDialog loginDialog;
    public LoginManager loginManager;
    public CallbackManager callbackManager;

    public Animation slideUpAnimation;
    public Animation slideDownAnimation;
    /**
     * Id of the episode on screen. It is the key used when progress is saved, so it must change
     * before loadEpisode runs for a different episode.
     */
    public String selectedEpisodeId;
    /**
     * Only one timer is kept: startCountDown cancels any previous one before replacing it, and
     * onDestroy cancels it as well.
     */
    public CountDownTimer countDownTimer;
    public int timerInterval = 1000;
    /**
     * Number of messages revealed, persisted as PREF_NUMBER_CLICK in onPause and restored in
     * initData. Readers without a subscription are stopped at 250; subscribers are offered the
     * rate dialog at exactly 200. The count resets to 0 when a countdown expires or the rate
     * dialog's later option is chosen.
     */
    public int clickCount = 0;
    /**
     * Last non-empty content passed to onClickShowMessage, written to pref_text_notify in onPause.
     */
    public String pendingNotifyText;
    public FirebaseAnalytics analytics;
    /**
     * Display prices used until the billing product query replaces them with formatted store
     * prices.
     */
    public String monthlyPrice = "$9.99";
    public String quarterlyPrice = "$19.99";
    public String yearlyPrice = "$39.99";
    public String backgroundStyle;
    /**
     * One-shot flag: only the first quarterly result from the billing query rewrites tvDes. Later
     * queries, one per onResume, leave the description text as it is.
     */
    public Boolean showPriceDescription = Boolean.TRUE;
    /**
     * Passed to getNextStory as the category offset. It stays 0 when categoryId is null, and
     * Integer.parseInt throws NumberFormatException on a non-numeric value.
     */
    public int episodeOffset;
    /**
     * Copy of the stored subscription plan. Any value above 0 counts as subscribed, which lifts
     * the tap limit and allows the episode picker.
     */
    public int subscriptionType;

    /**
     * Built anew by setupBilling on each resume and closed in onDestroy.
     */
    public BillingClient billingClient = null;
    /**
     * Holds the details for the quarterly product id. Selecting sq_weekly launches the billing
     * flow with this product.
     */
    public ProductDetails weeklyProductDetails = null;
    public ProductDetails monthlyProductDetails = null;
    public ProductDetails yearlyProductDetails = null;
    /**
     * AppConfig plan constant chosen when the billing flow starts. onPurchaseAcknowledged later
     * stores it as the subscription status.
     */
    public int selectedPurchaseType = 0;

    /**
     * Set only for notification launches; its story id feeds loadStoryById.
     */
    public PagedStories.StoryEntry notificationStory;
    /**
     * Message count of the loaded episode and the bound for onClickShowMessage. It is 0 until the
     * first load, so any tap before then takes the end-of-episode branch.
     */
    public int totalMessages;
    /**
     * Numeric story id sent to getNextStory; onNextStory updates it together with currentStory.
     */
    public int storyId;


    @BindDimen(R.dimen.dp300)
    int dp300;

    /**
     * Height given to the subscription panel in setupListeners.
     */
    @BindDimen(R.dimen.dp500)
    int dp500;

    /**
     * Background colour used for the dark style; light below is used for the light style.
     * setupListeners picks between them.
     */
    @BindColor(R.color.color_black)
    int dark;

    @BindColor(R.color.color_white)
    int light;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_name_story)
    TextView tv_name_story;

    @BindView(R.id.tv_access)
    TextView tvAccess;

    @BindView(R.id.coordi_container)
    CoordinatorLayout coordi_container;

    @BindView(R.id.frame_subscription)
    FrameLayout frame_subscription;

    @BindView(R.id.frame_speed_up_time)
    FrameLayout frame_speed_up_time;


    @BindView(R.id.img_bg_subscription)
    ImageView img_bg_subscription;

    @BindView(R.id.img_bg_speed_up_time)
    ImageView img_bg_speed_up_time;

    @BindView(R.id.tv_episode)
    TextView tv_episode;

    @BindView(R.id.appbarLayout)
    AppBarLayout appBarLayout;

    @BindView(R.id.rv_content_story)
    RecyclerView rv_content_story;

    @BindView(R.id.tv_countdown)
    TextView tv_countdown;

    @BindView(R.id.tv_subscription)
    TextView tv_subscription;

    @BindView(R.id.img_close)
    ImageView img_close;

    @BindView(R.id.tv_des)
    TextView tvDes;

    @BindView(R.id.tv_yearly)
    TextView tvYearly;

    @BindView(R.id.tv_monthly)
    TextView tvMonthly;

    @BindView(R.id.frameLayout)
    FrameLayout frameLayout;

    @BindView(R.id.sq_weekly)
    SquareLayout sq_weekly;

    @BindView(R.id.sq_monthly)
    SquareLayout sq_monthly;

    @BindView(R.id.sq_yearly)
    SquareLayout sq_yearly;

    @BindView(R.id.ll_forward)
    LinearLayout ll_forward;


    /**
     * Reads the launch intent and sets the starting state. The three story extras are checked in a
     * fixed order and only one is used. The plan picker is reset to its default choice. The
     * subscription status is reloaded from preferences. Finally the load chain starts, either
     * directly or through loadStoryById when only a notification entry was given.
     */
    @Override
    public void initData() {
        // The default selection mirrors the sq_weekly case in handleClick, so the description
        // matches the highlighted square before any store prices arrive.
        sq_monthly.setSelected(false);
        sq_weekly.setSelected(true);
        sq_yearly.setSelected(false);
        tvDes.setVisibility(View.VISIBLE);
        tvAccess.setVisibility(View.VISIBLE);
        String content = String.format(getString(R.string.str_detail_pay), getString(R.string.str_quarterly, quarterlyPrice));
        tvDes.setText(content);

        Intent intent = getIntent();

        // With no episode id in the extras, selectedEpisodeId stays null and loadEpisode does
        // nothing, because it requires both the story and the episode id.
        if (intent.hasExtra("id_episode_selected")) {
            selectedEpisodeId = intent.getStringExtra("id_episode_selected");
        }

        // Only the "story" route sorts episodes here. The free-trial route keeps the episode order
        // it was sent in, and the notification route leaves currentStory null until the server
        // replies.
        if (intent.hasExtra("story")) {
            String storyJson = intent.getStringExtra("story");
            currentStory = JsonUtils.getGson().fromJson(storyJson, PagedChapters.StoryItem.class);
            storyId = currentStory.id;

            // episodeOffset is used for CategoryId
            if (currentStory.categoryId != null) {
                episodeOffset = Integer.parseInt(currentStory.categoryId);
            }
            // After sorting, episodes.get(0) is the episode with the lowest order;
            // showStoryDetails and onNextStory rely on that.
            sortEpisodes(currentStory);
        } else if (intent.hasExtra("story_free_trial")) {
            String storyJson = intent.getStringExtra("story_free_trial");
            currentStory = JsonUtils.getGson().fromJson(storyJson, PagedChapters.StoryItem.class);
            storyId = currentStory.id;
            // episodeOffset is used for CategoryId
            if (currentStory.categoryId != null) {
                episodeOffset = Integer.parseInt(currentStory.categoryId);
            }
        } else if (intent.hasExtra("STORY_FROM_NOTIFICATION")) {
            String storyJson = intent.getStringExtra("STORY_FROM_NOTIFICATION");
            notificationStory = JsonUtils.getGson().fromJson(storyJson, PagedStories.StoryEntry.class);
            // The notification entry carries its id as a string. Integer.parseInt turns it into
            // storyId and throws on non-numeric text.
            storyId = Integer.parseInt(notificationStory.getStoryId());
        }


        // Create animations from the XML anim files
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_subscription_up);
        // Both panels share these two animation objects.
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_subscription_down);

        // kiểm tra trạng thái đã mua của user
        AppConfig.subscriptionStatus = AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
        // AppConfig.subscriptionStatus is refreshed from preferences (0 when unset) before the
        // local copy is taken, so the rest of the app sees the same value.
        subscriptionType = AppConfig.subscriptionStatus;
        // Subscribers get the close icon instead of the subscribe label.
        if (subscriptionType > 0) {
            tv_subscription.setVisibility(View.GONE);
            img_close.setVisibility(View.VISIBLE);
        } else {
            tv_subscription.setVisibility(View.VISIBLE);
            img_close.setVisibility(View.GONE);
        }

        // The count is restored unless the user both has a subscription and has already rated. In
        // that case clickCount stays 0 and the rate dialog condition in onShowNext never matches.
        if (subscriptionType == 0 || !AppPreferences.INSTANCE.getBoolean("PREF_IS_RATE_APP", false))
            clickCount = AppPreferences.INSTANCE.getInt("PREF_NUMBER_CLICK", 0);

        // The history flag is set only when ID_CAT is present and is not -1.
        if (intent.hasExtra("ID_CAT") && intent.getIntExtra("ID_CAT", 0) != -1)
            AppPreferences.INSTANCE.putBoolean("PREF_HAS_CHANGE_HISTORY", true);

        // With a story in hand, the header is drawn and saveStoryAndFetch starts the chain with
        // its own progress dialog. Otherwise the story is fetched first by the notification
        // entry's id.
        if (currentStory != null) {
            showStoryDetails(currentStory);
            saveStoryAndFetch(episodeOffset, true);
        } else {
            loadStoryById(notificationStory.getStoryId());
        }
    }

    @Override
    public void loadData() {
    }

    /**
     * Wires Facebook login and analytics, then applies the stored colour style and sizes the
     * subscription panel. It leaves the toolbar disabled so that showStoryDetails alone decides
     * whether the episode picker can open.
     */
    @Override
    public void setupListeners() {
        setupFacebookLogin();
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("activity", "TouchReading");
        analytics.logEvent("open_activity", bundle);
        bundle.clear();
        // Defaults to the dark style when no preference exists. The comparison ignores case, and
        // any value other than the light style falls to dark.
        backgroundStyle = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        if (backgroundStyle.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            toolbar.setBackgroundResource(R.drawable.border_bottom_solid_white);
            coordi_container.setBackgroundColor(light);
        } else {
            toolbar.setBackgroundResource(R.drawable.border_bottom_solid_black);
            coordi_container.setBackgroundColor(dark);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame_subscription.getLayoutParams();
        // The subscription panel is fixed at the dp500 dimension and spans the full width.
        params.height = dp500;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        frame_subscription.setLayoutParams(params);

        ll_forward.setVisibility(View.GONE);

        toolbar.setEnabled(false);
    }


    /**
     * Notification path: loads the story, sorts its episodes, and chooses the episode to open from
     * saved reading state. A story with no saved state gets its state created and opens at the
     * first episode. A saved story opens at the episode being read, or at the first episode when
     * none is marked. The progress dialog shown here is hidden by loadEpisode's callback, which is
     * why saveStoryAndFetch is called with false.
     */
    public final void loadStoryById(String storyId) {
        showProgress(getString(R.string.please_wait));
        ApiClient.getStory("0", storyId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseStr) throws ParseException {
                currentStory = JsonUtils.getGson().fromJson(responseStr, PagedChapters.StoryItem.class);

                // episodeOffset is used for CategoryId
                if (currentStory.categoryId != null) {
                    episodeOffset = Integer.parseInt(currentStory.categoryId);
                }
                sortEpisodes(currentStory);

                StateStory stateStory = StateStory.getStateStory(currentStory.storyIdentifier);
                if (stateStory == null) {
                    StateStory.initStateStory(currentStory);
                    // Depends on sortEpisodes above, so "first" means the lowest order; an empty
                    // episode list throws here.
                    selectedEpisodeId = currentStory.episodes.get(0).id;
                } else {
                    StateEpisode stateEpisode = StateStory.getEpisodeReading(stateStory);
                    if (stateEpisode != null) {
                        selectedEpisodeId = stateEpisode.realmGet$id_episode();
                    } else {
                        selectedEpisodeId = currentStory.episodes.get(0).id;
                    }
                }

                showStoryDetails(currentStory);
                saveStoryAndFetch(episodeOffset, false);
            }

            @Override
            public void onFailure(int statusCode, String errorBody, Throwable t) {
                // A failed story fetch only hides the progress dialog; the screen keeps its empty
                // state.
                hideProgressDelayed();
            }
        });
    }

    /**
     * Logs out any earlier session so every login starts fresh, and registers the result callback.
     * The callback fires only because onActivityResult forwards results to callbackManager.
     */
    public final void setupFacebookLogin() {
        loginManager = LoginManager.getInstance();
        loginManager.logOut();
        callbackManager = CallbackManager.Factory.create();

        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onError(@NonNull FacebookException error) {
                        new StringBuilder().append("onCancel/error: ").append(error.getMessage());
                    }

                    @Override
                    public void onSuccess(LoginResult result) {
                        // The raw token is kept as PREF_FB_TOKEN and exchanged for an app session
                        // by loginWithFacebookToken.
                        String accessToken = result.getAccessToken().getToken();
                        AppPreferences.INSTANCE.putString("PREF_FB_TOKEN", accessToken);
                        loginWithFacebookToken(accessToken);
                    }

                    @Override
                    public void onCancel() {
                        AccessToken currentToken = AccessToken.getCurrentAccessToken();
                        boolean isLoggedIn = currentToken != null && !currentToken.isExpired();
                        new StringBuilder().append("onCancel/isLoggedIn: ").append(isLoggedIn);
                    }
                }
        );
    }

    /**
     * Exchanges the Facebook token for an app session. On success it stores the session token on
     * ApiClient, the login flags and the raw response JSON; showCodeDialog later parses that JSON.
     * It then restarts the app at SplashActivity with EXTRA_SHOW_CODE, and finishAffinity closes
     * this task's activities. On failure it clears the stored token and user, and shows the server
     * message only when the error body parses.
     */
    public final void loginWithFacebookToken(String token) {
        ApiClient.loginFacebook(token, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseStr) {
                LoginResponse loginResponse = JsonUtils.getGson().fromJson(responseStr, LoginResponse.class);
                ApiClient.authToken = loginResponse.token;
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
                AppPreferences.INSTANCE.putString("PREF_USER", responseStr);
                Toast.makeText(MainActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                // loginDialog is the field set by showLoginDialog, so that dialog must have been
                // shown before this callback runs.
                loginDialog.dismiss();
                Intent splash = new Intent(MainActivity.this, SplashActivity.class);
                splash.putExtra("EXTRA_SHOW_CODE", true);
                startActivity(splash);
                finishAffinity();
            }

            @Override
            public void onFailure(int statusCode, String errorBody, Throwable t) {
                AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                AppPreferences.INSTANCE.putString("PREF_USER", "");
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                try {
                    MessageResponse response = JsonUtils.getGson().fromJson(errorBody, MessageResponse.class);
                    Toast.makeText(MainActivity.this, response.message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Gate for revealing the next message. Subscribers always advance. Others advance while
     * clickCount is below 250; after that they must wait out a countdown whose deadline is kept in
     * preferences as an absolute time, so it survives restarts. A tap on an expired deadline
     * clears it and resets the count but reveals nothing, so the next tap advances.
     */
    @Override
    public void onShowNext(int position, String content) {
        if (subscriptionType > 0) {
            onClickShowMessage(position, content);

            // handle rate me dialog
            if (clickCount == 200 && !AppPreferences.INSTANCE.getBoolean("PREF_IS_RATE_APP", false)) {
                RateDialogFragment dialog = new RateDialogFragment();
                dialog.setListener(new RateDialogFragment.LaterListener() {
                    @Override
                    public void onLater() {
                        clickCount = 0;
                    }
                });
                dialog.show(getSupportFragmentManager(), RateDialogFragment.class.getSimpleName());
            }

        } else if (clickCount < 250) {
            onClickShowMessage(position, content);
        } else {
            long currentTimeInMillis = System.currentTimeMillis();
            long futureTimeInMillis = AppPreferences.INSTANCE.getLong("pref_time_count_down", -1L);
            if (futureTimeInMillis == -1L) {
                // Init and start count down
                hideSubscriptionPanelNoAnim();
                showSpeedUpPanel();
                // The duration is ViewUtils.randomInt(25, 35) minutes converted to milliseconds.
                // For example, 30 gives 30 × 60 × 1000 = 1,800,000 ms, and the stored deadline is
                // now plus that amount. The product fits in an int even at 35 (2,100,000).
                long mills = ViewUtils.randomInt(25, 35) * 60 * 1000;
                futureTimeInMillis = currentTimeInMillis + mills;
                AppPreferences.INSTANCE.putLong("pref_time_count_down", futureTimeInMillis);
                // Start CountDownTimer
                startCountDown(mills);
            } else {
                // For example, a deadline 600,000 ms ahead resumes the panel with a 10-minute
                // timer; a deadline at or before now takes the expired branch.
                long diff = futureTimeInMillis - currentTimeInMillis;
                if (diff > 0) {
                    // Restart CountDownTimer
                    hideSubscriptionPanelNoAnim();
                    showSpeedUpPanel();
                    startCountDown(diff);
                } else {
                    // Countdown already expired
                    AppPreferences.INSTANCE.remove("pref_time_count_down");
                    // The reminder alarm set by startCountDown is cancelled because the wait is
                    // already over.
                    NotifyService.cancelAlarm(this);
                    clickCount = 0;
                }
            }
        }
    }


    /**
     * Receives clicks from the plan squares, the close icon, the subscribe label, the buy button,
     * the toolbar and the two buttons on the countdown panel. The three squares act as a single
     * choice: each case selects one and clears the others, writes the price description for that
     * plan, and logs the chosen option to analytics.
     */
    @OnClick({R.id.sq_weekly, R.id.sq_monthly, R.id.sq_yearly, R.id.img_close, R.id.tv_subscription, R.id.tv_access, R.id.toolbar, R.id.btn_speed_up_time, R.id.btn_goto_market})
    public void handleClick(View view) {
        Bundle bundle;

        switch (view.getId()) {
            // This square describes the quarterly price and logs option_quarterly; tv_access maps
            // it to the quarterly product.
            case R.id.sq_weekly:
                sq_monthly.setSelected(false);
                sq_weekly.setSelected(true);
                sq_yearly.setSelected(false);
                tvDes.setVisibility(View.VISIBLE);
                tvAccess.setVisibility(View.VISIBLE);
                String content = String.format(getString(R.string.str_detail_pay), getString(R.string.str_quarterly, quarterlyPrice));
                tvDes.setText(content);

                bundle = new Bundle();
                bundle.putString("purchase_type", "option_quarterly");
                analytics.logEvent("purchase", bundle);
                bundle.clear();
                break;
            case R.id.sq_monthly:
                sq_monthly.setSelected(true);
                sq_weekly.setSelected(false);
                sq_yearly.setSelected(false);
                tvDes.setVisibility(View.VISIBLE);
                tvAccess.setVisibility(View.VISIBLE);
                String content1 = String.format(getString(R.string.str_detail_pay), getString(R.string.str_month, monthlyPrice));
                tvDes.setText(content1);

                bundle = new Bundle();
                bundle.putString("purchase_type", "option_monthly");
                analytics.logEvent("purchase", bundle);
                bundle.clear();
                break;
            case R.id.sq_yearly:
                sq_monthly.setSelected(false);
                sq_weekly.setSelected(false);
                sq_yearly.setSelected(true);
                tvDes.setVisibility(View.VISIBLE);
                tvAccess.setVisibility(View.VISIBLE);
                String content2 = String.format(getString(R.string.str_detail_pay), getString(R.string.str_year, yearlyPrice));
                tvDes.setText(content2);

                bundle = new Bundle();
                bundle.putString("purchase_type", "option_yearly");
                analytics.logEvent("purchase", bundle);
                bundle.clear();
                break;
            case R.id.img_close:
                // RESULT_OK is returned to the caller, the same as a plain back press.
                setResult(Activity.RESULT_OK);
                finish();
                transitionForward();
                break;
            case R.id.toolbar:
                // show episode dialog
                final EpisodesDialogFragment dialogFragment = EpisodesDialogFragment.newInstance(currentStory.episodes, currentStory.storyIdentifier, selectedEpisodeId);
                dialogFragment.setListener(new EpisodesDialogFragment.EpisodeSelectionListener() {
                    @Override
                    public void onCancel() {
                        if (dialogFragment != null)
                            dialogFragment.dismiss();
                    }

                    @Override
                    public void onEpisodeSelected(final String episodeId) {
                        if (dialogFragment != null)
                            dialogFragment.dismiss();

                        // The new id is set before loading so the progress saves made during
                        // reading go to the newly chosen episode.
                        selectedEpisodeId = episodeId;
                        loadEpisode(currentStory, selectedEpisodeId, true);
                        new StringBuilder().append("onClickEpisodeOther: ").append(episodeId);
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
                break;
            case R.id.tv_access:
                // Returns early when isRapidClick reports a repeated tap, so one purchase flow is
                // not launched twice.
                if (isRapidClick()) {
                    return;
                }

                // Either a Wi-Fi or a mobile connection is required.
                if (!NetworkUtils.isWifiConnected(this) && !NetworkUtils.isMobileConnected(this)) {
                    Toast.makeText(this, getString(R.string.need_internet_connection), Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    ProductDetails selectedProductDetails = null;
                    // The selected square chooses both the product to buy and the AppConfig plan.
                    // The plan is remembered in selectedPurchaseType for onPurchaseAcknowledged.
                    if(sq_weekly.isSelected()) {
                        selectedProductDetails = weeklyProductDetails;
                        selectedPurchaseType = AppConfig.PLAN_QUARTERLY;
                    } else if(sq_monthly.isSelected()) {
                        selectedProductDetails = monthlyProductDetails;
                        selectedPurchaseType = AppConfig.PLAN_MONTHLY;
                    } else if(sq_yearly.isSelected()) {
                        selectedProductDetails = yearlyProductDetails;
                        selectedPurchaseType = AppConfig.PLAN_YEARLY;
                    }

                    List<ProductDetails.SubscriptionOfferDetails> productDetailsOfferTokens = selectedProductDetails != null ? selectedProductDetails.getSubscriptionOfferDetails() : new ArrayList<>();

                    String offerToken = "";
                    // The first offer's token is used; with no offers the token stays an empty
                    // string.
                    if (productDetailsOfferTokens != null && productDetailsOfferTokens.size() > 0) {
                        offerToken = productDetailsOfferTokens.get(0).getOfferToken();
                    }

                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(Objects.requireNonNull(selectedProductDetails))
                                    .setOfferToken(offerToken)
                                    .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();

                    // The outcome arrives asynchronously in onPurchasesUpdated.
                    billingClient.launchBillingFlow(this, billingFlowParams);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.has_error_try_again), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_subscription:
                showSubscribeDialog();
                break;
            case R.id.btn_speed_up_time:
                // The countdown panel, with its timer, is closed before the subscribe dialog
                // opens, so the two never overlap.
                hideSpeedUpPanelNoAnim();
                showSubscribeDialog();
                break;
            case R.id.btn_goto_market:
                try {
                    // Opens the store listing through the market scheme. If no app handles the
                    // intent, the exception is caught and only printed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=touch.chatstories"));
                    startActivity(intent);
                    transitionBackward();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Draws the story header. It sets the title, loads the cover image with Glide into both panel
     * backgrounds, and decides whether the episode picker is usable. The picker needs more than
     * one episode, counted by the first episode's episodeCount, and a subscription; otherwise the
     * toolbar stays disabled. Multi-episode stories show the episode label to everyone.
     */
    public final void showStoryDetails(PagedChapters.StoryItem story) {
        tv_name_story.setText(story.name);
        if (story.ishooked.equals("0")) {
            // Glide is given the application context, so these loads follow the application's
            // lifecycle rather than this activity's.
            Glide.with(getApplicationContext()).load(story.image).into(img_bg_subscription);
            Glide.with(getApplicationContext()).load(story.image).into(img_bg_speed_up_time);
        } else {
            Glide.with(getApplicationContext()).load(story.image).into(img_bg_subscription);
            Glide.with(getApplicationContext()).load(story.image).into(img_bg_speed_up_time);
        }

        if (story.episodes.get(0).episodeCount > 1) {
            if (subscriptionType != 0) {
                toolbar.setEnabled(true);
            } else {
                toolbar.setEnabled(false);
            }
            tv_episode.setVisibility(View.VISIBLE);
        } else {
            toolbar.setEnabled(false);
            tv_episode.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the subscription panel in only if it is hidden, and logs show_purchase_form only when
     * the panel actually appears.
     */
    public final void showPurchaseForm() {
        if (!isSubscriptionPanelShown) {
            frame_subscription.startAnimation(slideUpAnimation);
            frame_subscription.setVisibility(View.VISIBLE);

            Bundle bundle = new Bundle();
            bundle.putString("purchase_type", "show_purchase_form");
            analytics.logEvent("purchase", bundle);
            bundle.clear();

            isSubscriptionPanelShown = true;
        }
    }

    /**
     * The animated hide leaves the panel INVISIBLE, keeping its layout space. The no-animation
     * variant below uses GONE. Both clear the flag.
     */
    public final void hideSubscriptionPanel() {
        if (isSubscriptionPanelShown) {
            frame_subscription.startAnimation(slideDownAnimation);
            frame_subscription.setVisibility(View.INVISIBLE);
            isSubscriptionPanelShown = false;
        }
    }

    public final void hideSubscriptionPanelNoAnim() {
        if (isSubscriptionPanelShown) {
            frame_subscription.setVisibility(View.GONE);
            isSubscriptionPanelShown = false;
        }
    }

    public final void showSpeedUpPanel() {
        if (!isSpeedUpPanelShown) {
            frame_speed_up_time.startAnimation(slideUpAnimation);
            frame_speed_up_time.setVisibility(View.VISIBLE);
            isSpeedUpPanelShown = true;
        }
    }

    /**
     * Cancelling the timer stops onFinish from running later. The stored deadline is kept, so the
     * next tap over the limit in onShowNext resumes the remaining time.
     */
    public final void hideSpeedUpPanel() {
        if (isSpeedUpPanelShown) {
            if (countDownTimer != null)
                countDownTimer.cancel();

            frame_speed_up_time.startAnimation(slideDownAnimation);
            frame_speed_up_time.setVisibility(View.INVISIBLE);
            isSpeedUpPanelShown = false;
        }
    }

    public final void hideSpeedUpPanelNoAnim() {
        if (isSpeedUpPanelShown) {
            if (countDownTimer != null)
                countDownTimer.cancel();

            frame_speed_up_time.setVisibility(View.GONE);
            isSpeedUpPanelShown = false;
        }
    }

    /**
     * Used by onSubscribe. Unlike showPurchaseForm, opening the panel here logs no analytics
     * event.
     */
    public final void toggleSubscriptionPanel() {
        if (!isSubscriptionPanelShown) {
            frame_subscription.startAnimation(slideUpAnimation);
            frame_subscription.setVisibility(View.VISIBLE);
            isSubscriptionPanelShown = true;
        } else {
            frame_subscription.startAnimation(slideDownAnimation);
            frame_subscription.setVisibility(View.INVISIBLE);
            isSubscriptionPanelShown = false;
        }
    }

    public final void toggleSpeedUpPanel() {
        if (!isSpeedUpPanelShown) {
            frame_speed_up_time.startAnimation(slideUpAnimation);
            frame_speed_up_time.setVisibility(View.VISIBLE);
            isSpeedUpPanelShown = true;
        } else {
            frame_speed_up_time.startAnimation(slideDownAnimation);
            frame_speed_up_time.setVisibility(View.INVISIBLE);
            isSpeedUpPanelShown = false;
        }
    }

    /**
     * Appends the message at index to the adapter. Within range, and when not a quick click with
     * content loaded, it counts the tap, remembers the content and saves the read percentage on
     * every fifth index. At or past totalMessages it records 100 percent and appends the
     * end-of-episode message instead. Both branches collapse the app bar so the chat gets the
     * screen.
     */
    public final void onClickShowMessage(final int index, String lastContent) {
        hideSubscriptionPanel();

        if (index < totalMessages) {
            new StringBuilder().append("onClickShowMessage: ").append(index);

            if (!isQuickClick()) {
                if (storyContent != null) {
                    clickCount++;
                    if (!TextUtils.isEmpty(lastContent)) {
                        pendingNotifyText = lastContent;
                    }
                    contentAdapter.addMessage(storyContent.messages.get(index));

                    // Index 0 also passes this test, so the first message saves 0 percent.
                    if (index % 5 == 0) {
                        // Save Percent Read
                        StateEpisode stateEpisode = new StateEpisode();
                        StateEpisode episode = StateStory.getEpisodeById(currentStory.storyIdentifier, selectedEpisodeId);
                        if (episode != null) {
                            stateEpisode.realmSet$id_episode(episode.realmGet$id_episode());
                            stateEpisode.realmSet$is_reading(episode.realmGet$is_reading());
                            // Float division avoids integer truncation. For example, index 15 of
                            // 40 gives 37.5, which rounds to 38.
                            stateEpisode.realmSet$percent_read(Math.round((index * 1.0f / totalMessages) * 100));
                            stateEpisode.realmSet$number_episode(episode.realmGet$number_episode());
                            stateEpisode.realmSet$description_episode(episode.realmGet$description_episode());

                            StateStory.saveEpisodeReading(currentStory.storyIdentifier, stateEpisode);
                            new StringBuilder().append("onClickShowMessage: Save Percent Read: ").append(stateEpisode.realmGet$percent_read());
                        }
                    }
                }

                if (appBarLayout.isShown()) {
                    appBarLayout.setExpanded(false, true);
                }
            }
        } else {
            // Save Percent Read
            StateEpisode stateEpisode = new StateEpisode();
            StateEpisode episode = StateStory.getEpisodeById(currentStory.storyIdentifier, selectedEpisodeId);
            if (episode != null) {
                stateEpisode.realmSet$id_episode(episode.realmGet$id_episode());
                stateEpisode.realmSet$is_reading(episode.realmGet$is_reading());
                stateEpisode.realmSet$percent_read(100);
                stateEpisode.realmSet$number_episode(episode.realmGet$number_episode());
                stateEpisode.realmSet$description_episode(episode.realmGet$description_episode());

                StateStory.saveEpisodeReading(currentStory.storyIdentifier, stateEpisode);
                new StringBuilder().append("onClickShowMessage: Save Percent Read: ").append(stateEpisode.realmGet$percent_read());
            }

            ChatMessage chatMessage = new ChatMessage();
            chatMessage.personId = "";
            chatMessage.body = null;
            // The same empty-person, null-body message that loadEpisode appends when it restores a
            // finished episode.
            contentAdapter.addEndMessage(chatMessage);

            if (appBarLayout.isShown()) {
                appBarLayout.setExpanded(false, true);
            }
        }
    }

    /**
     * Case-insensitive linear search over the story's episodes. It returns the matching episode's
     * order as text, or null when no id matches; loadEpisode turns null into an error toast.
     */
    public String findEpisodeOrderById(PagedChapters.StoryItem storyItem, String episodeId) {
        for (Episodes ep : storyItem.episodes) {
            if (ep.id.equalsIgnoreCase(episodeId)) {
                return String.valueOf(ep.order);
            }
        }

        return null;
    }

    /**
     * Fetches one episode and rebuilds the chat from saved progress. When ishooked is "0" the
     * request is made by episode order and the StoryDetail reply is converted field by field;
     * otherwise it is made by episode id and parsed straight into StoryMessages. Afterwards both
     * paths restore the same way. The adapter is refreshed only when saved state exists for both
     * the story and this episode. The method does nothing when the story or episode id is null.
     */
    public final void loadEpisode(PagedChapters.StoryItem story, String episodeId, boolean withProgressBar) {
        if (story != null && episodeId != null) {
            if (story.ishooked.equals("0")) {
                final String episodeOrder = findEpisodeOrderById(story, episodeId);

                // handle cases episodeOrder not found by episodeId
                if (episodeOrder == null) {
                    Toast.makeText(this, R.string.error_try_again, Toast.LENGTH_SHORT).show();
                    hideProgressDelayed();
                    return;
                }

                // The app bar is expanded before the fetch so the header shows while content
                // loads; the progress dialog is optional because saveStoryAndFetch may already be
                // showing one.
                appBarLayout.setExpanded(true, false);
                if (withProgressBar)
                    showProgress(getString(R.string.please_wait));
                ApiClient.getEpisodeContent(story.storyIdentifier, episodeOrder, story.ishooked, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseStr) throws ParseException {
                        hideProgressDelayed();
                        new StringBuilder().append("onSuccess: ").append(statusCode);

                        StoryDetail storyDetail = JsonUtils.getGson().fromJson(responseStr, StoryDetail.class);

                        storyContent = new StoryMessages();
                        storyContent.messages = new ArrayList<>();
                        for (StoryDetail.StoryMessage message : storyDetail.messages) {
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.personId = String.valueOf(message.personId);
                            chatMessage.body = message.body;
                            // The boolean typing flag becomes 1 or 0.
                            chatMessage.typing = message.typing ? 1 : 0;
                            chatMessage.image = message.image;
                            chatMessage.obscuredImage = message.obscuredImage;
                            chatMessage.video = message.video;
                            chatMessage.videoSmall = message.videoSmall;
                            chatMessage.portrait = message.portrait;

                            // Add to list messages
                            storyContent.messages.add(chatMessage);
                        }
                        storyContent.people = new ArrayList<>();
                        for (StoryDetail.StoryPerson person : storyDetail.people) {
                            BubbleStyle bubbleStyle = new BubbleStyle();
                            // Speaker ids become strings through String.valueOf, the same way
                            // message personIds are converted above, so messages and styles match
                            // as text.
                            bubbleStyle.styleId = String.valueOf(person.id);
                            bubbleStyle.styleName = person.name;
                            bubbleStyle.nameColor = person.nameColor;
                            bubbleStyle.bubbleColor = person.bubbleColor;
                            bubbleStyle.textColor = person.textColor;
                            // Add to list people
                            storyContent.people.add(bubbleStyle);
                        }

                        showStoryDetails(story);

                        StateStory stateStory = StateStory.getStateStory(story.storyIdentifier);
                        if (stateStory != null) {
                            StateEpisode stateEpisode = StateStory.getEpisodeReading(stateStory, episodeId);
                            if (stateEpisode != null) {
                                // The label pairs the saved episode number with the first
                                // episode's episodeCount.
                                tv_episode.setText(getString(R.string.episode, stateEpisode.realmGet$number_episode(), story.episodes.get(0).episodeCount));
                                totalMessages = storyContent.messages.size();
                                // The saved percentage was taken as shown/total, rounded: rounding back gives
                                // the same number of messages (7 messages, 71% -> 5 shown).
                                int toRead = Math.round(totalMessages * stateEpisode.realmGet$percent_read() / 100f);
                                new StringBuilder().append("onSuccess: ContentRead: ").append(toRead).append(" totalMessage: ").append(totalMessages);

                                List<ChatMessage> chatMessages = new ArrayList<>();
                                // At 0 percent only the first message (if any) is shown, followed
                                // by a null entry, and the list can scroll.
                                if (stateEpisode.realmGet$percent_read() == 0) {
                                    if (totalMessages > 0) {
                                        chatMessages.add(storyContent.messages.get(0));
                                    }
                                    chatMessages.add(null);
                                    contentAdapter.setScrollEnabled(true);
                                } else if (stateEpisode.realmGet$percent_read() == 100) {
                                    List<ChatMessage> messages = storyContent.messages;
                                    for (int i = 0; i < totalMessages; i++) {
                                        // totalMessages was just set from this list, so the loop
                                        // copies every message before the end marker is added.
                                        chatMessages.add(messages.get(i));
                                    }
                                    ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.personId = "";
                                    chatMessage.body = null;
                                    chatMessages.add(chatMessage);

                                    contentAdapter.setScrollEnabled(false);

                                    // The runnable runs 500 ms later, after setData below, so the
                                    // scroll targets the last item of the new list.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (appBarLayout.isShown()) {
                                                appBarLayout.setExpanded(false, true);
                                            }
                                            rv_content_story.smoothScrollToPosition(contentAdapter.getItemCount() - 1);
                                        }
                                    }, 500);
                                } else {
                                    List<ChatMessage> messages = storyContent.messages;
                                    // For example, 40 messages at 38 percent gives round(15.2) =
                                    // 15 messages. Any percentage from 1 to 99 keeps toRead at or
                                    // below totalMessages.
                                    for (int i = 0; i < toRead; i++) {
                                        chatMessages.add(messages.get(i));
                                    }
                                    chatMessages.add(null);
                                    contentAdapter.setScrollEnabled(true);
                                }
                                contentAdapter.setData(storyContent.people, chatMessages, story, pendingStory, episodeId);

                                // The episode state is written back through the same
                                // saveEpisodeReading call that onClickShowMessage uses for
                                // progress.
                                StateStory.saveEpisodeReading(story.storyIdentifier, stateEpisode);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorBody, Throwable t) {
                        new StringBuilder().append("onFailure: ").append(statusCode).append(" ").append(errorBody);
                        // Only status -1 gets the connection toast; every other failure just hides
                        // the progress dialog.
                        if (statusCode == -1){
                            Toast.makeText(MainActivity.this, R.string.please_check_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                        hideProgressDelayed();
                    }
                });
            } else {
                // The identical restore flow follows; only the request key (the episode id) and
                // the reply format differ.
                appBarLayout.setExpanded(true, false);
                if (withProgressBar)
                    showProgress(getString(R.string.please_wait));
                ApiClient.getEpisodeContent(story.storyIdentifier, episodeId, story.ishooked, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseStr) throws ParseException {
                        hideProgressDelayed();
                        new StringBuilder().append("onSuccess: ").append(statusCode);

                        // The reply is already in StoryMessages form, so no conversion is needed.
                        storyContent = JsonUtils.getGson().fromJson(responseStr, StoryMessages.class);
                        showStoryDetails(story);

                        StateStory stateStory = StateStory.getStateStory(story.storyIdentifier);
                        if (stateStory != null) {
                            StateEpisode stateEpisode = StateStory.getEpisodeReading(stateStory, episodeId);
                            if (stateEpisode != null) {
                                tv_episode.setText(getString(R.string.episode, stateEpisode.realmGet$number_episode(), story.episodes.get(0).episodeCount));
                                totalMessages = storyContent.messages.size();
                                // The saved percentage was taken as shown/total, rounded: rounding back gives
                                // the same number of messages (7 messages, 71% -> 5 shown).
                                int toRead = Math.round(totalMessages * stateEpisode.realmGet$percent_read() / 100f);
                                new StringBuilder().append("onSuccess: ContentRead: ").append(toRead).append(" totalMessage: ").append(totalMessages);

                                List<ChatMessage> chatMessages = new ArrayList<>();
                                if (stateEpisode.realmGet$percent_read() == 0) {
                                    if (totalMessages > 0) {
                                        chatMessages.add(storyContent.messages.get(0));
                                    }
                                    chatMessages.add(null);
                                    contentAdapter.setScrollEnabled(true);
                                } else if (stateEpisode.realmGet$percent_read() == 100) {
                                    List<ChatMessage> messages = storyContent.messages;
                                    for (int i = 0; i < totalMessages; i++) {
                                        chatMessages.add(messages.get(i));
                                    }
                                    ChatMessage chatMessage = new ChatMessage();
                                    chatMessage.personId = "";
                                    chatMessage.body = null;
                                    chatMessages.add(chatMessage);

                                    contentAdapter.setScrollEnabled(false);

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (appBarLayout.isShown()) {
                                                appBarLayout.setExpanded(false, true);
                                            }
                                            rv_content_story.smoothScrollToPosition(contentAdapter.getItemCount() - 1);
                                        }
                                    }, 500);
                                } else {
                                    List<ChatMessage> messages = storyContent.messages;
                                    for (int i = 0; i < toRead; i++) {
                                        chatMessages.add(messages.get(i));
                                    }
                                    chatMessages.add(null);
                                    contentAdapter.setScrollEnabled(true);
                                }
                                contentAdapter.setData(storyContent.people, chatMessages, story, pendingStory, episodeId);

                                StateStory.saveEpisodeReading(story.storyIdentifier, stateEpisode);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorBody, Throwable t) {
                        new StringBuilder().append("onFailure: ").append(statusCode).append(" ").append(errorBody);
                        if (statusCode == -1){
                            Toast.makeText(MainActivity.this, R.string.please_check_internet_connection, Toast.LENGTH_SHORT).show();
                        }
                        hideProgressDelayed();
                    }
                });
            }
        }
    }

    /**
     * Records currentStory as a recent story, tells the server it was opened, then asks for the
     * next story. The episode load happens only inside the getNextStory success callback, so a
     * failure there hides the progress dialog and no episode is shown. The progress dialog shown
     * here stays up until loadEpisode's callback hides it.
     */
    public final void saveStoryAndFetch(int categoryOffset, boolean withProgressBar) {

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // executeTransaction runs on the calling thread and commits before returning.
            // copyToRealmOrUpdate replaces any existing row with the same primary key, so
            // reopening a story refreshes its time and JSON. The finally block closes the Realm
            // instance even if the transaction throws.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(@NonNull Realm realm) {
                    RecentStory recentStory = new RecentStory();
                    recentStory.realmSet$id(currentStory.id);
                    recentStory.realmSet$id_story(currentStory.storyIdentifier);
                    recentStory.realmSet$content(JsonUtils.getGson().toJson(currentStory));
                    recentStory.realmSet$time(System.currentTimeMillis());
                    realm.copyToRealmOrUpdate(recentStory);
                }
            });
        } finally {
            if (realm != null)
                realm.close();
        }

        // The reply is ignored in both callbacks.
        ApiClient.notifyStoryOpened(currentStory.id, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseStr) throws ParseException {

            }

            @Override
            public void onFailure(int statusCode, String errorBody, Throwable t) {

            }
        });

        if (withProgressBar)
            showProgress(getString(R.string.please_wait));
        ApiClient.getNextStory(storyId, categoryOffset, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(int statusCode, String responseStr) throws ParseException {
                pendingStory = JsonUtils.getGson().fromJson(responseStr, PagedChapters.StoryItem.class);
                // Episodes are sorted only when present, so a next story without episodes is still
                // stored in pendingStory.
                if (pendingStory != null && pendingStory.episodes != null)
                    sortEpisodes(pendingStory);

                if (pendingStory != null) {
                    // Saved state for the next story is created in advance, so the adapter has
                    // state to work with when that story is offered.
                    ensureStateStory(pendingStory);
                }

                // The false flag avoids a second progress dialog; the one from this method is
                // still showing.
                loadEpisode(currentStory, selectedEpisodeId, false);
            }

            @Override
            public void onFailure(int statusCode, String errorBody, Throwable t) {
                hideProgressDelayed();
            }
        });
    }

    /**
     * Creates saved state only when none exists, so an existing story's progress is never reset.
     */
    public final void ensureStateStory(PagedChapters.StoryItem story) {
        StateStory stateStory = StateStory.getStateStory(story.storyIdentifier);
        if (stateStory == null && story.episodes != null) {
            StateStory.initStateStory(story);
        }
    }

    /**
     * Sorts ascending by order; for example, orders 3, 1, 2 become 1, 2, 3. Collections.sort is
     * stable, so episodes with equal orders keep their relative positions.
     */
    public final void sortEpisodes(PagedChapters.StoryItem storyItem) {
        Collections.sort(storyItem.episodes, new Comparator<Episodes>() {
            @Override
            public int compare(Episodes episode1, Episodes episode2) {
                if (episode1.order > episode2.order) {
                    return 1;
                } else if (episode1.order < episode2.order) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Builds a billing client with pending purchases enabled and this activity as the purchase
     * listener. Once setup reports response code 0 (the library's OK code), it queries three
     * subscription products. The reply fills the product-detail fields and replaces the display
     * prices. A lost connection only shows a toast.
     */
    public final void setupBilling() {
        billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready.
                    ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("sku_real_hooke_pro_quarterly")
                            .setProductType("subs")
                            .build());
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("sku_real_hooke_pro_monthly_new")
                            .setProductType("subs")
                            .build());
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("sku_real_hooke_pro_yearly_new")
                            .setProductType("subs")
                            .build());

                    QueryProductDetailsParams.Builder params = QueryProductDetailsParams.newBuilder().setProductList(productList);
                    billingClient.queryProductDetailsAsync(
                            params.build(),
                            (BillingResult billingResult1, List<ProductDetails> productDetailsList) -> {
                                // Process the result.
                                for (int i = 0; i < productDetailsList.size(); i++) {
                                    switch (productDetailsList.get(i).getProductId()) {
                                        case "sku_real_hooke_pro_quarterly":
                                            weeklyProductDetails = productDetailsList.get(i);
                                            if (productDetailsList.get(i).getSubscriptionOfferDetails() != null && !productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                                // The price shown is the formatted price of the
                                                // first pricing phase of the first offer.
                                                quarterlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                            }

                                            // Quarterly is the default selection, so its
                                            // description is rewritten once, on the first result
                                            // only. quarterlyPrice itself is updated on every
                                            // query and is what later clicks on sq_weekly display.
                                            if (showPriceDescription) {
                                                showPriceDescription = Boolean.FALSE;
                                                String content = String.format(getString(R.string.str_detail_pay), getString(R.string.str_quarterly, quarterlyPrice));
                                                tvDes.setText(content);
                                            }
                                            break;
                                        case "sku_real_hooke_pro_monthly_new":
                                            if (productDetailsList.get(i).getSubscriptionOfferDetails() != null && !productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                                tvMonthly.setText(getString(R.string.monthly_price, productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                                                monthlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                            } else {
                                                // With no offers the label falls back to the display
                                                // price, and monthlyPrice keeps its previous value.
                                                // The product details are still stored below, so
                                                // tv_access can launch with an empty offer token.
                                                tvMonthly.setText(getString(R.string.monthly_price, "$9.99"));
                                            }
                                            monthlyProductDetails = productDetailsList.get(i);
                                            break;
                                        case "sku_real_hooke_pro_yearly_new":
                                            if (productDetailsList.get(i).getSubscriptionOfferDetails() != null && !productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                                tvYearly.setText(getString(R.string.yearly_price, productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                                                yearlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                            } else {
                                                tvYearly.setText(getString(R.string.yearly_price, "$39.99"));
                                            }
                                            yearlyProductDetails = productDetailsList.get(i);
                                            break;
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Toast.makeText(MainActivity.this, getString(R.string.has_error_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Shows and runs the countdown panel's timer. A reminder alarm is scheduled first, any earlier
     * timer is cancelled, then a new timer ticks every second until millisInFuture has passed.
     */
    public final void startCountDown(long millisInFuture) {
        NotifyService.scheduleAlarm(this, millisInFuture + 60000); // notify one minute after the countdown ends

        if (countDownTimer != null)
            countDownTimer.cancel();

        countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
            StringBuilder sb = new StringBuilder();

            @Override
            public void onTick(long millisUntilFinished) {
                sb.setLength(0);
                long timeInDay = millisUntilFinished % DateUtils.DAY_IN_MILLIS; // time remaining within the day
                // formatElapsedTime takes seconds: for example, 1,500,000 ms remaining rounds to
                // 1500 s and displays as 25:00; values of an hour or more gain an hours field.
                tv_countdown.setText(DateUtils.formatElapsedTime(Math.round(timeInDay / 1000.0)));
            }

            @Override
            public void onFinish() {
                tv_countdown.setText(DateUtils.formatElapsedTime(0));
                AppPreferences.INSTANCE.remove("pref_time_count_down");
                NotifyService.cancelAlarm(MainActivity.this);
                clickCount = 0;

                // Hide SpeedUpPanel after 1s
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSpeedUpPanel();
                    }
                }, 1000);
            }
        };
        countDownTimer.start();
    }

    /**
     * HANDLE PURCHASE EVENTS
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only the first purchase in the list is handled. Purchases that are already acknowledged,
        // or in any state other than 1, need no further action here.
        if (billingResult.getResponseCode() == 0
                && purchases != null && purchases.size() > 0) {
            // The client can still be null if this callback runs before setupBilling.
            if (billingClient == null)
                return;

            Purchase purchase = purchases.get(0);
            // purchased (state 1) and not yet acknowledged
            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        ackPurchaseResult -> {
                            // The original purchase result is passed on together with the
                            // acknowledgement result.
                            onPurchaseAcknowledged(billingResult, ackPurchaseResult);
                        });
            }
        }
    }


    /**
     * Moves to the story fetched in advance. It opens at its first episode, updates storyId and
     * reruns saveStoryAndFetch, which in turn fetches another next story. episodeOffset is left
     * unchanged, so the same category offset is used.
     */
    @Override
    public void onNextStory() {
        currentStory = pendingStory;
        if (currentStory != null && currentStory.episodes != null) {
            selectedEpisodeId = currentStory.episodes.get(0).id;
            storyId = currentStory.id;
            saveStoryAndFetch(episodeOffset, true);
        }
    }

    @Override
    public void onLockedContent() {
        // The adapter reports content that needs a subscription, and the purchase panel slides up.
        showPurchaseForm();
    }

    /**
     * The app bar collapses unless the tap was too quick, the purchase panel closes, and the list
     * scrolls to its last item.
     */
    @Override
    public void onCanScrollDown() {
        if (!isQuickClick() && appBarLayout.isShown()) {
            appBarLayout.setExpanded(false, true);
        }
        hideSubscriptionPanel();
        rv_content_story.smoothScrollToPosition(contentAdapter.getItemCount() - 1);
    }

    /**
     * Invites need a logged-in user. Without one the login dialog opens instead. With one, the
     * code dialog shows the user's own referral code.
     */
    @Override
    public void onInvite() {
        if (isRapidClick()) {
            return;
        }

        boolean isLogin = AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", false);
        if (!isLogin) {
            showLoginDialog();
            return;
        }

        showCodeDialog();
    }

    @Override
    public void onCodeConfirmed(String code) {
        // The entered code goes straight to the server through submitReferralCode.
        submitReferralCode(code);
    }

    /**
     * Starts login with email and public profile permissions. The result returns through
     * onActivityResult to callbackManager and then to the callback registered in
     * setupFacebookLogin.
     */
    @Override
    public void onLoginFacebook() {
        // Start the Facebook login flow
        loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    @Override
    public void onSubscribe() {
        // The countdown panel and its timer are removed first, then the subscription panel is
        // toggled.
        hideSpeedUpPanelNoAnim();
        toggleSubscriptionPanel();
    }

    @Override
    public void onLoginSuccess() {
        loginDialog.dismiss();
        Intent splash = new Intent(MainActivity.this, SplashActivity.class);
        splash.putExtra("EXTRA_SHOW_CODE", true);
        startActivity(splash);
        finishAffinity();
    }

    @Override
    public void onNextEpisode(String episodeId) {
        // The id is stored before loading so progress saved in the new episode goes to it.
        selectedEpisodeId = episodeId;
        loadEpisode(currentStory, episodeId, true);
    }

    @Override
    public void onContentEvent(String content) {

    }

    /**
     * Each back press closes at most one panel, the subscription panel first. Only when neither is
     * shown does the activity finish with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        if (isSubscriptionPanelShown) {
            hideSubscriptionPanel();
            return;
        }

        if (isSpeedUpPanelShown) {
            hideSpeedUpPanel();
            return;
        }

        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        transitionForward();
    }

    public void showReferralCodeDialog() {
        referralCodeDialog = new ReferralCodeDialog(this);
        referralCodeDialog.show(getSupportFragmentManager(), ReferralCodeDialog.class.getSimpleName());
    }

    public void showLoginDialog() {
        // The dialog is kept in the field so the login success paths can dismiss it.
        loginDialog = new LoginDialog(this, this);
        loginDialog.show(getSupportFragmentManager(), LoginDialog.class.getSimpleName());
    }

    public void showSubscribeDialog() {
        // Returns early on a repeated tap so the dialog is not stacked twice.
        if (isRapidClick()) {
            return;
        }
        subscribeDialog = new OptionSubscibeDialog(this);
        subscribeDialog.show(getSupportFragmentManager(), OptionSubscibeDialog.class.getSimpleName());
    }

    /**
     * Parses the login response JSON stored under PREF_USER at login and shows the user's referral
     * code. Copying the code is handed to ViewUtils.handleCode.
     */
    public void showCodeDialog() {
        String userData = AppPreferences.INSTANCE.getString("PREF_USER", "");
        LoginResponse loginResponse = JsonUtils.getGson().fromJson(userData, LoginResponse.class);
        UserProfile user = loginResponse.user;
        CodeDialog dialog = new CodeDialog(new CodeCallback() {
            @Override
            public void onInput() {

            }

            @Override
            public void onCopy(String code) {
                ViewUtils.handleCode(code, MainActivity.this);
            }
        }, user.referralCode, false);
        dialog.show(getSupportFragmentManager(), "codeDialog");
    }

    /**
     * Sends the referral code. Success only hides the progress dialog. Failure shows the server's
     * message, or the raw error body when it does not parse as a MessageResponse.
     */
    public void submitReferralCode(String code) {
        showProgress("Please wait…");
        ApiClient.applyReferralCode(code, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String responseStr) throws ParseException {
                hideProgressDelayed();
            }

            @Override
            public void onFailure(int statusCode, String errorBody, Throwable t) {
                hideProgressDelayed();
                try {
                    MessageResponse response = JsonUtils.getGson().fromJson(errorBody, MessageResponse.class);
                    Toast.makeText(MainActivity.this, response.message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, errorBody, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Runs after the acknowledgement call returns, proceeding only when the purchase result code
     * was 0. It logs option_success, stores selectedPurchaseType as the subscription status in
     * AppConfig and preferences, and restarts the app from SplashActivity. finishAffinity closes
     * this task, so every screen reloads with the new status.
     */
    private void onPurchaseAcknowledged(BillingResult billingResult, BillingResult ackPurchaseResult) {
        if (billingResult.getResponseCode() == 0) {

            if (isRapidClick())
                return;

            Bundle bundle = new Bundle();
            bundle.putString("purchase_type", "option_success");
            analytics.logEvent("purchase", bundle);
            bundle.clear();

            AppConfig.subscriptionStatus = selectedPurchaseType;
            AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.subscriptionStatus);
            startActivity(new Intent(this, SplashActivity.class));
            setResult(Activity.RESULT_CANCELED);
            finishAffinity();
        }
    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button restarts the app from SplashActivity
     * and finishes the task.
     */
    public final void showSubscriptionSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.app_name))
                .setMessage(R.string.subscription_successfully)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    startActivity(new Intent(MainActivity.this, SplashActivity.class));
                    finishAffinity();
                }).setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarding to callbackManager is what delivers Facebook login results to the callback
        // registered in setupFacebookLogin.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LIFECYCLE
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, as Android requires, and the
        // window is made fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        SpeedyLinearLayoutManager linearLayoutManager = new SpeedyLinearLayoutManager(this);
        rv_content_story.setLayoutManager(linearLayoutManager);
        rv_content_story.setItemAnimator(new DefaultItemAnimator());
        rv_content_story.hasFixedSize();

        // The adapter is built from the activity's fields as they stand at this point, and this
        // activity receives its panel and navigation events.
        contentAdapter = new StoryContentAdapter(backgroundStyle, null, null, rv_content_story, currentStory, pendingStory, selectedEpisodeId, subscriptionType);
        contentAdapter.setListener(this);
        rv_content_story.setAdapter(contentAdapter);

        // tapping the story area shows the next message
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the story area appends the message at the adapter's last position. For
                // example, with 5 messages plus the trailing entry shown, lastPosition is 5 and
                // messages.get(5), the sixth message, is added. This path appends directly;
                // clickCount and saved progress are left to onClickShowMessage.
                if (!isQuickClick() && storyContent != null) {
                    int lastPosition = contentAdapter.getItemCount() - 1;
                    if (contentAdapter.isValidPosition(lastPosition) && lastPosition < storyContent.messages.size()) {
                        contentAdapter.addMessage(storyContent.messages.get(lastPosition));
                    }
                }
            }
        });

        // Both panels start GONE, matching the false flags.
        ViewUtils.setVisibility(frame_subscription, View.GONE);
        ViewUtils.setVisibility(frame_speed_up_time, View.GONE);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks from updating views after the activity is gone; the
        // billing connection is closed too.
        if (countDownTimer != null)
            countDownTimer.cancel();
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The reading state is written on every pause. pref_text_notify gets the last shown
        // content, and PREF_NUMBER_CLICK lets initData restore the tap count.
        if (!TextUtils.isEmpty(pendingNotifyText))
            AppPreferences.INSTANCE.putString("pref_text_notify", pendingNotifyText);
        AppPreferences.INSTANCE.putInt("PREF_NUMBER_CLICK", clickCount);

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Billing reconnects on every resume, refreshing the product details and displayed prices.
        setupBilling();
    }
}
