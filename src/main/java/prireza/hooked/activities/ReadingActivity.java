/*
 * Shows a novel as an endlessly scrolling list of chapters, fetching one chapter per request by
 * cursor in either direction and saving the reader's place to Realm whenever the top chapter
 * changes or the user backs out. Once a cap on loaded chapters is reached it offers a subscription
 * dialog, and choosing to subscribe slides up a plan panel. That panel's prices and product
 * details come from a Google Play Billing query started in initData. An acknowledged purchase is
 * stored as the subscription status and the app restarts at SplashActivity. Inviting a friend
 * requires login through Facebook; the token is exchanged with the server, and the app then
 * restarts the same way.
 */
package prireza.hooked.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import preferences.AppPreferences;

import listeners.ContainerActionListener;
import listeners.ReferralListener;
import listeners.CodeCallback;

import config.AppConfig;

import models.ChapterContent;
import models.LoginResponse;
import models.LoginType;
import models.MessageResponse;
import models.ReadingNovel;
import models.StoryInfo;
import models.UserProfile;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.adapters.ContentAdapter;
import prireza.hooked.adapters.EndlessRecyclerScrollListener;
import prireza.hooked.dialogs.CodeDialog;
import prireza.hooked.dialogs.LoginDialog;
import prireza.hooked.dialogs.OptionSubscibeDialog;
import prireza.hooked.widgets.SquareLayout;

import utils.JsonUtils;
import utils.NetworkUtils;
import utils.ViewUtils;

/**
 * Receives Play Billing purchase updates itself through setListener(this) in setupBilling, and
 * passes itself as the listener to LoginDialog in showLoginDialog and to OptionSubscibeDialog in
 * showSubscribeDialog.
 */
public class ReadingActivity extends BaseActivity implements PurchasesUpdatedListener, ReferralListener, ContainerActionListener {

    private static final String TAG = ReadingActivity.class.getSimpleName();

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_content)
    RecyclerView rvContent;
    @BindView(R.id.layout_parent)
    ConstraintLayout layoutParent;

    ContentAdapter adapter;

    private StoryInfo novel;
    /**
     * Direction gate read in onLoadMore: 2 blocks forward loads and 0 blocks backward loads. It
     * starts at 1, so both directions are open, and this class never assigns it again.
     */
    private int loadState = 1;
    /**
     * Cursors handed to ApiClient.getChapter for the chapter before the first loaded one and after
     * the last one. They are refreshed from each accepted response's preChapter and nextChapter.
     */
    private String prevCursor = "";
    private String nextCursor = "";
    /**
     * Chapter position the screen opened at, from the POSITION_CHAPTER extra. It is the base of
     * every saved progress position.
     */
    private int position = 0;
    /**
     * Adapter index of the first visible item, kept current by the scroll listener and read when
     * saving progress.
     */
    private int currentIndex = 0;
    /**
     * Time of the last chapter response, success or failure, which loadChapter uses to throttle
     * requests.
     */
    private long lastRequestTime = 0;
    /**
     * Starts at the opening position and grows by one per appended chapter. Once it reaches 50,
     * responses are no longer added and the subscribe dialog is offered instead. Example: opened
     * at position 45, only five appends are accepted.
     */
    private int loadCount = 0;
    private LoginDialog loginDialog;
    /**
     * panelVisible tracks whether the plan panel is on screen. panelLocked is set on the first
     * opening and never cleared in this class, so the panel slides up at most once per activity
     * instance.
     */
    private boolean panelVisible = false;
    private boolean panelLocked = false;
    @BindView(R.id.frame_subscription)
    FrameLayout frameSubscription;
    private boolean firstLoad = true;
    /**
     * Mirror of the adapter's order, with appends at the end and prepends at index 0, so the first
     * visible position maps straight to its chapter title.
     */
    private final ArrayList<ChapterContent> chapters = new ArrayList<>();
    @BindView(R.id.sq_monthly)
    SquareLayout sqMonthly;
    @BindView(R.id.sq_weekly)
    SquareLayout sqWeekly;
    @BindView(R.id.sq_yearly)
    SquareLayout sqYearly;
    @BindView(R.id.tv_monthly)
    TextView tvMonthly;
    @BindView(R.id.tv_yearly)
    TextView tvYearly;
    @BindView(R.id.tv_access)
    TextView tvAccess;
    @BindView(R.id.tv_des)
    TextView tvDes;
    private BillingClient billingClient = null;
    /**
     * Filled asynchronously by the billing product query and null until then. A purchase attempt
     * on a null plan ends in the retry toast.
     */
    private ProductDetails quarterlyDetails = null;
    private ProductDetails monthlyDetails = null;
    private ProductDetails yearlyDetails = null;
    /**
     * AppConfig plan constant recorded when the billing flow starts. It is stored as the
     * subscription status once the purchase is acknowledged.
     */
    private int selectedType = 0;
    Animation slideUpAnim, slideDownAnim;
    /**
     * Prices shown in the plan description text. These defaults are replaced by the store's
     * formatted price when the product query returns an offer for the plan.
     */
    private String monthlyPrice = "$9.99";
    private String quarterlyPrice = "$19.99";
    private String yearlyPrice = "$39.99";
    private FirebaseAnalytics analytics;
    private String styleBackground;
    @BindView(R.id.layout_subscription)
    LinearLayout layoutSubscription;
    private final int initialIndex = 0;
    private OptionSubscibeDialog subscribeDialog;
    /**
     * First chapter received after opening. Its adapter index anchors the progress position
     * calculation.
     */
    private ChapterContent currentChapter;
    /**
     * Stops the subscribe dialog from reappearing on every rejected load after the cap. It is
     * reset only when back closes the plan panel.
     */
    private boolean subscribeDialogShown = false;
    private EndlessRecyclerScrollListener scrollListener;


    //Login Facebook
    private CallbackManager callbackManager;
    /**
     * Both Facebook fields are created in initFacebookLogin from onCreate. onLoginFacebook and
     * onActivityResult rely on them being set.
     */
    private LoginManager loginManager;

    /**
     * Starts the billing connection and wires the controls: the three plan squares, the Access
     * button, and the panel background, where a tap closes the panel.
     */
    @Override
    public void initData() {
        setupBilling();
        ivBack.setOnClickListener(this::onBackClicked);
        layoutSubscription.setOnClickListener(this::onSubscriptionLayoutClick);
        sqMonthly.setOnClickListener(this::selectMonthlyPlan);
        sqWeekly.setOnClickListener(this::selectQuarterlyPlan);
        sqYearly.setOnClickListener(this::selectYearlyPlan);
        tvAccess.setOnClickListener(this::purchaseSelectedPlan);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onSubscriptionLayoutClick(View v) {
        toggleSubscriptionPanel(false);
    }

    /**
     * Makes monthly the single selected square, which purchaseSelectedPlan reads to pick the
     * product. Also shows the description with the current monthly price and logs the choice.
     */
    private void selectMonthlyPlan(View view) {
        sqMonthly.setSelected(true);
        sqWeekly.setSelected(false);
        sqYearly.setSelected(false);
        tvDes.setVisibility(View.VISIBLE);
        tvAccess.setVisibility(View.VISIBLE);

        // The plan's price string fills the str_month text, which in turn fills str_detail_pay.
        // The text therefore shows whatever price handleSkuDetails last stored, or the default.
        String str = String.format(getString(R.string.str_detail_pay), getString(R.string.str_month, monthlyPrice));
        tvDes.setText(str);

        Bundle params = new Bundle();
        params.putString("purchase_type", "option_monthly");
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        params.clear();
    }

    /**
     * The square bound to sq_weekly stands for the quarterly plan throughout this class.
     */
    private void selectQuarterlyPlan(View view) {
        sqMonthly.setSelected(false);
        sqWeekly.setSelected(true);
        sqYearly.setSelected(false);
        tvDes.setVisibility(View.VISIBLE);
        tvAccess.setVisibility(View.VISIBLE);

        String str = String.format(getString(R.string.str_detail_pay), getString(R.string.str_quarterly, quarterlyPrice));
        tvDes.setText(str);

        Bundle params = new Bundle();
        params.putString("purchase_type", "option_quarterly");
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        params.clear();
    }

    /**
     * Same as the other plan selectors, but for the yearly product and price.
     */
    private void selectYearlyPlan(View view) {
        sqMonthly.setSelected(false);
        sqWeekly.setSelected(false);
        sqYearly.setSelected(true);
        tvDes.setVisibility(View.VISIBLE);
        tvAccess.setVisibility(View.VISIBLE);

        String str = String.format(getString(R.string.str_detail_pay), getString(R.string.str_year, yearlyPrice));
        tvDes.setText(str);

        Bundle params = new Bundle();
        params.putString("purchase_type", "option_yearly");
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
        params.clear();
    }

    /**
     * Shows the referral code dialog for the user stored under PREF_USER and does nothing when
     * that preference is blank.
     */
    public final void showCodeDialog() {
        AppPreferences appPreferences = AppPreferences.INSTANCE;
        if (!appPreferences.getString("PREF_USER", "").trim().equals("")) {
            // PREF_USER holds the raw login response JSON written by loginWithToken.
            LoginResponse loginResponse = JsonUtils.getGson().fromJson(
                    appPreferences.getString("PREF_USER", ""), LoginResponse.class);
            UserProfile user = loginResponse.user;
            new CodeDialog(new CodeCallback() {
                @Override
                public void onInput() {
                }

                @Override
                public void onCopy(String code) {
                    // A copied code is handed to ViewUtils.handleCode with this activity as
                    // context.
                    ViewUtils.handleCode(code, ReadingActivity.this);
                }
            }, user.referralCode, false)
                    .show(getSupportFragmentManager(), "codeDialog");
        }
    }

    /**
     * Starts a Play Billing purchase for whichever plan square is currently selected.
     */
    private void purchaseSelectedPlan(View view) {
        if (!isRapidClick()) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(this);
            boolean hasConnection = NetworkUtils.hasConnection(this);
            // Proceeds when at least one of the two network checks passes, and shows a toast only
            // when both fail.
            if (!isNetworkAvailable && !hasConnection) {
                Toast.makeText(this, getString(R.string.need_internet_connection), Toast.LENGTH_SHORT).show();
                return;
            }
            // With no square selected, selectedDetails stays null and requireNonNull throws. The
            // catch then shows the retry toast, and it covers any other exception raised while
            // building or launching the flow.
            try {
                ProductDetails selectedDetails = null;
                if (sqWeekly.isSelected()) {
                    selectedDetails = quarterlyDetails;
                    selectedType = AppConfig.PLAN_QUARTERLY;
                } else if (sqMonthly.isSelected()) {
                    selectedDetails = monthlyDetails;
                    selectedType = AppConfig.PLAN_MONTHLY;
                } else if (sqYearly.isSelected()) {
                    selectedDetails = yearlyDetails;
                    selectedType = AppConfig.PLAN_YEARLY;
                }

                List<ProductDetails.SubscriptionOfferDetails> offers = selectedDetails != null
                        ? selectedDetails.getSubscriptionOfferDetails() : new ArrayList<>();
                // Uses the first subscription offer's token, or an empty string when the product
                // lists no offers.
                String offerToken = (offers != null && offers.size() > 0) ? offers.get(0).getOfferToken() : "";

                BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(Objects.requireNonNull(selectedDetails))
                        .setOfferToken(offerToken)
                        .build();

                List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
                productList.add(productParams);

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productList)
                        .build();

                // The result of the flow arrives later in onPurchasesUpdated, not here.
                billingClient.launchBillingFlow(this, billingFlowParams);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.has_error_try_again), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void loadData() {
    }

    /**
     * Does anything only when the intent carries OBJ_NOVEL. It builds the chapter list and its
     * scroll listener, then requests the opening chapter.
     */
    @Override
    public void setupListeners() {
        if (getIntent().hasExtra("OBJ_NOVEL")) {
            novel = (StoryInfo) getIntent().getSerializableExtra("OBJ_NOVEL");
            String name = getIntent().getStringExtra("CHAPTER_NAME");
            // Both the load cap counter and the base position start from the same POSITION_CHAPTER
            // extra, which defaults to 0.
            loadCount = getIntent().getIntExtra("POSITION_CHAPTER", 0);
            position = getIntent().getIntExtra("POSITION_CHAPTER", 0);
            tvTitle.setText(name);
            adapter = new ContentAdapter(new ArrayList<>());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rvContent.setLayoutManager(layoutManager);
            rvContent.setAdapter(adapter);
            scrollListener = new EndlessRecyclerScrollListener(
                    (LinearLayoutManager) rvContent.getLayoutManager()) {
                @Override
                public void onLoadMore(int direction, int totalItemsCount, RecyclerView view) {
                    // Direction -1 means scrolling toward the start, so the previous cursor is
                    // requested and the result prepended. Any other direction appends using the
                    // next cursor.
                    if (direction != -1) {
                        if (loadState != 2) loadChapter(ReadingActivity.this.novel.getName(), nextCursor, false);
                    } else {
                        if (loadState != 0) loadChapter(ReadingActivity.this.novel.getName(), prevCursor, true);
                    }
                }

                @Override
                public void onFirstVisibleChanged(int firstVisibleItemPosition) {
                    // Each change of the top item updates the title and saves reading progress.
                    currentIndex = firstVisibleItemPosition;
                    if (chapters.size() > firstVisibleItemPosition) {
                        tvTitle.setText(chapters.get(firstVisibleItemPosition).getName());
                    }
                    if (adapter.getItems().size() > currentIndex) {
                        // If currentChapter is not in the adapter, indexOf gives -1 and nothing is
                        // saved.
                        int startChapterIndex = adapter.getItems().indexOf(currentChapter);
                        if (startChapterIndex >= 0) {
                            // The saved position shifts the opening position by the top item's
                            // distance from the first loaded chapter. Example: opened at 10, two
                            // chapters prepended so currentChapter sits at index 2, top item at
                            // index 4 gives 10 - 2 + 4 = 12.
                            ReadingNovel obj = new ReadingNovel(
                                    novel.getId(),
                                    novel.getBookIdentifier(),
                                    novel.getImage(),
                                    novel.getName(),
                                    novel.getGenres(),
                                    position - startChapterIndex + currentIndex,
                                    adapter.getItems().get(currentIndex).getName());
                            saveReadingProgress(obj);
                        }
                    }
                }
            };
            rvContent.addOnScrollListener(scrollListener);
            // The chapter name from the intent serves as the cursor for the first request.
            loadChapter(novel.getName(), name, false);
        }
    }

    /**
     * Fetches one chapter by cursor and appends it, or prepends it when isPrepend is true.
     * Cursors, the adapter and chapters change only inside the success callback.
     */
    public void loadChapter(String bookId, String cursor, final boolean isPrepend) {
        long now = System.currentTimeMillis();
        long timeSinceLastRequest = now - lastRequestTime;

        // Calls within 800 ms of the last response are dropped, not queued. A response at t=1000
        // ms makes a call at 1500 ms do nothing, while a call at 1900 ms proceeds.
        if (timeSinceLastRequest > 800) {
            ApiClient.getChapter(bookId, cursor, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(int statusCode, String apiData) {
                    lastRequestTime = System.currentTimeMillis();
                    ChapterContent newChapter = JsonUtils.getGson().fromJson(apiData, ChapterContent.class);
                    // Only the very first response sets currentChapter and seeds prevCursor, so
                    // backward scrolling can start from the opening chapter.
                    if (firstLoad) {
                        currentChapter = newChapter;
                        if (newChapter.getPreChapter() != null) {
                            prevCursor = newChapter.getPreChapter();
                        }
                    }
                    firstLoad = false;
                    // The cap applies to both directions; at 50 or more, no response is added
                    // either way.
                    if (loadCount < 50) {
                        if (!isPrepend) {
                            if (adapter.getItems().size() > 0) {
                                int lastIdx = adapter.getItemCount() - 1;
                                ChapterContent lastChapter = adapter.getItems().get(lastIdx);
                                // A response named like the current last item is ignored, along
                                // with its cursor, so repeated requests for the same cursor add no
                                // duplicates.
                                if (!newChapter.getName().equals(lastChapter.getName())) {
                                    nextCursor = newChapter.getNextChapter();
                                    adapter.addItem(newChapter);
                                    chapters.add(newChapter);
                                    loadCount++;
                                }
                            } else {
                                nextCursor = newChapter.getNextChapter();
                                adapter.addItem(newChapter);
                                chapters.add(newChapter);
                                loadCount++;
                            }

                            // A chapter without html ends forward loading: appends are disabled in
                            // the scroll listener from then on.
                            if (newChapter.html == null) {
                                scrollListener.setAppendEnabled(false);
                            }
                        } else {
                            // Prepends do not increase loadCount; the duplicate check compares
                            // against the first item instead.
                            if (adapter.getItems().size() > 0) {
                                ChapterContent firstChapter = adapter.getItems().get(0);
                                if (!newChapter.getName().equals(firstChapter.getName())) {
                                    prevCursor = newChapter.getPreChapter();
                                    adapter.addItemFirst(newChapter);
                                    chapters.add(0, newChapter);
                                }
                            } else {
                                prevCursor = newChapter.getPreChapter();
                                adapter.addItemFirst(newChapter);
                                chapters.add(0, newChapter);
                            }

                            // A chapter without html likewise stops further backward loads.
                            if (newChapter.html == null) {
                                scrollListener.setPrependEnabled(false);
                            }
                        }
                    } else {
                        // Past the cap, the dialog appears once; later rejected loads stay silent
                        // until subscribeDialogShown is reset.
                        if (!subscribeDialogShown) {
                            showSubscribeDialog();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String err, Throwable t) {
                    // A failure only refreshes the throttle time and leaves cursors and list
                    // unchanged, so the next scroll retries the same cursor.
                    lastRequestTime = System.currentTimeMillis();
                }
            });
        }
    }

    /**
     * Builds the billing client with this activity as purchase listener. Once connected, it
     * queries the three subscription products, and the results land in handleSkuDetails.
     */
    public final void setupBilling() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Response code 0 is BillingClient's OK code. On any other code no products are
                // queried and the plan fields stay null.
                if (billingResult.getResponseCode() == 0) {
                    ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("sku_real_hooke_pro_quarterly")
                            .setProductType("subs")
                            .build());

                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("sku_real_hooke_pro_monthly_new")
                            .setProductType("subs")
                            .build());

                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("sku_real_hooke_pro_yearly_new")
                            .setProductType("subs")
                            .build());

                    QueryProductDetailsParams.Builder lifetimeSkuDetailsParams = QueryProductDetailsParams.newBuilder()
                            .setProductList(products);
                    billingClient.queryProductDetailsAsync(lifetimeSkuDetailsParams.build(), (result, productDetailsList) -> handleSkuDetails(result, productDetailsList));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection only shows a toast; no reconnect is attempted here.
                Toast.makeText(ReadingActivity.this, ReadingActivity.this.getString(R.string.has_error_try_again), Toast.LENGTH_LONG).show();
            }

            // Matches each returned product by id. A product absent from the list leaves its
            // details field null and its price at the default.
            private void handleSkuDetails(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                for (int i = 0; i < productDetailsList.size(); i++) {
                    String productId = productDetailsList.get(i).getProductId();

                    switch (productId) {
                        case "sku_real_hooke_pro_monthly_new": {
                            if (productDetailsList.get(i).getSubscriptionOfferDetails() != null && !productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                // The price shown is the formatted price of the first pricing
                                // phase of the first offer. With no offers the label shows the
                                // default text, but monthlyPrice keeps its earlier value.
                                tvMonthly.setText(getString(R.string.monthly_price, productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                                monthlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            } else
                                tvMonthly.setText(getString(R.string.monthly_price, "$9.99"));
                            monthlyDetails = productDetailsList.get(i);
                            break;
                        }
                        case "sku_real_hooke_pro_quarterly": {
                            // The quarterly plan has no price label here; only quarterlyPrice,
                            // which feeds the description text, is updated.
                            quarterlyDetails = productDetailsList.get(i);
                            if (productDetailsList.get(i).getSubscriptionOfferDetails() != null && !productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                quarterlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            }
                            break;
                        }
                        case "sku_real_hooke_pro_yearly_new": {
                            if (productDetailsList.get(i).getSubscriptionOfferDetails() != null && !productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                tvYearly.setText(getString(R.string.yearly_price, productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                                yearlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                            } else
                                tvYearly.setText(getString(R.string.yearly_price, "$39.99"));
                            yearlyDetails = productDetailsList.get(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Logs out any existing Facebook session first, so a fresh login is required. The success
     * callback stores the token under PREF_FB_TOKEN and exchanges it with the server.
     */
    public final void initFacebookLogin() {
            loginManager = LoginManager.getInstance();
            loginManager.logOut();
            callbackManager = CallbackManager.Factory.create();
            loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                    String access_token = result.getAccessToken().getToken();
                    AppPreferences.INSTANCE.putString("PREF_FB_TOKEN", access_token);
                    loginWithToken(access_token);
                }

                @Override
                public void onCancel() {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                    String message = "onCancel/isLoggedIn: " + isLoggedIn;
                }

                @Override
                public void onError(@NonNull FacebookException exception) {
                    String message = "onCancel/error: " + exception.getMessage();
                }
            });

    }

    /**
     * On success, sets ApiClient.authToken, marks the user as logged in with the Facebook login
     * type and stores the response JSON as PREF_USER. It then restarts at SplashActivity with
     * EXTRA_SHOW_CODE, and finishAffinity clears this task.
     */
    public final void loginWithToken(String accessToken) {
        ApiClient.loginFacebook(accessToken, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String apiData) {
                LoginResponse response = JsonUtils.getGson().fromJson(apiData, LoginResponse.class);
                ApiClient.authToken = response.token;
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
                AppPreferences.INSTANCE.putString("PREF_USER", apiData);
                Toast.makeText(ReadingActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                // Assumes showLoginDialog has already created loginDialog.
                loginDialog.dismiss();
                Intent intent = new Intent(ReadingActivity.this, SplashActivity.class);
                intent.putExtra("EXTRA_SHOW_CODE", true);
                startActivity(intent);
                finishAffinity();
            }

            @Override
            public void onFailure(int statusCode, String apiMsg, Throwable error) {
                // A failure clears the stored token and user, returning to a logged-out state. It
                // then shows the server message when the error body parses as MessageResponse; if
                // parsing fails, nothing is shown.
                AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                AppPreferences.INSTANCE.putString("PREF_USER", "");
                AppPreferences.INSTANCE.putBoolean(
                        "PREF_IS_LOGIN", false);

                try {
                    MessageResponse messageResponse = JsonUtils.getGson().fromJson(
                            apiMsg, MessageResponse.class);
                    Toast.makeText(ReadingActivity.this, messageResponse.message, Toast.LENGTH_SHORT)
                            .show();
                } catch (Exception ignored) {

                }

            }
        });

    }


    /**
     * Follows the same restart path as a Facebook login success, without any server exchange here.
     */
    @Override
    public void onLoginSuccess() {
        loginDialog.dismiss();

        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("EXTRA_SHOW_CODE", true);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * The subscribe dialog's action opens the plan panel.
     */
    @Override
    public void onSubscribe() {
        toggleSubscriptionPanel(true);
    }

    /**
     * Inviting requires login: logged-out users get the login dialog, and logged-in users get
     * their referral code.
     */
    @Override
    public void onInvite() {
        if (!isRapidClick()) {
            if (!AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", false)) {
                showLoginDialog();
            } else {
                showCodeDialog();
            }
        }
    }

    /**
     * Every call, whether opening or closing, resets the selection to the quarterly plan and its
     * description.
     */
    public final void toggleSubscriptionPanel(boolean isOpen) {
        sqMonthly.setSelected(false);
        sqWeekly.setSelected(true);
        sqYearly.setSelected(false);
        tvDes.setVisibility(View.VISIBLE);
        tvAccess.setVisibility(View.VISIBLE);

        String str = String.format(getString(R.string.str_detail_pay), getString(R.string.str_quarterly, quarterlyPrice));
        tvDes.setText(str);

        if (isOpen) {
            if (!panelVisible && !panelLocked) {
                // The background is disabled during the 500 ms slide so a tap on it cannot close
                // the panel mid-animation; enableSubscriptionLayout turns it back on.
                layoutSubscription.setEnabled(false);
                Bundle params = new Bundle();
                params.putString("purchase_type", "show_purchase_form");
                analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
                params.clear();
                layoutSubscription.setVisibility(View.VISIBLE);
                frameSubscription.startAnimation(slideUpAnim);
                frameSubscription.setVisibility(View.VISIBLE);
                new Handler(Looper.getMainLooper()).postDelayed(this::enableSubscriptionLayout, 500);
                panelVisible = true;
                panelLocked = true;
            }
        } else {
            // The frame is hidden at once while its slide-down animation plays. The background
            // layout is hidden 500 ms later by hideSubscriptionLayout.
            if (panelVisible) {
                layoutSubscription.setEnabled(false);
                frameSubscription.startAnimation(slideDownAnim);
                frameSubscription.setVisibility(View.GONE);
                new Handler(Looper.getMainLooper()).postDelayed(this::hideSubscriptionLayout, 500);
                panelVisible = false;
            }
        }
    }

    @Override
    public void onLoginFacebook() {
        // The login result returns through onActivityResult into callbackManager and then into the
        // callback registered in initFacebookLogin.
        loginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Only the first purchase in the list is considered, and only when it is purchased and not yet
     * acknowledged. Pending or already acknowledged purchases trigger nothing.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null && purchases.size() > 0 && billingClient != null) {
            Purchase purchase = purchases.get(0);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        billingResultAck -> onPurchaseAcknowledged(billingResult, billingResultAck));
            }
        }
    }

    /**
     * Gets both the purchase result and the acknowledgement result. When billingResult's code is 0
     * and isRapidClick does not block it, logs success and stores selectedType in AppConfig and
     * preferences. It then restarts the app at SplashActivity.
     */
    private void onPurchaseAcknowledged(BillingResult billingResult, BillingResult billingResultAck) {
        if (billingResult.getResponseCode() == 0) {
            if (!isRapidClick()) {
                Bundle params = new Bundle();
                params.putString("purchase_type", "option_success");
                analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params);
                params.clear();
                AppConfig.subscriptionStatus = selectedType;
                AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.subscriptionStatus);
                startActivity(new Intent(ReadingActivity.this, SplashActivity.class));
                finishAffinity();
            }
        }
    }

    private void enableSubscriptionLayout() {
        layoutSubscription.setEnabled(true);
    }

    private void hideSubscriptionLayout() {
        layoutSubscription.setVisibility(View.GONE);
        layoutSubscription.setEnabled(true);
    }

    public void showLoginDialog() {
        loginDialog = new LoginDialog(this, this);
        loginDialog.show(getSupportFragmentManager(), LoginDialog.class.getSimpleName());
    }

    /**
     * Forwards to the Facebook callback manager first so the login callbacks fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open plan panel, which also lets the subscribe dialog show again.
     * Otherwise it saves progress with the same formula as the scroll listener before leaving.
     */
    @Override
    public void onBackPressed() {
        if (panelVisible) {
            toggleSubscriptionPanel(false);
            subscribeDialogShown = false;
            return;
        }
        if (adapter.getItems().size() > currentIndex) {
            int startChapterIndex = adapter.getItems().indexOf(currentChapter);
            if (startChapterIndex >= 0) {
                ReadingNovel obj = new ReadingNovel(
                        novel.getId(),
                        novel.getBookIdentifier(),
                        novel.getImage(),
                        novel.getName(),
                        novel.getGenres(),
                        position - startChapterIndex + currentIndex,
                        adapter.getItems().get(currentIndex).getName());
                saveReadingProgress(obj);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        // Status bar defaults are set here and then overridden by the theme branch below.
        setStatusBarColor(R.color.color_white);
        setLightStatusBar(false);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("activity", "ReadingNovel");
        analytics.logEvent("open_activity", params);
        params.clear();

        // The panel animations must be loaded before toggleSubscriptionPanel runs, since it starts
        // them directly.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_subscription_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_subscription_down);

        // The theme comes from PREF_STYLE_BACKGROUND and defaults to dark. Any value other than
        // STYLE_BACKGROUND_LIGHT, in any letter case, gets the dark colours.
        styleBackground = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        if (styleBackground.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.color_black));
            layoutParent.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
            ivBack.setImageResource(R.drawable.ic_back_black);
            setStatusBarColor(R.color.color_white);
            setLightStatusBar(true);
        } else {
            tvTitle.setTextColor(ContextCompat.getColor(this, R.color.color_white));
            layoutParent.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            ivBack.setImageResource(R.drawable.ic_back_white);
            setStatusBarColor(R.color.color_black);
            setLightStatusBar(false);
        }
        // Registered during creation so callbackManager exists before any login result reaches
        // onActivityResult.
        initFacebookLogin();

    }

    @Override
    public void onDestroy() {
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Keeps at most one progress record per novelIdentifier: inside a single transaction, any
     * existing record is deleted before the new one is written. Each call opens and closes its own
     * Realm instance.
     */
    public final void saveReadingProgress(ReadingNovel obj) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        if (realm.where(ReadingNovel.class).equalTo("novelIdentifier", obj.realmGet$novelIdentifier()).findFirst() != null) {
            Objects.requireNonNull(realm.where(ReadingNovel.class)
                    .equalTo("novelIdentifier", obj.realmGet$novelIdentifier()).findFirst()).deleteFromRealm();
        }
        realm.copyToRealmOrUpdate(obj);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Shows a dialog that cannot be cancelled. Its OK button relaunches this screen at the chapter
     * currently on top and finishes this instance.
     */
    public final void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.app_name))
                .setMessage(R.string.subscription_successfully)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // indexStr is currentChapter's adapter index, so the relaunch position uses
                    // the same formula as saved progress.
                    int indexStr = adapter.getItems().indexOf(currentChapter);
                    ReadingNovel obj = new ReadingNovel(
                            novel.getId(),
                            novel.getBookIdentifier(),
                            novel.getImage(),
                            novel.getName(),
                            novel.getGenres(),
                            position - indexStr + currentIndex,
                            adapter.getItems().get(currentIndex).getName());
                    Intent intent = new Intent(ReadingActivity.this, ReadingActivity.class);
                    intent.putExtra("CHAPTER_NAME", obj.getChapterName());
                    intent.putExtra("POSITION_CHAPTER", obj.getPositionChapters());
                    // StoryInfo is rebuilt only from the fields a progress record holds; its
                    // remaining constructor arguments are null or 0.
                    StoryInfo storyInfo = new StoryInfo(null, obj.getNovelIdentifier(),
                            null, null, obj.getNovelGenres(), obj.getNovelId(),
                            obj.getNovelImage(), null, null, obj.getNovelName(),
                            null, null, null, null, null, null, null, 0, null);
                    // Also reassigns this instance's novel field to the rebuilt StoryInfo before
                    // finishing.
                    intent.putExtra("OBJ_NOVEL", novel = storyInfo);
                    startActivity(intent);
                    finish();
                }).setCancelable(false);
        Dialog dialog = builder.create();
        if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Marks the dialog as shown so loadChapter does not open it again while the cap blocks
     * loading.
     */
    public void showSubscribeDialog() {
        subscribeDialog = new OptionSubscibeDialog(this);
        subscribeDialog.show(getSupportFragmentManager(), OptionSubscibeDialog.class.getSimpleName());
        subscribeDialogShown = true;
    }

}
