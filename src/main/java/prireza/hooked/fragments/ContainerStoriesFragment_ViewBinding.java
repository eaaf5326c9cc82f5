/*
 * Links ContainerStoriesFragment's fields to views in its inflated layout and attaches click
 * listeners to the notification, privacy and settings icons, which call showNotification, privacy
 * and setting. Build it with the fragment and its root view, and call unbind once when that view
 * goes away: it clears the fragment's view fields and detaches the listeners.
 */
package prireza.hooked.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import com.google.android.material.tabs.TabLayout;

import prireza.hooked.R;

public class ContainerStoriesFragment_ViewBinding implements Unbinder {
    public ContainerStoriesFragment target;

    /**
     * The clickable views are kept here so unbind can remove their listeners after the fragment's
     * fields are cleared.
     */
    public View imgNotificationView;
    public View imgPrivacyView;
    public View imgSettingView;

    @UiThread
    public ContainerStoriesFragment_ViewBinding(ContainerStoriesFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing from the layout or the view has the
        // wrong type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        view = Utils.findRequiredView(source, R.id.img_notification, "field 'imgNotification' and method 'showNotification'");
        target.imgNotification = Utils.castView(view, R.id.img_notification, "field 'imgNotification'", ImageView.class);
        imgNotificationView = view;
        // ButterKnife's debouncing listener suppresses rapid repeated taps before calling the
        // fragment method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.showNotification();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_privacy, "field 'imgPrivacy' and method 'privacy'");
        target.imgPrivacy = Utils.castView(view, R.id.img_privacy, "field 'imgPrivacy'", ImageView.class);
        imgPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.privacy();
            }
        });
        target.layoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layoutRoot'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.img_setting, "field 'imgSetting' and method 'setting'");
        target.imgSetting = Utils.castView(view, R.id.img_setting, "field 'imgSetting'", ImageView.class);
        imgSettingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.setting();
            }
        });
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContainerStoriesFragment target = this.target;
        // A second unbind throws because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.tabLayout = null;
        target.imgNotification = null;
        target.imgPrivacy = null;
        target.layoutRoot = null;
        target.imgSetting = null;
        target.tvTitle = null;

        imgNotificationView.setOnClickListener(null);
        imgNotificationView = null;
        imgPrivacyView.setOnClickListener(null);
        imgPrivacyView = null;
        imgSettingView.setOnClickListener(null);
        imgSettingView = null;
    }
}
