/*
 * Lets the user switch the dialog between a light and a dark background and log out. initData
 * reads the saved style, dark by default, and applies the matching selection, text colours and
 * icons. Tapping a style applies the same changes, updates style and tells SettingListener. The
 * style is written to preferences only in onPause. applyBackground also hides the account and
 * logout rows when the user is not logged in, and sets up the logout click.
 */
package prireza.hooked.dialogs;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.OnClick;

import preferences.AppPreferences;

import prireza.hooked.R;

public class SettingDialogFragment extends BaseDialogFragment {

    /**
     * Stored under PREF_STYLE_BACKGROUND and compared ignoring case when read back.
     */
    public static final String STYLE_LIGHT = "STYLE_BACKGROUND_LIGHT";
    public static final String STYLE_DARK = "STYLE_BACKGROUND_DARK";

    @BindView(R.id.ll_dark) LinearLayout llDark;
    @BindView(R.id.ll_light) LinearLayout llLight;
    @BindView(R.id.ll_bg_content) LinearLayout llBgContent;
    @BindView(R.id.img_moon) ImageView imgMoon;
    @BindView(R.id.img_sun) ImageView imgSun;
    @BindView(R.id.tv_light) TextView tvLight;
    @BindView(R.id.tv_dark) TextView tvDark;
    @BindView(R.id.tv_account) TextView tvAccount;
    @BindView(R.id.tv_log_out) TextView tvLogout;
    @BindView(R.id.tv_settings) TextView tvSettings;
    @BindView(R.id.ll_dialog_settings) LinearLayout ll_dialog_settings;
    @BindDrawable(R.drawable.bg_dialog_setting) Drawable bg_dialog_setting;
    /**
     * Text colour for the style that is not chosen, and for the headings on the light background.
     */
    @BindColor(R.color.color_text_style) int colorGreen;
    @BindColor(R.color.color_white) int colorWhite;

    /**
     * Holds the current choice from initData until onPause writes it back. A stored value that
     * matches neither constant leaves the views unchanged and is saved again as it was.
     */
    public String style;

    public interface SettingListener {
        void onLogout();

        void onStyleChanged(Boolean light);
    }

    /**
     * Color.parseColor reads these in applyBackground, so they must stay in a form it accepts,
     * such as #RRGGBB.
     */
    public String lightColor = "#FFFFFF";
    public String darkColor = "#000000";
    public SettingListener listener;

    public SettingDialogFragment(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * For the system, which makes the dialog anew after a rotation or a restore. The listener
     * went with the old screen, so such a dialog closes.
     */
    public SettingDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handlers call listener without a null check, so a copy without a listener is
        // closed right away.
        if (listener == null) dismissAllowingStateLoss();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_setting_dialog;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // If the key is missing, the style falls back to dark.
        style = AppPreferences.INSTANCE.getString("PREF_STYLE_BACKGROUND", STYLE_DARK);
        if (style.equalsIgnoreCase(STYLE_LIGHT)) {
            llLight.setSelected(true);
            llDark.setSelected(false);
            applyBackground(lightColor);
            tvLight.setTextColor(colorWhite);
            tvDark.setTextColor(colorGreen);
            tvSettings.setTextColor(colorGreen);
            tvAccount.setTextColor(colorGreen);
            imgSun.setImageResource(R.drawable.ic_setting_sun_selected);
            imgMoon.setImageResource(R.drawable.ic_setting_moon);
        } else if (style.equalsIgnoreCase(STYLE_DARK)) {
            llLight.setSelected(false);
            llDark.setSelected(true);
            applyBackground(darkColor);
            tvLight.setTextColor(colorGreen);
            tvDark.setTextColor(colorWhite);
            tvSettings.setTextColor(colorWhite);
            tvAccount.setTextColor(colorWhite);
            imgSun.setImageResource(R.drawable.ic_setting_sun);
            imgMoon.setImageResource(R.drawable.ic_setting_moon_selected);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogSettingAnimation;
        }
    }

    @Override
    public void onPause() {
        // Clicks only update the field, so this one write saves whichever style was chosen last.
        AppPreferences.INSTANCE.putString("PREF_STYLE_BACKGROUND", style);
        super.onPause();
    }

    @Override
    public void initViews(Bundle savedInstanceState, View parent) {

    }

    @Override
    public void onStart() {
        super.onStart();
        setWidthTenths(9);
    }

    @OnClick({R.id.ll_dark, R.id.ll_light})
    public void onViewClicked(View view) {
        // Each case makes the same view changes as the matching branch in initData, then tells the
        // listener true for light and false for dark.
        switch (view.getId()) {
            case R.id.ll_light:
                llLight.setSelected(true);
                llDark.setSelected(false);
                style = STYLE_LIGHT;
                applyBackground(lightColor);
                tvLight.setTextColor(colorWhite);
                tvDark.setTextColor(colorGreen);
                tvSettings.setTextColor(colorGreen);
                tvAccount.setTextColor(colorGreen);
                imgSun.setImageResource(R.drawable.ic_setting_sun_selected);
                imgMoon.setImageResource(R.drawable.ic_setting_moon);
                listener.onStyleChanged(true);
                break;
            case R.id.ll_dark:
                llLight.setSelected(false);
                llDark.setSelected(true);
                style = STYLE_DARK;
                applyBackground(darkColor);
                tvLight.setTextColor(colorGreen);
                tvDark.setTextColor(colorWhite);
                tvSettings.setTextColor(colorWhite);
                tvAccount.setTextColor(colorWhite);
                imgSun.setImageResource(R.drawable.ic_setting_sun);
                imgMoon.setImageResource(R.drawable.ic_setting_moon_selected);
                listener.onStyleChanged(false);
                break;
        }
    }

    public final void applyBackground(String color) {
        // The cast needs the bound drawable to be a GradientDrawable, and its fill is changed in
        // place before it is set as the background.
        GradientDrawable gradientDrawable = (GradientDrawable) bg_dialog_setting;
        gradientDrawable.setColor(Color.parseColor(color));
        ll_dialog_settings.setBackground(gradientDrawable);

        // Checked on each call, but the rows are only ever hidden here, never made visible again.
        if (!AppPreferences.INSTANCE.getBoolean("PREF_IS_LOGIN", false)) {
            tvLogout.setVisibility(View.GONE);
            tvAccount.setVisibility(View.GONE);

        }
        // Set again on every style change; each new click listener replaces the previous one, so
        // one tap logs out once.
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLogout();
                dismiss();
            }
        });
    }
}
