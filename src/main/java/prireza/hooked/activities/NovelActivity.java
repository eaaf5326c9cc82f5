/*
 * Shows one story's detail screen, with cover, title, author and genre chips in a collapsing app
 * bar, and Detail and Chapters tabs below it, plus a slide-up subscription panel. On every resume
 * it connects to Google Play Billing and loads three subscription products, whose prices fill the
 * panel's tiles and text. A tile tap records the choice, the access button launches the billing
 * flow, and a completed purchase is acknowledged, saved as the subscription plan, and the app
 * restarts from SplashActivity. Facebook login runs through a CallbackManager that
 * onActivityResult feeds; on success the token and login body go to AppPreferences and the app
 * restarts the same way. The fields novel, selectedPlan, the three ProductDetails and the toolbar
 * and panel flags are shared by these flows.
 */
package prireza.hooked.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import api.ApiClient;

import androidx.core.content.ContextCompat;

import config.AppConfig;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import listeners.CodeCallback;
import listeners.ContainerActionListener;
import listeners.ReferralListener;

import models.BookChapter;
import models.LoginResponse;
import models.LoginType;
import models.MessageResponse;
import models.StoryInfo;
import models.StoryPageResponse;
import models.UserProfile;

import preferences.AppPreferences;

import prireza.hooked.R;
import prireza.hooked.adapters.GenreAdapter;
import prireza.hooked.adapters.TitledFragmentPagerAdapter;
import prireza.hooked.dialogs.CodeDialog;
import prireza.hooked.dialogs.LoginDialog;
import prireza.hooked.dialogs.OptionSubscibeDialog;
import prireza.hooked.fragments.ChaptersFragment;
import prireza.hooked.fragments.DetailFragment;
import prireza.hooked.widgets.SquareLayout;

import utils.JsonUtils;
import utils.NetworkUtils;
import utils.ViewUtils;

/**
 * Also receives callbacks from its dialogs and fragments: onInvite, onLoginSuccess,
 * onLoginFacebook and onSubscribe. It is the billing listener for purchase results and the app bar
 * offset listener for the collapse fades.
 */
public class NovelActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, PurchasesUpdatedListener, ReferralListener, ContainerActionListener {
    @BindView(R.id.app_bar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.layout_parent) CoordinatorLayout layoutParent;
    @BindView(R.id.layout_top) ConstraintLayout layoutTop;
    @BindView(R.id.iv_bg_novel) ImageView ivBgNovel;
    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.toolbar_small) ConstraintLayout toolbarSmall;
    @BindView(R.id.tv_title_toolbar) TextView tvTitleToolbar;

    @BindView(R.id.toolbar_full) FrameLayout toolbarFull;
    @BindView(R.id.iv_novel) ImageView ivNovel;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.tv_author) TextView tvAuthor;
    @BindView(R.id.rv_genres) RecyclerView rvGenres;

    @BindView(R.id.tab_layout) TabLayout tabLayout;
    @BindView(R.id.view_pager) ViewPager viewPager;
    @BindView(R.id.btn_read) TextView btnRead;
    @BindView(R.id.frame_subscription) FrameLayout frameSubscription;
    @BindView(R.id.layout_subscription) LinearLayout layoutSubscription;
    @BindView(R.id.linearLayout) LinearLayout layoutButton;

    Animation slideUpAnim, slideDownAnim;
    private FirebaseAnalytics analytics;
    OptionSubscibeDialog optionSubscribeDialog;
    LoginDialog loginDialog;
    private LoginManager facebookLoginManager;
    private CallbackManager callbackManager;

    /**
     * Track the state each fade last applied, so an animation runs only when the collapse crosses
     * the threshold, not on every offset event. The starting values match an expanded bar: title
     * hidden, full header shown.
     */
    private boolean titleToolbarShown = false;
    private boolean fullToolbarShown = true;

    private String styleBackground;
    @BindView(R.id.sq_monthly) SquareLayout sqMonthly;
    @BindView(R.id.sq_weekly) SquareLayout sqWeekly;
    @BindView(R.id.sq_yearly) SquareLayout sqYearly;

    StoryInfo novel;
    ArrayList<BookChapter> chapterList = new ArrayList<>();

    boolean subscriptionPanelShown = false;

    /**
     * Built again on every onResume by queryPurchases. It stays null until the first resume, which
     * onPurchasesUpdated checks.
     */
    private BillingClient billingClient=null;

    public static final String TAG = "NovelActivity";
    @BindView(R.id.tv_des) TextView tvDes;
    @BindView(R.id.tv_access) TextView tvAccess;
    @BindView(R.id.tv_monthly) TextView tvMonthly;
    @BindView(R.id.tv_weekly) TextView tvWeekly;
    @BindView(R.id.tv_yearly) TextView tvYearly;

    /**
     * Null until the product query answers. Each one is set only when Play returns that product
     * ID, so tapping access before then leaves selectedProduct null.
     */
    ProductDetails quarterlyDetails=null, monthlyDetails=null, yearlyDetails=null;
    /**
     * Written when the billing flow is launched and read only after the purchase is acknowledged.
     * The plan saved is therefore the tile that was selected at launch time.
     */
    int selectedPlan  = 0;
    DetailFragment detailFragment = new DetailFragment();
    ChaptersFragment chaptersFragment = new ChaptersFragment();
    int chapterPosition=0;
    String bookName="", chapterName="";
    boolean isReading = false;

    /**
     * Fallback prices shown in the panel text until queryPurchases replaces them with the
     * formatted price of each product's first pricing phase.
     */
    String monthlyPrice = "$9.99";
    String quarterlyPrice = "$19.99";
    String yearlyPrice = "$39.99";

    public void setupClickListeners() {
        ivBack.setOnClickListener(this::onButtonsClicked);
        btnRead.setOnClickListener(this::onButtonsClicked);
        layoutSubscription.setOnClickListener(this::onButtonsClicked);
        sqMonthly.setOnClickListener(this::onButtonsClicked);
        sqWeekly.setOnClickListener(this::onButtonsClicked);
        sqYearly.setOnClickListener(this::onButtonsClicked);
        tvAccess.setOnClickListener(this::onButtonsClicked);
    }

    /**
     * One dispatcher for every tap. The three tiles form a single choice: each tile selects
     * itself, clears the other two, shows the price line and logs a "purchase" analytics event.
     * The sq_weekly tile stands for the quarterly product. The access button then buys whichever
     * tile is selected.
     */
    @SuppressLint("NonConstantResourceId")
    void onButtonsClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                ViewUtils.afterClick(ivBack);
                break;

            case R.id.btn_read:
                loadChapters(novel.id, 1);
                ViewUtils.afterClick(btnRead);
                break;

            case R.id.layout_subscription:
                toggleSubscriptionPanel(false);
                break;

            case R.id.sq_monthly:
                sqMonthly.setSelected(true);
                sqWeekly.setSelected(false);
                sqYearly.setSelected(false);
                tvDes.setVisibility(View.VISIBLE);
                tvAccess.setVisibility(View.VISIBLE);
                // The plan string, for example the month string filled with "$9.99", is placed
                // into the detail_pay template and shown above the access button.
                String detailMonthly = String.format(getString(R.string.str_detail_pay),
                        getString(R.string.str_month, monthlyPrice));
                tvDes.setText(detailMonthly);
                Bundle bundleMonthly = new Bundle();
                bundleMonthly.putString("purchase_type", "option_monthly");
                analytics.logEvent("purchase", bundleMonthly);
                bundleMonthly.clear();
                break;

            case R.id.sq_weekly:
                sqMonthly.setSelected(false);
                sqWeekly.setSelected(true);
                sqYearly.setSelected(false);
                tvDes.setVisibility(View.VISIBLE);
                tvAccess.setVisibility(View.VISIBLE);
                String detailWeekly = String.format(getString(R.string.str_detail_pay),
                        getString(R.string.str_quarterly, quarterlyPrice));
                tvDes.setText(detailWeekly);
                Bundle bundleWeekly = new Bundle();
                bundleWeekly.putString("purchase_type", "option_quarterly");
                analytics.logEvent("purchase", bundleWeekly);
                bundleWeekly.clear();
                break;

            case R.id.sq_yearly:
                sqMonthly.setSelected(false);
                sqWeekly.setSelected(false);
                sqYearly.setSelected(true);
                tvDes.setVisibility(View.VISIBLE);
                tvAccess.setVisibility(View.VISIBLE);
                String detailYearly = String.format(getString(R.string.str_detail_pay),
                        getString(R.string.str_year, yearlyPrice));
                tvDes.setText(detailYearly);
                Bundle bundleYearly = new Bundle();
                bundleYearly.putString("purchase_type", "option_yearly");
                analytics.logEvent("purchase", bundleYearly);
                bundleYearly.clear();
                break;

            case R.id.tv_access:
                // Guarded by isRapidClick and by a Wi-Fi or mobile connection check. Without a
                // connection only a toast appears and billing is not touched.
                if (!isRapidClick()) {
                    if (NetworkUtils.isWifiConnected(this) || NetworkUtils.isMobileConnected(this)) {
                        try {
                            ProductDetails selectedProduct = null;
                            // Tiles are checked in the order weekly (quarterly), monthly, yearly.
                            // If none is selected, selectedProduct stays null and selectedPlan
                            // keeps its old value.
                            if (sqWeekly.isSelected()) {
                                selectedProduct = quarterlyDetails;
                                selectedPlan = AppConfig.PLAN_QUARTERLY;
                            } else if (sqMonthly.isSelected()) {
                                selectedProduct = monthlyDetails;
                                selectedPlan = AppConfig.PLAN_MONTHLY;
                            } else if (sqYearly.isSelected()){
                                selectedProduct = yearlyDetails;
                                selectedPlan = AppConfig.PLAN_YEARLY;
                            }
                            // Uses the first subscription offer's token, or "" when the product
                            // has no offers. With a null product the list is empty.
                            List<ProductDetails.SubscriptionOfferDetails> offerList = selectedProduct != null ? selectedProduct.getSubscriptionOfferDetails() : new ArrayList<>();
                            String offerToken = (offerList != null && offerList.size() > 0) ? offerList.get(0).getOfferToken() : "";
                            // requireNonNull throws when the chosen product hasn't loaded. The
                            // catch below turns that, and any builder or launch failure, into an
                            // "error, try again" toast.
                            BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(Objects.requireNonNull(selectedProduct))
                                    .setOfferToken(offerToken)
                                    .build();
                            List<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>();
                            productParamsList.add(productParams);

                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productParamsList)
                                    .build();

                            // Starts the Play purchase UI. The outcome arrives later in
                            // onPurchasesUpdated, not here.
                            billingClient.launchBillingFlow(this, billingFlowParams);
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.has_error_try_again), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.need_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Loads the panel slide animations and sets up Facebook login, so callbackManager exists
     * before any onActivityResult is forwarded to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_subscription_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.panel_subscription_down);
        initFacebookLogin();
    }

    @Override
    protected void onDestroy() {
        // Closes the billing connection opened by the latest queryPurchases call.
        billingClient.endConnection();
        super.onDestroy();
    }

    /**
     * Logs the screen-open event, pads the header for the status bar, and themes the pager, tab
     * bar and button row from the saved background style, dark by default. It then reads the
     * intent extras and shows the story.
     */
    @Override
    public void setupListeners() {
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("activity", "NovelDetail");
        analytics.logEvent("open_activity", bundle);
        bundle.clear();

        // Top padding is 48dp plus the status bar height. With a 24dp status bar at density 2.0,
        // that is 96 + 48 = 144px.
        layoutTop.setPadding(0,
                ViewUtils.dpToPx(this, 48) + ViewUtils.getStatusBarHeight(this),
                0,0
        );

        applyStatusBarPadding(toolbarSmall);

        appBarLayout.addOnOffsetChangedListener(this);
        // Any value other than STYLE_BACKGROUND_LIGHT, compared without case, gets the dark theme.
        styleBackground = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
        if (styleBackground.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
            viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
            layoutButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
            tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorGray), ContextCompat.getColor(this, R.color.colorPrimary));
        } else {
            viewPager.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            layoutButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            tabLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_black));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorGray), ContextCompat.getColor(this, R.color.color_white));
        }

        // OBJ_NOVEL is needed in both branches. In reading mode only its name is used, to fetch
        // fresh details from the server before anything is displayed.
        isReading = getIntent().getBooleanExtra("IS_READING", false);
        novel = (StoryInfo) getIntent().getSerializableExtra("OBJ_NOVEL");
        chapterPosition = getIntent().getIntExtra("POSITION_CHAPTER", 0);
        bookName = getIntent().getStringExtra("BOOK_NAME");
        chapterName = getIntent().getStringExtra("CHAPTER_NAME");
        if (!isReading) {
            displayNovel();
        } else {
            loadNovel(novel.getName());
        }

    }

    /**
     * Fills the header from novel and builds the tabs. It runs either straight from setupListeners
     * or after loadNovel replaces novel with the server copy.
     */
    private void displayNovel() {
        tvName.setText(novel.getName());
        tvTitleToolbar.setText(novel.getName());
        tvAuthor.setText(novel.getAuthor());
        ViewUtils.loadImage(ivNovel, novel.getImage());
        // The blurred-style background gets the same image through Glide, with a fade-in, and
        // falls back to the no-data drawable when the load fails.
        Glide.with(this)
                .load(novel.getImage())
                .transition(GenericTransitionOptions.with(R.anim.fade_in))
                .error(R.drawable.ic_picture_nodata)
                .into(ivBgNovel);
        // The genres field is a JSON array string parsed into a list. For example,
        // ["Romance","Drama"] becomes two chips laid out in a centred, wrapping Flexbox row.
        Type listType = new TypeToken<List<String>>(){}.getType();
        List<String> mListGenres = JsonUtils.getGson().fromJson(novel.getGenres(), listType);
        GenreAdapter genreAdapter = new GenreAdapter(mListGenres);

        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.CENTER);
        rvGenres.setLayoutManager(layoutManager);
        rvGenres.setAdapter(genreAdapter);

        //Setup viewpager
        setupViewPager();
    }

    /**
     * Gets the Facebook LoginManager, logs out any current Facebook session, and registers the
     * callback. Only the success path acts: it saves the token and exchanges it with the server
     * through loginWithFacebook.
     */
    private void initFacebookLogin() {
        facebookLoginManager = LoginManager.getInstance();
        facebookLoginManager.logOut();
        callbackManager = CallbackManager.Factory.create();
        facebookLoginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String fbtoken = loginResult.getAccessToken().getToken();
                AppPreferences.INSTANCE.putString("PREF_FB_TOKEN", fbtoken);
                loginWithFacebook(fbtoken);
            }
            @Override
            public void onCancel() {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

                new StringBuilder().append("onCancel/isLoggedIn: ").append(isLoggedIn);
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                new StringBuilder().append("onCancel/error: ").append(error.getMessage());
            }
        });
    }

    /**
     * Exchanges the Facebook token for a server login. On success the returned token becomes
     * ApiClient.authToken and the whole body is saved as PREF_USER, which showCodeDialog parses
     * later. The dialog is then dismissed and the task restarts at SplashActivity with
     * EXTRA_SHOW_CODE set.
     */
    private void loginWithFacebook(String fbtoken) {
        ApiClient.loginFacebook(fbtoken, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                LoginResponse loginResponse = JsonUtils.getGson().fromJson(body, LoginResponse.class);
                ApiClient.authToken = loginResponse.token;
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", true);
                AppPreferences.INSTANCE.putString("PREF_TYPE_LOGIN", LoginType.LOGIN_FACEBOOK.name());
                AppPreferences.INSTANCE.putString("PREF_USER", body);
                Toast.makeText(NovelActivity.this, "Login Success", Toast.LENGTH_SHORT).show();
                loginDialog.dismiss();
                Intent intent = new Intent(NovelActivity.this, SplashActivity.class);
                intent.putExtra("EXTRA_SHOW_CODE", true);
                startActivity(intent);
                finishAffinity();
            }

            @Override
            public void onFailure(int statusCode, String body, Throwable throwable) {
                // A failed exchange clears every saved login value, so PREF_IS_LOGIN false sends
                // the next invite back to the login dialog.
                AppPreferences.INSTANCE.remove("PREF_FB_TOKEN");
                AppPreferences.INSTANCE.putString("PREF_USER", "");
                AppPreferences.INSTANCE.putBoolean("PREF_IS_LOGIN", false);
                // Shows the server's message when the body parses as a MessageResponse. A body
                // that fails to parse shows nothing.
                try {
                    MessageResponse messageResponse = JsonUtils.getGson().fromJson(body, MessageResponse.class);
                    Toast.makeText(NovelActivity.this, messageResponse.message, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Ignore
                }
            }
        });
    }

    /**
     * Shows a progress indicator and fetches the story by name. A null parse result or a network
     * failure only hides the indicator, so the screen stays unfilled.
     */
    private void loadNovel(String novelName) {
        showProgress("Please wait…");
        ApiClient.getNovelDetail(novelName, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {

                hideProgressDelayed();
                StoryInfo response = JsonUtils.getGson().fromJson(body, StoryInfo.class);
                if (response != null) {
                    novel = response;
                    displayNovel();
                }
            }

            @Override
            public void onFailure(int statusCode, String body, Throwable throwable) {
                hideProgressDelayed();
            }
        });
    }

    /**
     * Fetches one page of chapters and, if it has any, opens ReadingActivity at position 0 with
     * the first chapter's name. An empty page, like a failed request, does nothing visible.
     */
    private void loadChapters(int bookId, int page) {
        ApiClient.fetchChapterPage(bookId, page, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {

                StoryPageResponse.ChapterPage response = JsonUtils.getGson().fromJson(body, StoryPageResponse.ChapterPage.class);
                // The list is replaced each time, not appended to, so repeated taps on Read never
                // collect chapters from earlier calls.
                chapterList = new ArrayList<>();
                chapterList.addAll(response.data);
                if (chapterList.size() > 0) {
                    Intent intent = new Intent(NovelActivity.this, ReadingActivity.class);
                    intent.putExtra("POSITION_CHAPTER", 0);
                    intent.putExtra("CHAPTER_NAME", chapterList.get(0).getName());
                    intent.putExtra("OBJ_NOVEL", novel);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, String body, Throwable throwable) {

            }
        });
    }

    /**
     * Turns the app bar offset into a collapse fraction from 0 to 1. With a scroll range of 400
     * and an offset of -380, it is 0.95, which shows the small title and hides the full header. At
     * -300 it is 0.75, which reverses both. A zero range gives 0/0 = NaN, which fails every
     * threshold test.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        Float percentage = (float) Math.abs(verticalOffset) / maxScroll;
        updateTitleToolbar(percentage);
        updateFullToolbar(percentage);
    }

    /**
     * Fades the toolbar title in at 90% collapse or more, and out below that. The flag check keeps
     * it from restarting the animation while the offset changes inside one band.
     */
    private void updateTitleToolbar(Float percentage) {
        if (percentage >= 0.9f) {
            if (!titleToolbarShown) {
                fadeView(tvTitleToolbar, View.VISIBLE);
                titleToolbarShown = true;
            }
        } else {
            if (titleToolbarShown) {
                fadeView(tvTitleToolbar, View.INVISIBLE);
                titleToolbarShown = false;
            }
        }
    }

    /**
     * Mirror of updateTitleToolbar. The full header fades out at 90% collapse or more and fades
     * back in below that.
     */
    private void updateFullToolbar(Float percentage) {
        if (percentage >= 0.9f) {
            if (fullToolbarShown) {
                fadeView(toolbarFull, View.INVISIBLE);
                fullToolbarShown = false;
            }
        } else {
            if (!fullToolbarShown) {
                fadeView(toolbarFull, View.VISIBLE);
                fullToolbarShown = true;
            }
        }
    }

    /**
     * Runs a 200 ms alpha fade. The visibility argument only picks the direction; the view's own
     * visibility is never changed. setFillAfter keeps the final alpha, so a faded-out view stays
     * invisible but still takes up space.
     */
    private void fadeView(View view, int visibility) {
        Animation anim = (visibility == View.VISIBLE) ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(200);
        anim.setFillAfter(true);
        view.startAnimation(anim);
    }

    // Khởi tạo kết nối và query
    private void queryPurchases() {
        // Builds a new client with this activity as the purchase listener. Pending purchases are
        // enabled, so a pending purchase comes back as PENDING and onPurchasesUpdated ignores it.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Products are queried only when setup returns OK. Otherwise the detail fields
                // stay null and the fallback prices stay on screen.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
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

                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();

                    // The IDs here must match the IDs in the product list above. For monthly and
                    // yearly, the tile text shows the first offer's first pricing phase, or the
                    // hard-coded fallback when there is no offer. The quarterly product updates
                    // only quarterlyPrice, which toggleSubscriptionPanel and the tile tap read.
                    billingClient.queryProductDetailsAsync(params, (detailsResult, productDetailsList) -> {
                        for (int i = 0; i < productDetailsList.size(); i++) {
                            switch (productDetailsList.get(i).getProductId()) {
                                case "sku_real_hooke_pro_monthly_new":
                                    if (productDetailsList.get(i).getSubscriptionOfferDetails() == null || productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                        tvMonthly.setText(getString(R.string.monthly_price, "$9.99"));
                                    } else {
                                        tvMonthly.setText(getString(R.string.monthly_price, productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                                        monthlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    }
                                    monthlyDetails = productDetailsList.get(i);
                                    break;
                                case "sku_real_hooke_pro_yearly_new":
                                    if (productDetailsList.get(i).getSubscriptionOfferDetails() == null || productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty()) {
                                        tvYearly.setText(getString(R.string.yearly_price, "$39.99"));
                                    } else {
                                        tvYearly.setText(getString(R.string.yearly_price, productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice()));
                                        yearlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    }
                                    yearlyDetails = productDetailsList.get(i);
                                    break;
                                case "sku_real_hooke_pro_quarterly":
                                    quarterlyDetails = productDetailsList.get(i);
                                    if (!(productDetailsList.get(i).getSubscriptionOfferDetails() == null || productDetailsList.get(i).getSubscriptionOfferDetails().isEmpty())) {
                                        quarterlyPrice = productDetailsList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only a toast appears. There is no retry, so products stay unloaded until the
                // next onResume builds a new connection.
                Toast.makeText(NovelActivity.this, getString(R.string.has_error_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The billing connection and product query are rebuilt each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryPurchases();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passing results to the Facebook CallbackManager is what fires the onSuccess registered
        // in initFacebookLogin after the login screen closes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With the panel open, Back slides the panel away instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (subscriptionPanelShown) {
            toggleSubscriptionPanel(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the Detail and Chapters tabs from novel. ChaptersFragment also gets the reading
     * position, book and chapter names, and the reading flag passed in the intent.
     */
    public void setupViewPager() {
        TitledFragmentPagerAdapter pagerAdapter = new TitledFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragmentWithTitle(detailFragment.newInstance(novel), "Detail");
        pagerAdapter.addFragmentWithTitle(chaptersFragment.withArguments(novel, chapterPosition, bookName, chapterName, isReading), "Chapters");
        viewPager.setAdapter(pagerAdapter);
        // Sets the offscreen limit to the page count, so both tab fragments stay created while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        tabLayout.setupWithViewPager(viewPager);
        // When the screen is opened from reading, it starts on the Chapters tab at index 1.
        if (isReading) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Each call creates a new dialog and keeps it in loginDialog, which both login success paths
     * dismiss.
     */
    public void showLoginDialog() {
        loginDialog = new LoginDialog(this, this);
        loginDialog.show(getSupportFragmentManager(), LoginDialog.class.getSimpleName());
    }

    public void showSubscribeDialog() {
        if (!isRapidClick()) {
            optionSubscribeDialog = new OptionSubscibeDialog(this);
            optionSubscribeDialog.show(getSupportFragmentManager(), OptionSubscibeDialog.class.getSimpleName());
        }
    }

    private void showCodeDialog() {
        // Runs only when a login body is stored. The stored LoginResponse JSON supplies the user's
        // referral code, which the dialog shows; its copy action is handled by
        // ViewUtils.handleCode.
        if (!AppPreferences.INSTANCE.getString("PREF_USER", "").trim().equals("")) {
            LoginResponse response = JsonUtils.getGson().fromJson(AppPreferences.INSTANCE.getString("PREF_USER", ""), LoginResponse.class);
            UserProfile userProfile = response.user;
            CodeDialog codeDialog = new CodeDialog(new CodeCallback() {
                @Override
                public void onInput() {

                }

                @Override
                public void onCopy(String code) {
                    ViewUtils.handleCode(code, NovelActivity.this);
                }
            }, userProfile.referralCode, false);
            codeDialog.show(getSupportFragmentManager(), "codeDialog");
        }

    }

    /**
     * The white color id gets a white status bar with the light flag. Any other id gets a black
     * one. The parent and tab bar backgrounds then take the given color; rippleId is not read.
     */
    public void applyBackgroundStyle(int colorId, int rippleId) {
        if (colorId == R.color.color_white) {
            setStatusBarColor(R.color.color_white);
            setLightStatusBar(true);
        } else {
            setStatusBarColor(R.color.color_black);
            setLightStatusBar(false);
        }
        layoutParent.setBackgroundColor(ContextCompat.getColor(this, colorId));
        tabLayout.setBackgroundColor(ContextCompat.getColor(this, colorId));
    }

    /**
     * Resets the tiles to the quarterly choice (sq_weekly) and its price line every time, whether
     * opening or closing, so the panel always reopens with that default. Opening logs the
     * panel-shown event and slides the sheet up over a visible backdrop.
     */
    void toggleSubscriptionPanel(boolean show) {

        sqMonthly.setSelected(false);
        sqWeekly.setSelected(true);
        sqYearly.setSelected(false);
        tvDes.setVisibility(View.VISIBLE);
        tvAccess.setVisibility(View.VISIBLE);
        String detailWeekly = String.format(getString(R.string.str_detail_pay),
                getString(R.string.str_quarterly, quarterlyPrice));
        tvDes.setText(detailWeekly);

        if (show) {
            Bundle bundle = new Bundle();
            bundle.putString("purchase_type", "show_purchase_form");
            analytics.logEvent("purchase", bundle);
            bundle.clear();

            layoutSubscription.setVisibility(View.VISIBLE);
            frameSubscription.startAnimation(slideUpAnim);
            frameSubscription.setVisibility(View.VISIBLE);
            subscriptionPanelShown = true;
        } else {
            // Closing disables the backdrop so taps are ignored during the 300 ms slide-down.
            // hideSubscriptionLayout then hides the backdrop and enables it again, ready for the
            // next opening.
            layoutSubscription.setEnabled(false);
            frameSubscription.startAnimation(slideDownAnim);
            frameSubscription.setVisibility(View.GONE);
            new Handler(Looper.getMainLooper()).postDelayed(()->{
                hideSubscriptionLayout();
            }, 300);
            subscriptionPanelShown = false;
        }
    }

    private void hideSubscriptionLayout() {
        layoutSubscription.setVisibility(View.GONE);
        layoutSubscription.setEnabled(true);
    }

    /**
     * Shows the success dialog 200 ms later on the main thread.
     */
    public final void scheduleSuccessDialog() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showSubscriptionSuccess();
        }, 200);
    }

    /**
     * A one-button alert. Confirming it restarts the task at SplashActivity through
     * onSuccessDialogConfirmed.
     */
    private void showSubscriptionSuccess() {
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.subscription_successfully)
                .setPositiveButton(R.string.ok, (dialog, which) -> onSuccessDialogConfirmed(dialog, which))
                .show();
    }

    /**
     * finishAffinity removes this activity and the others below it in the task, so SplashActivity
     * becomes the only one left.
     */
    private void onSuccessDialogConfirmed(DialogInterface dialog, int which) {
        startActivity(new Intent(this, SplashActivity.class));
        finishAffinity();
    }

    /**
     * Only wires the click listeners. No data is loaded at this stage.
     */
    @Override
    public void initData() {
        setupClickListeners();
    }

    @Override
    public void loadData() {
    }


    /**
     * Acts only on an OK result with at least one purchase, and looks only at the first one. A
     * pending purchase or one already acknowledged leads to nothing.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            if (billingClient != null) {
                Purchase purchase = purchases.get(0);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        // Acknowledgement uses the purchase token. Its result goes to
                        // onPurchaseAcknowledged along with the original purchase result.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                ackResult -> onPurchaseAcknowledged(billingResult, ackResult));
                    }
                }
            }
        }
    }

    /**
     * Both the purchase result and the acknowledgement result must be OK. If so, it logs success
     * and saves selectedPlan as the subscription status in AppConfig and in preferences, then
     * restarts the task at SplashActivity. The isRapidClick guard applies here too, so a quick
     * second callback is skipped.
     */
    private void onPurchaseAcknowledged(BillingResult billingResult, BillingResult acknowledgePurchaseResponseResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && acknowledgePurchaseResponseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (!isRapidClick()) {
                Bundle bundle = new Bundle();
                bundle.putString("purchase_type", "option_success");
                analytics.logEvent("purchase", bundle);
                bundle.clear();
                AppConfig.subscriptionStatus = selectedPlan;
                AppPreferences.INSTANCE.putInt("pref_is_subscription", AppConfig.subscriptionStatus);
                startActivity(new Intent(this, SplashActivity.class));
                finishAffinity();
            }
        }
    }

    /**
     * A logged-out user gets the login dialog; a logged-in user gets the referral code dialog.
     * Both are behind the rapid-click guard.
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
     * Same restart as Facebook login success: dismiss the dialog, then open SplashActivity with
     * EXTRA_SHOW_CODE and clear the task.
     */
    @Override
    public void onLoginSuccess() {
        loginDialog.dismiss();
        Intent intent = new Intent(NovelActivity.this, SplashActivity.class);
        intent.putExtra("EXTRA_SHOW_CODE", true);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Starts the Facebook login with email and public_profile permissions. The result comes back
     * through onActivityResult and the callback registered in initFacebookLogin.
     */
    @Override
    public void onLoginFacebook() {
        facebookLoginManager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * Opens the subscription panel with the default quarterly selection.
     */
    @Override
    public void onSubscribe() {
        toggleSubscriptionPanel(true);
    }
}
