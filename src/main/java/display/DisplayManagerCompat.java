package display;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Compatibility shim for DisplayManager access.
 *
 * @see DisplayManager
 */
public final class DisplayManagerCompat {
    /**
     * Same value as DisplayManager.DISPLAY_CATEGORY_PRESENTATION.
     */
    public static final String PRESENTATION_CATEGORY = "android.hardware.display.category.PRESENTATION";

    public DisplayManagerCompat(Context context) {
        this.context = context;
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static class DisplayApi17 {
        @DoNotInline
        public static Display getDisplay(DisplayManager displayManager, int displayId) {
            return displayManager.getDisplay(displayId);
        }

        @DoNotInline
        public static Display[] getDisplays(DisplayManager displayManager) {
            return displayManager.getDisplays();
        }
    }

    public final Context context;
    public static final WeakHashMap<Context, WeakReference<DisplayManagerCompat>> INSTANCES = new WeakHashMap<>();

    /**
     * Keeps one instance per Context. The map holds keys and values weakly (a value holds its
     * Context), so a Context that is otherwise unreachable can be collected along with its entry.
     * The lock makes the lookup and insert one atomic step across threads.
     */
    public static @NonNull DisplayManagerCompat getInstance(@NonNull Context context) {
        synchronized (INSTANCES) {
            WeakReference<DisplayManagerCompat> cached = INSTANCES.get(context);
            DisplayManagerCompat instance = cached == null ? null : cached.get();
            if (instance == null) {
                instance = new DisplayManagerCompat(context);
                INSTANCES.put(context, new WeakReference<>(instance));
            }
            return instance;
        }
    }

    /**
     * Fetches the display service on every call instead of caching it.
     */
    public @Nullable Display getDisplay(int displayId) {
        return DisplayApi17.getDisplay((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE), displayId);
    }

    public @NonNull Display[] getDisplays() {
        return DisplayApi17.getDisplays((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE));
    }

    public @NonNull Display[] getDisplays(@Nullable String category) {
        return ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays(category);
    }
}
