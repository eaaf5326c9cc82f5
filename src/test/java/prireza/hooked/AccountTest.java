/*
 * Drives the app's account flows under Robolectric, with AppHarness playing device and server.
 * Each test launches Splash, waits for Home, then taps views and checks toasts, dialogs and what
 * AppPreferences stored. Google and Facebook sign-ins go through the SDKs' real start intents, and
 * the test feeds back the activity result each SDK would return. The server, preferences and
 * AppConfig are static and outlive a test, so every test starts and ends with the server's data
 * file, free_mode 1 and level 0. Every helper runs the app for a fixed span after acting, so each
 * check sees the screen after the reaction has settled.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.function.Consumer;

import api.ApiClient;
import config.AppConfig;
import models.LoginResponse;
import models.StoryInfo;
import preferences.AppPreferences;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.MainActivity;
import prireza.hooked.activities.NovelActivity;
import prireza.hooked.activities.PrivacyActivity;
import prireza.hooked.activities.ReadingActivity;
import prireza.hooked.activities.SplashActivity;
import prireza.hooked.fragments.ContainerStoriesFragment;
import utils.JsonUtils;

/** Settings, sign-in, referral codes, subscribing and the privacy page, as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same preferences instance the app writes to, so the tests read the app's stored
     * state directly from it.
     */
    private final AppPreferences prefs = AppPreferences.INSTANCE;

    @Before
    public void setUp() throws Exception {
        // Restores the server's data, clears ApiClient's token and forgets activities from an
        // earlier test before anything launches.
        AppHarness.startServer();
        // Every test begins with free_mode 1; a test that needs another value sets it itself after
        // this.
        AppHarness.server().setAndroidConfig("free_mode", 1);
        // The level is static, so a value set by an earlier test would otherwise carry over.
        AppConfig.subscriptionStatus = 0;
    }

    /** Leaves the shared server and level as the data file gives them, for the next test class. */
    @After
    public void tearDown() {
        // finish runs first, so activities are destroyed and pending answers dropped before the
        // config goes back.
        AppHarness.finish();
        AppHarness.server().setAndroidConfig("free_mode", 1);
        AppConfig.subscriptionStatus = 0;
    }

    @Test
    public void settingsSwitchStyleAndLogOut() {
        ContainerStoriesFragment home = openHome();
        click(home.getView(), R.id.img_setting);
        Dialog settings = dialog(home.getChildFragmentManager(), "SettingDialogFragment");
        // While logged out, the settings dialog hides its log-out row.
        assertFalse("no log out while logged out", settings.findViewById(R.id.tv_log_out).isShown());
        click(settings, R.id.ll_light);
        int white = ContextCompat.getColor(app, R.color.color_white);
        assertEquals(white, background(home.getView().findViewById(R.id.layout_root)));
        // The switch is announced by a broadcast carrying IS_LIGHT true; the novels tab checked
        // below shows that another screen recoloured too.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "UPDATE_COLOR".equals(sent.getAction()) && sent.getBooleanExtra("IS_LIGHT", false)));
        View novels = ((ContainerStoriesActivity) AppHarness.current).novelFragment.getView();
        assertEquals(white, background(novels.findViewById(R.id.layout_parent)));
        settings.onBackPressed();
        // Back closes the dialog, and the stored style is read only after the app has run another
        // 300 ms.
        AppHarness.run(300);
        assertEquals("STYLE_BACKGROUND_LIGHT", prefs.getString("PREF_STYLE_BACKGROUND", ""));

        click(home.getView(), R.id.img_notification);
        // While logged out, the bell opens the login dialog. A successful sign-in restarts the app
        // through Splash, so awaitHome waits for the new Home.
        signInWithGoogle(dialog(home.getChildFragmentManager(), "LoginDialog"), Activity.RESULT_OK, googleAccount("settings-user"));
        home = awaitHome();
        click(home.getView(), R.id.img_setting);
        settings = dialog(home.getChildFragmentManager(), "SettingDialogFragment");
        assertTrue(settings.findViewById(R.id.tv_log_out).isShown());
        click(settings, R.id.tv_log_out);
        // The confirmation is a framework AlertDialog rather than a tagged fragment, so it is
        // taken from Robolectric's latest-dialog record.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", shadowOf(ask).getTitle());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming sends the app back to Splash before the stored login is checked.
        AppHarness.runUntil(() -> AppHarness.current instanceof SplashActivity);
        assertFalse(prefs.getBoolean("PREF_IS_LOGIN", true));
        // With null as the default, this passes only if the key still holds an empty string, not
        // if it was removed.
        assertEquals("", prefs.getString("PREF_USER", null));
        home = awaitHome();
        click(home.getView(), R.id.img_notification);
        // Once logged out again, the bell opens the login dialog instead of the code dialog.
        assertTrue(dialog(home.getChildFragmentManager(), "LoginDialog").isShowing());
    }

    @Test
    public void googleSignInStoresUserAndRestartsWithCode() {
        ContainerStoriesFragment home = openHome();
        click(home.getView(), R.id.img_notification);
        signInWithGoogle(dialog(home.getChildFragmentManager(), "LoginDialog"), Activity.RESULT_OK, googleAccount("google-id-token"));
        // The toast is checked before the restart is awaited, while the sign-in's host screen is
        // still in front.
        assertEquals("Login Success", ShadowToast.getTextOfLatestToast());
        AppHarness.runUntil(() -> AppHarness.current instanceof SplashActivity);

        home = awaitHome();
        // The stored user is the server's login answer as JSON, read back with the same Gson the
        // app uses.
        LoginResponse stored = JsonUtils.getGson().fromJson(prefs.getString("PREF_USER", ""), LoginResponse.class);
        assertTrue(prefs.getBoolean("PREF_IS_LOGIN", false));
        assertEquals("LOGIN_GOOGLE", prefs.getString("PREF_TYPE_LOGIN", ""));
        assertEquals("google-id-token", stored.user.googleId);
        // The token from the stored answer is also what ApiClient holds after the restart.
        assertEquals(stored.token, ApiClient.authToken);
        // After a sign-in, the new Home opens the code dialog by itself, showing the user's own
        // referral code.
        Dialog code = dialog(home.getChildFragmentManager(), "codeDialog");
        assertEquals(stored.user.referralCode, text(code, R.id.tv_code));
    }

    @Test
    public void referralCodeCopiedAndFriendsCodeAccepted() {
        // A second account is made straight through ApiClient before any screen starts, as if on
        // another phone, so its code exists on the server when entered below.
        String friendsCode = JsonUtils.getGson().fromJson(serverAnswer(callback ->
                ApiClient.loginFacebook("friend-phone", callback)), LoginResponse.class).user.referralCode;
        ContainerStoriesFragment home = openHome();
        click(home.getView(), R.id.img_notification);
        signInWithGoogle(dialog(home.getChildFragmentManager(), "LoginDialog"), Activity.RESULT_OK, googleAccount("referral-user"));
        home = awaitHome();

        Dialog code = dialog(home.getChildFragmentManager(), "codeDialog");
        String own = text(code, R.id.tv_code);
        // Copy puts the shown code on the clipboard, shows a toast and closes the code dialog.
        click(code, R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(own, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
        assertFalse(code.isShowing());

        // The entry dialog is reached again through the bell and the code dialog's input link.
        Dialog referral = openReferralDialog(home);
        enterCode(referral, friendsCode);
        // A code from another existing account is accepted: a success toast shows and the dialog
        // closes.
        assertEquals(app.getString(R.string.str_enter_code_success), ShadowToast.getTextOfLatestToast());
        assertFalse(referral.isShowing());
    }

    @Test
    public void refusedCodesShowTheServersMessage() {
        ContainerStoriesFragment home = openHome();
        click(home.getView(), R.id.img_notification);
        signInWithGoogle(dialog(home.getChildFragmentManager(), "LoginDialog"), Activity.RESULT_OK, googleAccount("refused-codes-user"));
        home = awaitHome();
        String own = text(dialog(home.getChildFragmentManager(), "codeDialog"), R.id.tv_code);
        Dialog referral = openReferralDialog(home);

        // Input of only spaces counts as empty and gets its own message.
        enterCode(referral, "  ");
        assertEquals("Please enter a code", ShadowToast.getTextOfLatestToast());
        // The user's own code, read from the dialog shown after sign-in, is refused.
        enterCode(referral, own);
        assertEquals("You can't enter your own code", ShadowToast.getTextOfLatestToast());
        enterCode(referral, "NO-SUCH-CODE");
        assertEquals("This code does not exist", ShadowToast.getTextOfLatestToast());
        // All three attempts go through one dialog, which stays open after each refusal.
        assertTrue("a refused code leaves the dialog open", referral.isShowing());
    }

    @Test
    public void cancelledOrRefusedSignInLeavesUserLoggedOut() {
        ContainerStoriesFragment home = openHome();
        Activity homeScreen = AppHarness.current;
        click(home.getView(), R.id.img_notification);
        Dialog login = dialog(home.getChildFragmentManager(), "LoginDialog");
        // A cancelled Google result carries no data, so the answer is null.
        signInWithGoogle(login, Activity.RESULT_CANCELED, null);
        // homeScreen is still in front, which shows no restart through Splash took place.
        assertLoggedOut(homeScreen);

        // Google answers with an account but no ID token: the server refuses the sign-in.
        signInWithGoogle(login, Activity.RESULT_OK, googleAccount(null));
        assertEquals("Sign-in token missing", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(homeScreen);

        // The same login dialog stays open after both Google refusals and is reused for Facebook.
        click(login, R.id.layout_facebook);
        // Facebook's SDK starts FacebookActivity for a result, and the test cancels it after 500
        // ms, just as it cancelled Google's.
        ShadowActivity.IntentForResult started = shadowOf(homeScreen).peekNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        AppHarness.run(500);
        shadowOf(homeScreen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        AppHarness.run(500);
        assertLoggedOut(homeScreen);
    }

    @Test
    public void facebookSignInFromNovelScreenRestartsWithCode() throws Exception {
        NovelActivity novel = openNovel();
        // Login is reached from a locked chapter: the subscribe options' invite button leads to
        // the login dialog.
        openLockedChapters(novel);
        click(dialog(novel.getSupportFragmentManager(), "OptionSubscibeDialog"), R.id.tv_invite);
        click(dialog(novel.getSupportFragmentManager(), "LoginDialog"), R.id.layout_facebook);
        ShadowActivity.IntentForResult started = shadowOf(novel).peekNextStartedActivityForResult();
        AppHarness.run(500);
        // The result is built from the request FacebookActivity was started with, so the SDK takes
        // it as the answer to that request.
        shadowOf(novel).receiveResult(started.intent, Activity.RESULT_OK, facebookResult(started.intent, "fb-novel-reader"));
        // A success on the novel screen also restarts the whole app through Splash and ends on
        // Home with the code dialog.
        AppHarness.runUntil(() -> AppHarness.current instanceof SplashActivity);

        ContainerStoriesFragment home = awaitHome();
        LoginResponse stored = JsonUtils.getGson().fromJson(prefs.getString("PREF_USER", ""), LoginResponse.class);
        assertEquals("LOGIN_FACEBOOK", prefs.getString("PREF_TYPE_LOGIN", ""));
        assertEquals("fb-novel-reader", stored.user.facebookId);
        assertEquals(stored.user.referralCode, text(dialog(home.getChildFragmentManager(), "codeDialog"), R.id.tv_code));
    }

    @Test
    public void subscribeFromChatReader() {
        // With free_mode 0, this test's run through Splash ends on MainActivity instead of Home.
        AppHarness.server().setAndroidConfig("free_mode", 0);
        AppHarness.launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        AppHarness.runUntil(() -> AppHarness.current instanceof MainActivity);
        AppHarness.run(2000);
        MainActivity reader = (MainActivity) AppHarness.current;
        FragmentManager fm = reader.getSupportFragmentManager();
        View panel = reader.findViewById(R.id.frame_subscription);

        click(reader, R.id.tv_subscription);
        // Cancel closes the options without showing the subscription panel.
        click(dialog(fm, "OptionSubscibeDialog"), R.id.tv_cancel);
        assertFalse(panel.isShown());
        click(reader, R.id.tv_subscription);
        click(dialog(fm, "OptionSubscibeDialog"), R.id.tv_subscription);
        assertTrue(panel.isShown());
        // Picking monthly rewrites the panel's description with that plan's price and terms.
        click(reader, R.id.sq_monthly);
        assertEquals("$9.99 per month, renewed automatically. Cancel anytime.", text(reader, R.id.tv_des));
        click(reader, R.id.tv_access);
        // In this run the purchase doesn't go through: the generic error toast shows and no level
        // is stored.
        assertEquals(app.getString(R.string.has_error_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("pref_is_subscription", 0));
        // Back closes the panel, and then the options' third path, invite, is checked.
        reader.onBackPressed();
        assertFalse(panel.isShown());
        click(reader, R.id.tv_subscription);
        click(dialog(fm, "OptionSubscibeDialog"), R.id.tv_invite);
        assertTrue(dialog(fm, "LoginDialog").isShowing());

        // Only this call stands for a paid, acknowledged purchase.
        reader.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase()));
        // A purchase reported as OK stores the monthly plan's level and asks for Splash, which
        // restarts the app.
        assertEquals(AppConfig.PLAN_MONTHLY, prefs.getInt("pref_is_subscription", 0));
        // The app is not run after the purchase, so Splash is only requested here, not yet
        // launched.
        assertEquals(SplashActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unpaidBillingOnNovelAndReader() {
        NovelActivity novel = openNovel();
        openLockedChapters(novel);
        click(dialog(novel.getSupportFragmentManager(), "OptionSubscibeDialog"), R.id.tv_subscription);
        assertTrue(novel.findViewById(R.id.frame_subscription).isShown());
        // With no plan tapped, the novel screen's panel shows the 3-month plan's description.
        assertEquals("$19.99 per 3 months, renewed automatically. Cancel anytime.", text(novel, R.id.tv_des));
        click(novel, R.id.tv_access);
        assertEquals(app.getString(R.string.has_error_try_again), ShadowToast.getTextOfLatestToast());
        novel.onBackPressed();
        assertFalse(novel.findViewById(R.id.frame_subscription).isShown());

        // Reading on past chapter 50 brings the subscribe prompt.
        Intent resume = new Intent(novel, ReadingActivity.class).putExtra("OBJ_NOVEL", silverOrchard())
                .putExtra("POSITION_CHAPTER", 50).putExtra("CHAPTER_NAME", "Chapter 51");
        // Launched at chapter position 50, the reader opens the subscribe options by itself within
        // the 2 s that follow.
        ReadingActivity reader = AppHarness.launch(ReadingActivity.class, resume);
        AppHarness.run(2000);
        click(dialog(reader.getSupportFragmentManager(), "OptionSubscibeDialog"), R.id.tv_subscription);
        click(reader, R.id.sq_yearly);
        assertEquals("$39.99 per year, renewed automatically. Cancel anytime.", text(reader, R.id.tv_des));
        // Toasts are reset so the check below can only see a toast from this tap, not the earlier
        // one with the same text.
        ShadowToast.reset();
        click(reader, R.id.tv_access);
        assertEquals(app.getString(R.string.has_error_try_again), ShadowToast.getTextOfLatestToast());
        reader.onBackPressed();
        // Here the panel is checked only after 600 ms of app time following back.
        AppHarness.run(600);
        assertFalse("back closes the panel", reader.findViewById(R.id.frame_subscription).isShown());
        // Neither failed attempt stored a subscription level.
        assertEquals(0, prefs.getInt("pref_is_subscription", 0));
    }

    @Test
    public void dialogsOpenWhenTheScreenIsMadeAnewCloseAndOpenAgain() {
        NovelActivity novel = openNovel();
        openLockedChapters(novel);
        dialog(novel.getSupportFragmentManager(), "OptionSubscibeDialog");
        // The options are not restored on the recreated screen, and the new fragment manager has
        // no fragment under that tag.
        novel = (NovelActivity) AppHarness.recreate();
        assertNull(novel.getSupportFragmentManager().findFragmentByTag("OptionSubscibeDialog"));
        // The new activity can open the options again, and their invite still leads to login.
        openLockedChapters(novel);
        click(dialog(novel.getSupportFragmentManager(), "OptionSubscibeDialog"), R.id.tv_invite);
        assertTrue(dialog(novel.getSupportFragmentManager(), "LoginDialog").isShowing());

        // openHome launches a fresh Splash on top of the novel screen, which stays below on the
        // stack.
        ContainerStoriesFragment home = openHome();
        click(home.getView(), R.id.img_setting);
        // The settings dialog on Home behaves the same way: it is gone after recreation and can be
        // opened and closed again.
        home = remade(home, "SettingDialogFragment");
        assertNull(home.getChildFragmentManager().findFragmentByTag("SettingDialogFragment"));
        click(home.getView(), R.id.img_setting);
        dialog(home.getChildFragmentManager(), "SettingDialogFragment").onBackPressed();
        AppHarness.run(300);

        click(home.getView(), R.id.img_notification);
        home = remade(home, "LoginDialog");
        assertNull(home.getChildFragmentManager().findFragmentByTag("LoginDialog"));
        click(home.getView(), R.id.img_notification);
        signInWithGoogle(dialog(home.getChildFragmentManager(), "LoginDialog"), Activity.RESULT_OK, googleAccount("remade-user"));
        home = awaitHome();
        // Made anew from the same start, Home shows the code again, and that one works.
        home = remade(home, "codeDialog");
        // The code dialog's input link opens the referral dialog, which is then recreated away as
        // well.
        click(dialog(home.getChildFragmentManager(), "codeDialog"), R.id.tv_input);
        home = remade(home, "ReferralCodeDialog");
        assertNull(home.getChildFragmentManager().findFragmentByTag("ReferralCodeDialog"));
        assertTrue(openReferralDialog(home).isShowing());
    }

    @Test
    public void privacyPageLoadsPolicyAndBackCloses() {
        ContainerStoriesFragment home = openHome();
        Activity homeScreen = AppHarness.current;
        click(home.getView(), R.id.img_privacy);
        AppHarness.runUntil(() -> AppHarness.current instanceof PrivacyActivity);
        PrivacyActivity privacy = (PrivacyActivity) AppHarness.current;
        WebView page = privacy.findViewById(R.id.wv_policy_terms);
        // The WebView loads exactly the activity's policyUrl field.
        assertEquals(privacy.policyUrl, shadowOf(page).getLastLoadedUrl());
        click(privacy, R.id.img_back);
        assertTrue(privacy.isFinishing());
        // Back finishes PrivacyActivity, and the harness brings the Home screen below back to the
        // front.
        assertEquals(homeScreen, AppHarness.current);
    }

    // ---- helpers ----

    private ContainerStoriesFragment openHome() {
        // Always starts at Splash, as a launch from the home screen would, then waits for the Home
        // that Splash leads to.
        AppHarness.launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        return awaitHome();
    }

    /** Waits for a new Home screen (after Splash) with its collections loaded. */
    private ContainerStoriesFragment awaitHome() {
        // The activity in front before the wait doesn't count, so a restart is really waited for
        // even when the old Home is still current.
        Activity before = AppHarness.current;
        // A non-null adapter marks the stories fragment's collections as loaded; the second that
        // follows lets lists and any dialog the app opens by itself settle.
        AppHarness.runUntil(() -> AppHarness.current != before && AppHarness.current instanceof ContainerStoriesActivity
                && ((ContainerStoriesActivity) AppHarness.current).storiesFragment.adapter != null);
        AppHarness.run(1000);
        return ((ContainerStoriesActivity) AppHarness.current).storiesFragment;
    }

    /** Home with this dialog open is made anew, as a rotation does; returns the new Home. */
    private ContainerStoriesFragment remade(ContainerStoriesFragment home, String tag) {
        // Asserts the dialog is showing before recreation, so a later null lookup means recreation
        // dropped it.
        dialog(home.getChildFragmentManager(), tag);
        AppHarness.recreate();
        // Recreation makes a new stories fragment, so it is found by type among the new activity's
        // fragments.
        ContainerStoriesFragment made = (ContainerStoriesFragment) ((ContainerStoriesActivity) AppHarness.current)
                .getSupportFragmentManager().getFragments().stream().filter(shown -> shown instanceof ContainerStoriesFragment).findFirst().get();
        // The wait reads the new fragment directly rather than going through the activity's
        // storiesFragment field.
        AppHarness.runUntil(() -> made.adapter != null);
        AppHarness.run(600);
        return made;
    }

    private NovelActivity openNovel() {
        openHome();
        // The novel passed in is the server's own detail answer, so the screen gets the data the
        // app would have fetched.
        NovelActivity novel = AppHarness.launch(NovelActivity.class, new Intent(app, NovelActivity.class)
                .putExtra("OBJ_NOVEL", silverOrchard()).putExtra("BOOK_NAME", "The Silver Orchard"));
        AppHarness.run(2000);
        return novel;
    }

    /** Chapters tab, second range: locked for an unpaid user, so the subscribe options open. */
    private void openLockedChapters(NovelActivity novel) {
        ((TabLayout) novel.findViewById(R.id.tab_layout)).getTabAt(1).view.performClick();
        // Tab 1 is the chapters tab; 500 ms lets its list appear before the row tap that follows.
        AppHarness.run(500);
        ((RecyclerView) novel.findViewById(R.id.rv_chapters)).getChildAt(1).performClick();
        // Row 1 is the second chapter range; 1200 ms lets the subscribe options show.
        AppHarness.run(1200);
    }

    private StoryInfo silverOrchard() {
        // The same detail answer serves both the novel screen and the reader's resume intent.
        return JsonUtils.getGson().fromJson(serverAnswer(callback ->
                ApiClient.getNovelDetail("The Silver Orchard", callback)), StoryInfo.class);
    }

    private Dialog openReferralDialog(ContainerStoriesFragment home) {
        click(home.getView(), R.id.img_notification);
        click(dialog(home.getChildFragmentManager(), "codeDialog"), R.id.tv_input);
        return dialog(home.getChildFragmentManager(), "ReferralCodeDialog");
    }

    private void enterCode(Dialog referral, String code) {
        ((EditText) referral.findViewById(R.id.edt_enter_referral_code)).setText(code);
        click(referral, R.id.tv_comfirm);
    }

    private void assertLoggedOut(Activity homeScreen) {
        // With false and an empty string as defaults, a key that was never stored also passes, so
        // logged-out covers both never-stored and cleared.
        assertFalse(prefs.getBoolean("PREF_IS_LOGIN", false));
        assertEquals("", prefs.getString("PREF_USER", ""));
        // No restart took place: the same Home activity is still in front.
        assertEquals(homeScreen, AppHarness.current);
    }

    /**
     * Taps Google in the login dialog. The SDK starts its sign-in activity; its answer comes back
     * the way the host delivers an activity result.
     */
    private void signInWithGoogle(Dialog login, int resultCode, Intent answer) {
        // The host is read before the click, because the SDK starts its activity from that host
        // and the result must go back to it.
        Activity host = AppHarness.current;
        click(login, R.id.layout_google);
        ShadowActivity.IntentForResult started = shadowOf(host).peekNextStartedActivityForResult();
        // Confirms the click reached Google's SDK, which starts SignInHubActivity for a result.
        assertEquals(SignInHubActivity.class.getName(), started.intent.getComponent().getClassName());
        AppHarness.run(500);
        // The answer arrives after 500 ms of app time, and the app then gets 1 s to react to it.
        shadowOf(host).receiveResult(started.intent, resultCode, answer);
        AppHarness.run(1000);
    }

    /** What Google's sign-in activity returns for a signed-in account (the SDK's own factory). */
    private static Intent googleAccount(String idToken) {
        // A null idToken gives an account with no token, which is what the refused case needs.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", idToken, "reader@example.org", "Reader", "Reader",
                "One", null, Long.MAX_VALUE / 1000, "reader", new HashSet<>());
        // The extras go under the keys the SDK reads back, together with a success status.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** What FacebookActivity returns for a granted login to the request it was started with. */
    private static Intent facebookResult(Intent started, String token) throws Exception {
        // The request the SDK put into the starting intent is read back out of it.
        Parcelable request = started.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-user",
                Arrays.asList("email", "public_profile"), null, null, null, null, null, null);
        // createTokenResult is called through reflection with its access forced, to build the
        // result object the SDK expects.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, accessToken));
    }

    private static Purchase purchase() {
        try {
            // The product id is one the app maps to PLAN_MONTHLY, as the subscribe test expects.
            return new Purchase("{\"productId\":\"sku_real_hooke_pro_monthly_new\",\"purchaseToken\":\"paid\","
                    + "\"purchaseState\":1,\"acknowledged\":false}", "");
        } catch (org.json.JSONException e) {
            // The constructor declares JSONException; a literal that fails to parse becomes an
            // unchecked failure.
            throw new IllegalStateException(e);
        }
    }

    /** A call to the content server from outside the screens (a friend's phone, a list the app fetched). */
    private static String serverAnswer(Consumer<ApiClient.ApiCallback> call) {
        // A one-slot array lets the anonymous callback hand back the answer; null means no answer
        // yet.
        String[] body = new String[1];
        call.accept(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int status, String data) {
                body[0] = data;
            }

            @Override
            public void onFailure(int status, String data, Throwable error) {
                // A failure also fills the slot, so the wait below ends instead of running into
                // its limit.
                body[0] = "";
            }
        });
        // The harness steps the app until one of the callbacks has filled the slot.
        AppHarness.runUntil(() -> body[0] != null);
        return body[0];
    }

    private static Dialog dialog(FragmentManager fm, String tag) {
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);
        // Fails with the tag in the message when the fragment is missing, has no dialog yet, or
        // its dialog is not showing.
        assertTrue(tag + " shown", fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    private static void click(Object in, int id) {
        // Accepts a view, a dialog or an activity; anything else is cast to Activity and fails
        // there.
        View view = in instanceof View ? ((View) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((Activity) in).findViewById(id);
        view.performClick();
        // Each tap is followed by 1.2 s of app time, so its reaction, server answers included, is
        // done before the next check.
        AppHarness.run(1200);
    }

    private static String text(Object in, int id) {
        // Only dialogs and activities are handled; a View passed here fails the cast to Activity.
        return in instanceof Dialog ? ((TextView) ((Dialog) in).findViewById(id)).getText().toString()
                : ((TextView) ((Activity) in).findViewById(id)).getText().toString();
    }

    private static int background(View view) {
        // Works only for views whose background is a plain colour; any other drawable fails the
        // cast.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
