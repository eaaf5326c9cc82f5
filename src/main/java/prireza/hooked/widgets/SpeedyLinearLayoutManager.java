/*
 * Replaces smoothScrollToPosition with a LinearSmoothScroller whose time per pixel comes from a
 * smaller per-inch constant, so scroll animations finish sooner. Target placement stays the
 * scroller's own.
 */
package prireza.hooked.widgets;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll runs five times as fast as the default one.
 */
public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    // The default smooth scroller takes 25 ms per inch.
    private static final float MILLISECONDS_PER_INCH = 5f;

    public SpeedyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel: at 480 dpi this is 5 / 480 ≈ 0.0104, so 1000 pixels take
                // about 11 ms instead of about 52.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
