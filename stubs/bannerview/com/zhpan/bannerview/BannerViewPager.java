/*
 * Stand-in for BannerViewPager of the banner library com.zhpan.bannerview, which no registry here
 * serves. Only the members the app calls; each one does what its calls ask for.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

import banner.BaseBannerHolder;

/**
 * A banner: its adapter's pages in a horizontal ViewPager2, with a row of page indicators at the
 * bottom centre. Set it up with the chained setters, then create() to attach the adapter and
 * refreshData(list) to show the items. With auto play on, the pages advance every three seconds
 * while the lifecycle given to setLifecycle is resumed and the banner is attached.
 */
public class BannerViewPager<T, VH extends BaseBannerHolder<T>> extends FrameLayout {
    /** Indicator style: round-ended bars. */
    public static final int STYLE_ROUND_RECT = 4;
    /** Indicator slide mode: the checked slider follows the scroll. */
    public static final int SLIDE_SMOOTH = 2;
    private static final long INTERVAL = 3000;

    private final ViewPager2 viewPager;
    private final IndicatorView indicatorView;
    private BaseBannerAdapter<T, VH> adapter;
    private boolean autoPlay = true;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // From the last page this goes back to page 0, animating across the pages between; the
            // library's banner loops by default, carrying on forward to the first page.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getItemCount());
            handler.postDelayed(this, INTERVAL);
        }
    };
    private final LifecycleEventObserver lifecycleObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) {
            startLoop();
        } else if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            stopLoop();
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorView = new IndicatorView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int margin = indicatorView.dp(10);
        params.setMargins(margin, margin, margin, margin);
        addView(indicatorView, params);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.onPageSelected(position);
            }
        });
    }

    /** Auto play: the pages advance by themselves (on until turned off). */
    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (!autoPlay) stopLoop();
        return this;
    }

    /** Margin between pages, in pixels. */
    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        viewPager.setPageTransformer(new MarginPageTransformer(pageMargin));
        return this;
    }

    /** The lifecycle that starts auto play on resume and stops it on pause. */
    public BannerViewPager<T, VH> setLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(lifecycleObserver);
        return this;
    }

    /** Indicator style: 0 circles (default), 4 round-ended bars. */
    public BannerViewPager<T, VH> setIndicatorStyle(int indicatorStyle) {
        indicatorView.style = indicatorStyle;
        indicatorView.requestLayout();
        return this;
    }

    /** Indicator slide mode: 0 the checked slider jumps when a page is selected (default), 2 it follows the scroll. */
    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        indicatorView.slideMode = slideMode;
        indicatorView.invalidate();
        return this;
    }

    /** Indicator colours: other pages, current page. */
    public BannerViewPager<T, VH> setIndicatorColors(int normalColor, int checkedColor) {
        indicatorView.normalColor = normalColor;
        indicatorView.checkedColor = checkedColor;
        indicatorView.invalidate();
        return this;
    }

    /** Indicator visibility: View.VISIBLE, INVISIBLE or GONE. */
    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicatorView.setVisibility(visibility);
        return this;
    }

    /** The adapter that makes the pages. */
    public BannerViewPager<T, VH> setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Creates the banner with no items yet: attaches the adapter set with setAdapter. */
    public void create() {
        adapter.data = new ArrayList<>();
        viewPager.setAdapter(adapter);
        indicatorView.setPageSize(0);
    }

    /** Shows these items, keeping the current page where it still exists. */
    public void refreshData(List<T> list) {
        stopLoop();
        adapter.data = list;
        adapter.notifyDataSetChanged();
        indicatorView.setPageSize(list.size());
        indicatorView.onPageSelected(viewPager.getCurrentItem());
        startLoop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void startLoop() {
        handler.removeCallbacks(nextPage);
        if (autoPlay && adapter != null && adapter.getItemCount() > 1) {
            handler.postDelayed(nextPage, INTERVAL);
        }
    }

    private void stopLoop() {
        handler.removeCallbacks(nextPage);
    }

    /** One slider per page in a row; the current page's slider is drawn over in the checked colour. */
    private static class IndicatorView extends View {
        int style = 0;
        int slideMode = 0;
        int normalColor = 0x8C6C6D72;
        int checkedColor = 0x8C18171C;
        private int pageSize;
        private int selected;
        private int scrollPosition;
        private float scrollOffset;
        private final int sliderWidth = dp(8);
        private final int gap = dp(8);
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        IndicatorView(Context context) {
            super(context);
        }

        int dp(int dp) {
            return Math.round(dp * getResources().getDisplayMetrics().density);
        }

        void setPageSize(int pageSize) {
            this.pageSize = pageSize;
            requestLayout();
            invalidate();
        }

        void onPageSelected(int position) {
            selected = position;
            scrollPosition = position;
            scrollOffset = 0;
            invalidate();
        }

        void onPageScrolled(int position, float offset) {
            scrollPosition = position;
            scrollOffset = offset;
            invalidate();
        }

        private int sliderHeight() {
            return style == STYLE_ROUND_RECT ? sliderWidth / 2 : sliderWidth;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // A single page shows no indicator.
            if (pageSize < 2) {
                setMeasuredDimension(0, 0);
            } else {
                setMeasuredDimension(pageSize * sliderWidth + (pageSize - 1) * gap, sliderHeight());
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (pageSize < 2) return;
            paint.setColor(normalColor);
            for (int i = 0; i < pageSize; i++) {
                drawSlider(canvas, i);
            }
            paint.setColor(checkedColor);
            drawSlider(canvas, slideMode == SLIDE_SMOOTH ? scrollPosition + scrollOffset : selected);
        }

        private void drawSlider(Canvas canvas, float slot) {
            float left = slot * (sliderWidth + gap);
            float height = sliderHeight();
            rect.set(left, 0, left + sliderWidth, height);
            canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        }
    }
}
