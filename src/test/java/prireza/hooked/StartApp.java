/*
 * Drives the shared AppHarness state in a fixed order: server up, SplashActivity launched, the app
 * run until a screen is reached, then AppHarness.current and its texts read before the server is
 * stopped.
 */
package prireza.hooked;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prireza.hooked.activities.SplashActivity;

/**
 * The README's start command (not part of the test suite): starts the content-server stand-in,
 * opens the app at SplashActivity, lets it go on by itself until it rests on its first screen,
 * and prints that screen's activity and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHarness.startServer();
        AppHarness.launch(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // The wait ends as soon as the splash has handed over to another activity, or the splash
        // itself shows some text, so a splash that stays put with a message still ends it.
        AppHarness.runUntil(() -> !(AppHarness.current instanceof SplashActivity) || !AppHarness.visibleTexts().isEmpty());
        AppHarness.run(3000);
        System.out.println("Screen: " + AppHarness.current.getClass().getName());
        for (String text : AppHarness.visibleTexts()) {
            System.out.println("  " + text);
        }
        AppHarness.stopServer();
    }
}
