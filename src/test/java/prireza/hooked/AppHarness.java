/*
 * Holds static state shared by every test in the JVM: one content server, a copy of its data as
 * first loaded, the stack of activity controllers and the activity in front. Tests call
 * startServer in setup and finish in teardown, and in between launch, run and runUntil move the
 * app forward in 50 ms steps. Each step first waits for ApiClient's worker to go quiet, then idles
 * the main looper, then brings up any activity the app started or drops any that finished.
 * Limiting ApiClient's pool to one thread is what keeps the answers in call order.
 */
package prireza.hooked;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import butterknife.internal.DebouncingOnClickListener;
import com.google.gson.JsonObject;
import contentserver.ContentServer;

/**
 * Runs the app under Robolectric the way a device would: the content-server stand-in answers
 * ApiClient, time moves on once the server's answers are back, and an activity that another one
 * starts is created in its turn. ApiClient's calls go one at a time, in the order the app makes
 * them, so their answers come in that order on every machine.
 */
public final class AppHarness {
    private static ContentServer server;
    /** The stand-in's data as its file gives it, put back for every test. */
    private static JsonObject dataFile;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The activity in front; tests read it to see where the app has gone.
     */
    public static Activity current;
    /** ApiClient's pool, whose calls the harness waits for. */
    private static final ThreadPoolExecutor calls = (ThreadPoolExecutor) apiClientField("executor");

    private AppHarness() {
    }

    /**
     * Starts the stand-in once per JVM on a free port, points ApiClient at it, and forgets the
     * activities, the login and the changes to the server's data an earlier test left.
     */
    public static void startServer() throws IOException {
        // reset runs before the server check, so the stack is empty on either path.
        reset();
        if (server != null) {
            JsonObject data = serverData();
            // The keys are copied to a new list first, because removing while iterating keySet
            // would throw.
            new ArrayList<>(data.keySet()).forEach(data::remove);
            // Deep copies mean a test that changes the server's data leaves dataFile as it was.
            dataFile.entrySet().forEach(entry -> data.add(entry.getKey(), entry.getValue().deepCopy()));
        } else {
            // Port 0 lets the system pick a free port, which is read back through port().
            server = ContentServer.start(0);
            // The copy is taken right after the start, before any test has changed the data.
            dataFile = serverData().deepCopy();
            // One worker thread runs calls one at a time, in the order they were submitted.
            calls.setCorePoolSize(1);
            calls.setMaximumPoolSize(1);
            // A call the pool rejects is put back on its queue, waiting for room, instead of being
            // dropped.
            calls.setRejectedExecutionHandler((call, pool) -> {
                try {
                    pool.getQueue().put(call);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        // Set on every start, since a test may have changed ApiClient's static fields.
        ApiClient.BASE_URL = "http://127.0.0.1:" + server.port() + "/api/";
        // Each test begins without a token, logged out as far as ApiClient is concerned.
        ApiClient.authToken = null;
    }

    public static ContentServer server() {
        return server;
    }

    /** What the stand-in serves from, for a test that needs other content; the next test gets the file's again. */
    public static JsonObject serverData() {
        return (JsonObject) serverField("data");
    }

    /** A part of the stand-in, for a test that makes it answer otherwise (and undoes it). */
    public static Object serverField(String name) {
        return field(ContentServer.class, server, name);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Lets the app run for the given time: posted work, timers and the server's answers. */
    public static void run(long millis) {
        // Time moves in 50 ms steps, and a span that isn't a multiple of 50 rounds up: run(120)
        // takes steps at 0, 50 and 100, so 3 steps.
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /** Runs the app until the condition holds, for at most 20 s of app time. */
    public static void runUntil(BooleanSupplier condition) {
        // 400 steps of 50 ms is the 20 s limit; the assert fails the test if the condition still
        // does not hold.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Once the server has answered the calls made so far, lets 50 ms of app time pass: an answer
     * comes as soon in app time however slow the machine is.
     */
    private static void step() {
        // Waiting for calls first means an answer's posted work is already in the looper before
        // app time moves on.
        awaitCalls();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // An activity started or finished during that idle is handled within the same step.
        followStartedActivity();
        // A little real time passes too, so a call the app has just submitted can reach the
        // worker.
        sleep(5);
    }

    /** Waits, for at most 10 s, until no ApiClient call is on its way. */
    private static void awaitCalls() {
        // The limit is 10 s of wall-clock time; if calls are still busy by then, the method
        // returns anyway and the step goes on.
        long end = System.nanoTime() + 10_000_000_000L;
        // A call just handed to the worker may not count as active yet: quiet twice, 1 ms apart.
        for (int quiet = 0; System.nanoTime() < end; sleep(1)) {
            // Any busy reading resets the count, so the two quiet readings must come back to back.
            quiet = calls.getActiveCount() == 0 ? quiet + 1 : 0;
            if (quiet == 2) {
                return;
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts an activity in front of the others, as the system would. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // The top screen is paused and stopped only if it isn't finishing; followStartedActivity
        // tears down a finishing one itself.
        if (current != null && !current.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        // setup takes the activity through create, start, post-create and resume, so it is in
        // front straight away.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.add(controller);
        current = controller.get();
        return controller.get();
    }

    /** Something covers the screen in front a while (a see-through screen): it pauses, then resumes. */
    public static void cover() {
        // Only the top controller is paused and resumed; nothing is added to the stack.
        stack.get(stack.size() - 1).pause().resume();
        run(300);
    }

    /** Makes the screen in front anew with its saved state, as a rotation does. */
    public static Activity recreate() {
        // The controller keeps its place on the stack; only the activity it holds is replaced.
        current = stack.get(stack.size() - 1).recreate().get();
        run(300);
        return current;
    }

    /** Clears what an earlier test left. */
    public static void reset() {
        // Controllers are dropped without being destroyed; finish destroys them before calling
        // this.
        stack.clear();
        current = null;
    }

    /**
     * Ends a test as if the app were closed: the open activities are paused, stopped and
     * destroyed, the server's answers to calls still on their way are waited for and dropped, and
     * ButterKnife takes clicks again (it re-arms with a post, which goes with this test), so that
     * nothing of this test acts in the next one.
     */
    public static void finish() {
        // The top screen is closed first, then each one below it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            // Each call is made only if the state allows it: a stopped activity is only destroyed,
            // and a destroyed one is left alone.
            Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                controller.stop();
            }
            if (state.isAtLeast(Lifecycle.State.CREATED)) {
                controller.destroy();
            }
        }
        reset();
        // Answers still being fetched arrive here, and clearing the main handler keeps them from
        // reaching the next test's screens.
        awaitCalls();
        ((Handler) apiClientField("mainHandler")).removeCallbacksAndMessages(null);
        try {
            // The static flag is set directly, because the post that would set it is not run.
            Field armed = DebouncingOnClickListener.class.getDeclaredField("enabled");
            armed.setAccessible(true);
            armed.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object apiClientField(String name) {
        return field(ApiClient.class, null, name);
    }

    private static Object field(Class<?> owner, Object instance, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the activity that the app asked for last; when the one in front finishes, it goes
     * and the one below comes back.
     */
    @SuppressWarnings("unchecked")
    private static void followStartedActivity() {
        // This loops because the screen uncovered when the top one goes may be finishing too; each
        // one uncovered is restarted and resumed.
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                current = stack.get(stack.size() - 1).restart().resume().get();
            }
        }
        // getNextStartedActivity removes the intent it returns, so each start is followed only
        // once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no component names no class to create, so it is not followed.
        if (next != null && next.getComponent() != null) {
            try {
                launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts a user sees: the current activity's, then those of a dialog in front of it. */
    public static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        // Views are visited depth-first in child order, so the texts come in layout order.
        collect(current.getWindow().getDecorView(), texts);
        // Only the latest dialog is looked at, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that isn't shown is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
