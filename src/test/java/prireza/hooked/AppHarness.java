package prireza.hooked;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import contentserver.ContentServer;

/**
 * Runs the app under Robolectric the way a device would: the content-server stand-in answers
 * ApiClient, time moves on while the server's answers come back, and an activity that another
 * one starts is created in its turn.
 */
public final class AppHarness {
    private static ContentServer server;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public static Activity current;

    private AppHarness() {
    }

    /**
     * Starts the stand-in once per JVM on a free port, points ApiClient at it, and forgets the
     * activities and the login an earlier test left.
     */
    public static void startServer() throws IOException {
        reset();
        if (server == null) {
            server = ContentServer.start(0);
        }
        ApiClient.BASE_URL = "http://127.0.0.1:" + server.port() + "/api/";
        ApiClient.authToken = null;
    }

    public static ContentServer server() {
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Lets the app run for the given time: posted work, timers and the server's answers. */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            step();
        }
    }

    /** Runs the app until the condition holds, for at most 20 s of app time. */
    public static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        followStartedActivity();
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts an activity in front of the others, as the system would. */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        if (current != null && !current.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.add(controller);
        current = controller.get();
        return controller.get();
    }

    /** Clears what an earlier test left. */
    public static void reset() {
        stack.clear();
        current = null;
    }

    /**
     * Creates the activity that the app asked for last; when the one in front finishes, it goes
     * and the one below comes back.
     */
    @SuppressWarnings("unchecked")
    private static void followStartedActivity() {
        while (!stack.isEmpty() && stack.get(stack.size() - 1).get().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty()) {
                current = stack.get(stack.size() - 1).restart().resume().get();
            }
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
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
