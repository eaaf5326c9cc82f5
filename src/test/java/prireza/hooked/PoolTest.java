/*
 * Robolectric tests for the pool factories, ReleaseGuard, DebugLog truncation and
 * DisplayManagerCompat. Pooled items are counted through the shared created list, which records
 * every factory call in order. checkPool runs the same script against the simple and the
 * synchronized pool, so created must be cleared between the two runs. The list pool and display
 * checks stand alone, each asserting what a caller of those utilities sees.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.core.util.Pools.Pool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;
import java.util.List;

import display.DisplayManagerCompat;
import pool.DebugLog;
import pool.FactoryPools;
import pool.ReleaseGuard;

/** The public utility calls (issue 10): pools, ReleaseGuard, DebugLog, DisplayManagerCompat. */
@RunWith(RobolectricTestRunner.class)
public class PoolTest {
    /**
     * Each item owns its own guard, which the pool flips on release and back on acquire;
     * throwIfReleased throws IllegalStateException while it is flipped.
     */
    static class Item implements FactoryPools.Poolable {
        final ReleaseGuard guard = ReleaseGuard.create();

        @NonNull
        @Override
        public ReleaseGuard getPoolState() {
            return guard;
        }
    }

    /**
     * Every item the factory made, in order; comparing it with what acquire returned tells reuse
     * apart from fresh creation.
     */
    private final List<Item> created = new ArrayList<>();

    private Item create() {
        Item item = new Item();
        created.add(item);
        return item;
    }

    /**
     * Expects a pool of capacity 2 and an empty created list. Two acquires on an empty pool call
     * the factory twice. After one release the guard throws, and the next acquire hands back that
     * same item with its guard reset. Releasing both then fills the two slots.
     */
    private void checkPool(Pool<Item> pool) {
        Item first = pool.acquire();
        Item second = pool.acquire();
        assertEquals(List.of(first, second), created);
        first.getPoolState().throwIfReleased();

        assertTrue(pool.release(first));
        assertThrows(IllegalStateException.class, () -> first.getPoolState().throwIfReleased());
        assertSame(first, pool.acquire());
        first.getPoolState().throwIfReleased();

        assertTrue(pool.release(first));
        assertTrue(pool.release(second));
        Item third = new Item();
        // The refused item's guard still throws, so the test expects release to mark the guard
        // even when the pool keeps nothing.
        assertFalse("a full pool refuses", pool.release(third));
        assertThrows(IllegalStateException.class, () -> third.getPoolState().throwIfReleased());
        // Still two: the reacquired item came from the pool, not the factory.
        assertEquals(2, created.size());
    }

    @Test
    public void simpleAndSynchronizedPoolsFallBackToTheFactoryAndRefuseWhenFull() {
        checkPool(FactoryPools.createSimplePool(2, this::create));
        // Cleared so the second run's list comparison starts from nothing.
        created.clear();
        checkPool(FactoryPools.createSynchronizedPool(2, this::create));
    }

    @Test
    public void listPoolHandsOutClearedListsAndKeepsAtMostTwenty() {
        // A released list comes back as the same instance, already emptied.
        Pool<List<String>> pool = FactoryPools.createListPool();
        List<String> words = pool.acquire();
        words.add("hooked");
        assertTrue(pool.release(words));
        assertSame(words, pool.acquire());
        assertTrue(words.isEmpty());

        // The reacquire above left the pool empty, so exactly MAX_POOL_SIZE releases fit and the
        // next one is refused.
        for (int i = 0; i < FactoryPools.MAX_POOL_SIZE; i++) {
            assertTrue(pool.release(new ArrayList<>()));
        }
        assertFalse(pool.release(new ArrayList<>()));
    }

    @Test
    public void debugLogTruncatesLongText() {
        // A 127-character string is returned as the very same instance, while 210 characters
        // ("abc" seventy times) come back as their first 126.
        String limit = "x".repeat(127);
        assertSame(limit, DebugLog.truncate(limit));
        String text = "abc".repeat(70);
        assertEquals(text.substring(0, 126), DebugLog.truncate(text));
    }

    @Test
    public void displayManagerCompatKeepsOneInstancePerContextAndListsTheHostDisplays() {
        Context app = RuntimeEnvironment.getApplication();
        Context screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // getInstance caches per context: the same context gives the same object, and another
        // context gives another.
        DisplayManagerCompat compat = DisplayManagerCompat.getInstance(app);
        assertSame(compat, DisplayManagerCompat.getInstance(app));
        assertNotSame(compat, DisplayManagerCompat.getInstance(screen));

        // Robolectric adds a second display from a resource qualifier; the test expects 400 as its
        // mode's physical width.
        int second = ShadowDisplayManager.addDisplay("w400dp-h600dp");
        Display[] host = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays();
        assertEquals(2, host.length);
        assertEquals(host[1].getDisplayId(), compat.getDisplays()[1].getDisplayId());
        assertEquals(400, compat.getDisplay(second).getMode().getPhysicalWidth());
        assertEquals(Display.DEFAULT_DISPLAY, compat.getDisplay(Display.DEFAULT_DISPLAY).getDisplayId());
        // The presentation category never includes the default display, even when it lists
        // nothing.
        for (Display presentation : compat.getDisplays(DisplayManagerCompat.PRESENTATION_CATEGORY)) {
            assertNotEquals(Display.DEFAULT_DISPLAY, presentation.getDisplayId());
        }
    }
}
