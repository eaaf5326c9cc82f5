/*
 * Hosts the main story browser: on creation it fetches the collection list from the server,
 * inserts a local "Popular" entry, and builds a ViewPager with a TabLayout whose custom tab views
 * are restyled as tabs are selected. The header icons open the login or code dialogs, the privacy
 * screen or the settings dialog, and those dialogs call back into this fragment's listener methods
 * for login, logout, style changes and referral-code submission. Login state, the stored user JSON
 * and the light/dark style live in AppPreferences and are read again each time they are needed
 * rather than kept in fields. Because loadStories starts in onCreate, its view work happens later
 * in the network callback and only while the fragment is added.
 */
package prireza.hooked.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.List;

import androidx.core.content.ContextCompat;


import preferences.AppPreferences;
import db.Database;

import listeners.CodeCallback;
import listeners.ContainerActionListener;
import listeners.ContentScrollListener;

import models.LoginResponse;
import models.MessageResponse;
import models.NamedItem;
import models.StoriesCache;

import api.ApiClient;

import prireza.hooked.R;
import prireza.hooked.activities.ContainerStoriesActivity;
import prireza.hooked.activities.PrivacyActivity;
import prireza.hooked.activities.SplashActivity;
import prireza.hooked.adapters.StoriesPagerAdapter;
import prireza.hooked.dialogs.CodeDialog;
import prireza.hooked.dialogs.LoginDialog;
import prireza.hooked.dialogs.OptionSubscibeDialog;
import prireza.hooked.dialogs.ReferralCodeDialog;
import prireza.hooked.dialogs.SettingDialogFragment;
import prireza.hooked.services.NotifyService;

import utils.JsonUtils;
import utils.ViewUtils;

public class ContainerStoriesFragment extends BaseFragment implements SettingDialogFragment.SettingListener, ContentScrollListener, ContainerActionListener {

	public static final String TAG = "ContainerStories";

	@BindView(R.id.viewPager)
	ViewPager viewPager;
	@BindView(R.id.tv_title)
	TextView tvTitle;

	@BindView(R.id.img_notification)
	ImageView imgNotification;
	@BindView(R.id.img_privacy)
	ImageView imgPrivacy;
	@BindView(R.id.tabLayout)
	TabLayout tabLayout;
	@BindView(R.id.layout_root)
	RelativeLayout layoutRoot;
	@BindView(R.id.img_setting)
	ImageView imgSetting;
	/**
	 * Copied from the EXTRA_SHOW_CODE argument in setupData; when true the code dialog is opened
	 * shortly after setup.
	 */
	public boolean showCode = false;

	/**
	 * Both flags go into the arguments under the same keys that setupData reads back.
	 */
	public static ContainerStoriesFragment newInstance(boolean isBackground, boolean showCode) {
		Bundle args = new Bundle();
		args.putBoolean("is_background", isBackground);
		args.putBoolean("EXTRA_SHOW_CODE", showCode);

		ContainerStoriesFragment fragment = new ContainerStoriesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public String style;
	/**
	 * Copied from the is_background argument in setupData; stays false when there are no
	 * arguments.
	 */
	public boolean isBackground;

	/**
	 * Replaced by a new adapter on every successful loadStories; currentTab stays -1 until a load
	 * picks a tab.
	 */
	public StoriesPagerAdapter adapter;
	public int currentTab = -1;
	/**
	 * Holds the dialog most recently opened by showLoginDialog, which onLoginSuccess and
	 * onLoginFacebook dismiss.
	 */
	public LoginDialog loginDialog;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_container_stories;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per fragment creation, before the layout exists, so the success callback is
		// what touches the views.
		loadStories();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, so a flag changed while the fragment was stopped is shown when
		// it returns.
		if (AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFICATION", false)) {
			showNotificationIcon();
		} else {
			showDefaultIcon();
		}

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
	}

	@Override
	public void setupData(Bundle savedInstanceState, View view) {
		// Without arguments both flags keep their false defaults and no dialog is scheduled.
		if (getArguments() == null) {
			return;
		}

		isBackground = getArguments().getBoolean("is_background");
		showCode = getArguments().getBoolean("EXTRA_SHOW_CODE");
		if (showCode) {
			// Defers showCodeDialog by 500 ms on this thread's looper instead of opening it inside
			// setupData.
			new Handler().postDelayed(this::showCodeDialog, 500);
		}
	}

	@OnClick({R.id.img_notification})
	public void showNotification() {
		// If BaseFragment's onBackPressed reports that it handled something, the tap is consumed
		// and no dialog opens.
		if (onBackPressed()) return;
		// Logged-in users get their referral code dialog; everyone else is asked to log in first.
		if (AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", false)) {
			showCodeDialog();
		} else {
			showLoginDialog();
		}
	}

	@OnClick(R.id.img_privacy)
	public void privacy() {
		if (onBackPressed()) return;
		Intent intent = new Intent(getContext(), PrivacyActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.img_setting)
	public void setting() {
		// A RuntimeException thrown while creating or showing the settings dialog is printed and
		// swallowed, so the tap leaves the screen unchanged.
		try {
			SettingDialogFragment fragment = new SettingDialogFragment(this);
			fragment.show(getChildFragmentManager(), SettingDialogFragment.class.getSimpleName());
		} catch(RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both arguments are color resource ids, not color values; white content gets a white status
	 * bar with dark icons, and any other id gets black with light icons. The light style calls
	 * this with (color_white, color_black). Every tab must already have a custom view containing
	 * tv_tab_name, as loadStories sets up.
	 */
	public void applyColorScheme(int contentColor, int textColor) {
		if (contentColor == R.color.color_white) {
			setStatusBarColorRes(R.color.color_white);
			setLightStatusBar(true);
		} else {
			setStatusBarColorRes(R.color.color_black);
			setLightStatusBar(false);
		}
		layoutRoot.setBackgroundColor(ContextCompat.getColor(getContext(), contentColor));
		tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), contentColor));
		tvTitle.setTextColor(ContextCompat.getColor(getContext(), textColor));

		imgNotification.setColorFilter(ContextCompat.getColor(getContext(), textColor), PorterDuff.Mode.SRC_IN);
		imgPrivacy.setColorFilter(ContextCompat.getColor(getContext(), textColor), PorterDuff.Mode.SRC_IN);
		imgSetting.setColorFilter(ContextCompat.getColor(getContext(), textColor), PorterDuff.Mode.SRC_IN);

		for(int i = 0; i < tabLayout.getTabCount(); i++) {
			TextView tabName = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name);
			tabName.setTextColor(ContextCompat.getColor(getContext(), textColor));
		}
	}

	public OptionSubscibeDialog subscribeDialog;

	public ReferralCodeDialog referralDialog;

	/**
	 * Sends the code through ApiClient; on success shows a toast and closes the referral dialog,
	 * on failure shows the server's message.
	 */
	public void submitCode(String code) {
		showProgress("Please wait…");

		ApiClient.applyReferralCode(code, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(int code, String response) throws ParseException {
				hideProgress();
				Toast.makeText(getContext(), getString(R.string.str_enter_code_success), Toast.LENGTH_LONG).show();
				// referralDialog is the instance opened by showReferralCodeDialog, which is what
				// leads to onCodeConfirmed.
				referralDialog.dismiss();
			}

			@Override
			public void onFailure(int code, String response, Throwable throwable) {
				hideProgress();
				// The failure body is parsed as a MessageResponse; if parsing throws, the raw
				// response text is shown instead.
				try {
					MessageResponse message = JsonUtils.getGson().fromJson(response, MessageResponse.class);
					Toast.makeText(getContext(), message.message, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Toast.makeText(getContext(), response, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Not cancelable, so only Yes or Cancel closes it; Yes leads to signOut.
	 */
	public final void showSignOutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setIcon(R.mipmap.ic_launcher)
				.setTitle("Do you want to sign out?")
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						signOut();
					}
				})
				.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void loadStories() {
		showProgress("Please wait…");
		// Success builds the pager and tabs, then applies the saved color scheme; failure only
		// hides the progress indicator.
		ApiClient.getCollections(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(int code, String response) {
				hideProgress();
				// The TypeToken lets Gson produce a List<NamedItem> instead of a raw list.
				Type listType = new TypeToken<List<NamedItem>>() {
				}.getType();
				List<NamedItem> collections =
						JsonUtils.getGson().fromJson(response, listType);

				// The "Popular" tab is inserted at a fixed position
				NamedItem popular = new NamedItem();
				popular.setId(-2);
				popular.setName("Popular");
				// Server entries from index 5 on shift one place right, and the id -2 marks the
				// inserted entry. A server list of fewer than five gets Popular at its end.
				int popularIndex = Math.min(5, collections.size());
				collections.add(popularIndex, popular);

				if (isAdded()) {
					adapter = new StoriesPagerAdapter(getChildFragmentManager(), collections);
					viewPager.setAdapter(adapter);
					// A pending local notification opens tab min(4, size - 1) once, then the flag
					// is cleared. With 9 entries that is tab 4, the entry just before Popular;
					// with 3 server entries plus Popular it is tab 3, Popular itself.
					if (AppPreferences.INSTANCE.getBoolean("PREF_HAS_NOTIFY_LOCAL", false)) {
						currentTab = Math.min(4, collections.size() - 1);
						viewPager.setCurrentItem(currentTab);
						// setupWithViewPager rebuilds the tabs from the adapter, which is why
						// custom tab views are set only after this call.
						tabLayout.setupWithViewPager(viewPager);
						// The scroll is posted to a later main-thread message and reads the
						// currentTab field when it runs.
						new Handler(Looper.getMainLooper()).post(() ->
								tabLayout.setScrollPosition(currentTab, 0f, true));
						AppPreferences.INSTANCE.putBoolean("PREF_HAS_NOTIFY_LOCAL", false);
					} else {
						currentTab = popularIndex;
						// Without the notification flag the pager opens on the Popular tab.
						viewPager.setCurrentItem(currentTab);
						tabLayout.setupWithViewPager(viewPager);
						new Handler(Looper.getMainLooper()).post(() ->
								tabLayout.setScrollPosition(currentTab, 0f, true));
					}

					// Only the tab at currentTab gets the selected look from createTabView; the
					// listener below keeps it in step afterwards.
					for(int i = 0; i < tabLayout.getTabCount(); i++) {
						TabLayout.Tab tab = tabLayout.getTabAt(i);
						if (tab != null) {
							if (currentTab == i) {
								tab.setCustomView(adapter.createTabView(i, getContext(), true));
							} else {
								tab.setCustomView(adapter.createTabView(i, getContext(), false));
							}
						}
					}

					// Selection swaps the background of the tab's tv_tab_name between the selected
					// and unselected drawables; reselecting changes nothing.
					tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
						@Override
						public void onTabSelected(TabLayout.Tab tab) {
							View tabView = tab.getCustomView();
							TextView tv_tab_name = tabView.findViewById(R.id.tv_tab_name);
							tv_tab_name.setBackgroundResource(R.drawable.bg_tab_select);
						}

						@Override
						public void onTabUnselected(TabLayout.Tab tab) {
							View tabView = tab.getCustomView();
							TextView tv_tab_name = tabView.findViewById(R.id.tv_tab_name);
							tv_tab_name.setBackgroundResource(R.drawable.bg_tab_un_select);
						}

						@Override
						public void onTabReselected(TabLayout.Tab tab) {
						}
					});
					// Only a stored value equal to STYLE_BACKGROUND_LIGHT, ignoring case, gives
					// the light scheme; a missing value means dark.
					style = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", "STYLE_BACKGROUND_DARK");
					if (style.equalsIgnoreCase("STYLE_BACKGROUND_LIGHT")) {
						applyColorScheme(R.color.color_white, R.color.color_black);
					} else {
						applyColorScheme(R.color.color_black, R.color.color_white);
					}

				}
			}

			@Override
			public void onFailure(int code, String response, Throwable throwable) {
				hideProgress();
			}

		});
	}

	/**
	 * Clears the change-history flag and every cached StoriesCache row, then may schedule the
	 * NotifyService alarm.
	 */
	public void scheduleNotify() {
		AppPreferences.INSTANCE.putBoolean("PREF_HAS_CHANGE_HISTORY", false);
		Database.deleteAll(StoriesCache.class);
		// Schedule the reminder only when no countdown is running yet
		if (AppPreferences.INSTANCE.getLong("pref_time_count_down", -1) == -1) {
			// The alarm needs a context from the bound viewPager, so nothing is scheduled while
			// views are not bound.
			if (viewPager != null && viewPager.getContext() != null) {
				NotifyService.scheduleAlarm(viewPager.getContext(), NotifyService.INTERVAL_MS);
			}
		}
	}

	/**
	 * Signs out of Google, clears the stored login data, then restarts the app at SplashActivity.
	 */
	public final void signOut() {
		showProgress("Please wait...");
		GoogleSignInOptions gso = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.server_client_id))
				.requestEmail()
				.build();
		GoogleSignIn.getClient(getContext(), gso).signOut();
		// Preferences are cleared before SplashActivity starts, so the new screen starts from a
		// logged-out state.
		AppPreferences preferences = AppPreferences.INSTANCE;
		preferences.remove("PREF_FB_TOKEN");
		preferences.putBoolean("PREF_IS_LOGIN", false);
		// An empty PREF_USER makes showCodeDialog return without opening anything.
		preferences.putString("PREF_USER", "");
		hideProgress();
		Intent intent = new Intent(getContext(), SplashActivity.class);
		startActivity(intent);
		// finishAffinity closes this activity and the others below it in the same task, so back
		// does not return to the logged-in screens.
		requireActivity().finishAffinity();
		Toast.makeText(getContext(), "Logged out", Toast.LENGTH_SHORT).show();
	}

	public void showReferralCodeDialog() {
		referralDialog = new ReferralCodeDialog(this);
		referralDialog.show(getChildFragmentManager(), ReferralCodeDialog.class.getSimpleName());
	}

	public void showLoginDialog() {
		loginDialog = new LoginDialog(this, getContext());
		loginDialog.show(getChildFragmentManager(), LoginDialog.class.getSimpleName());
	}

	public final void showCodeDialog() {
		// A blank stored user means nobody is logged in, so no dialog opens.
		if (AppPreferences.INSTANCE.getString("PREF_USER", "").trim().equals("")) return;
		// The stored user JSON is parsed again on each call, and the referral code comes from its
		// nested user object.
		LoginResponse user = JsonUtils.getGson().fromJson(AppPreferences.INSTANCE.getString("PREF_USER", ""), LoginResponse.class);
		// onInput opens the referral dialog, whose confirmation reaches onCodeConfirmed and then
		// submitCode; onCopy passes the code on only while the fragment still has a context.
		CodeDialog dialog = new CodeDialog(new CodeCallback() {
			@Override
			public void onInput() {
				showReferralCodeDialog();
			}

			@Override
			public void onCopy(String code) {
				if (getContext() != null) {
					ViewUtils.handleCode(code, getContext());
				}
			}
		}, user.user.referralCode, true);

		dialog.show(getChildFragmentManager(), "codeDialog");
	}

	public void showNotificationIcon() {
		imgNotification.setImageResource(R.drawable.ic_user);
	}

	public void showDefaultIcon() {
		imgNotification.setImageResource(R.drawable.ic_user);
	}

	@Override
	public void onCodeConfirmed(String code) {
		submitCode(code);
	}

	/**
	 * Restarts from SplashActivity with EXTRA_SHOW_CODE set to true and closes the current task's
	 * activities.
	 */
	@Override
	public void onLoginSuccess() {
		loginDialog.dismiss();
		Intent intent = new Intent(getContext(), SplashActivity.class);
		intent.putExtra("EXTRA_SHOW_CODE", true);
		startActivity(intent);
		requireActivity().finishAffinity();
	}

	@Override
	public void onLoginFacebook() {
		// The cast requires the host to be ContainerStoriesActivity and throws ClassCastException
		// otherwise.
		ContainerStoriesActivity activity = (ContainerStoriesActivity) requireActivity();
		activity.startFacebookLogin();
		loginDialog.dismiss();
	}


	@Override
	public void onLogout() {
		showSignOutDialog();
	}

	/**
	 * Restyles this fragment, then broadcasts UPDATE_COLOR with IS_LIGHT for any receivers
	 * registered for that action. A null isLight throws when unboxed.
	 */
	@Override
	public void onStyleChanged(Boolean isLight) {
		if (isLight) {
			applyColorScheme(R.color.color_white, R.color.color_black);
		} else {
			applyColorScheme(R.color.color_black, R.color.color_white);
		}

		Intent intent = new Intent();
		intent.putExtra("IS_LIGHT", isLight);
		intent.setAction("UPDATE_COLOR");
		getContext().sendBroadcast(intent);
	}

}
