/*
 * Exercises SubscriptionUtil by recording each callback and listener event as a string in heard,
 * and by reading the level it writes to AppPreferences under pref_is_subscription; the inventory
 * and purchase listeners are called directly to stand for billing answers.
 */
package prireza.hooked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import billing.IabResult;
import billing.Inventory;
import billing.Purchase;
import preferences.AppPreferences;
import prireza.hooked.subscription.IabBroadcastReceiver;
import prireza.hooked.subscription.IabException;
import prireza.hooked.subscription.SubscriptionUtil;

/** The legacy subscription helper over IabHelper (issue 10); billing answers unpaid here. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionUtilTest {
    /**
     * Events in arrival order: "failure" and "success" from SubscriptionCallback, "error: …" and
     * "bought <level>" from PurchaseListener.
     */
    private final List<String> heard = new ArrayList<>();

    private SubscriptionUtil subscriptionUtil(Context context) {
        SubscriptionUtil util = new SubscriptionUtil(context);
        util.setCallback(new SubscriptionUtil.SubscriptionCallback() {
            @Override
            public void onFailure() {
                heard.add("failure");
            }

            @Override
            public void onSuccess() {
                heard.add("success");
            }
        });
        util.setListener(new SubscriptionUtil.PurchaseListener() {
            @Override
            public void onError(String message) {
                heard.add("error: " + message);
            }

            @Override
            public void onPurchaseFinished(Purchase purchase, int level, String message) {
                heard.add("bought " + level);
            }
        });
        return util;
    }

    private static int level() {
        return AppPreferences.INSTANCE.getInt("pref_is_subscription", 0);
    }

    /**
     * Idles the main looper up to 100 times with 20 ms sleeps, so it waits about two seconds at
     * most; it returns quietly if count is not reached, and the next assertion reports it.
     */
    private void runUntilHeard(int count) throws InterruptedException {
        for (int i = 0; i < 100 && heard.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void unavailableBillingLeavesTheUserUnpaidAndFailsThePurchase() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SubscriptionUtil util = subscriptionUtil(screen);
        // Merely constructing the helper on an activity yields exactly one "failure" here, with
        // the level left at 0.
        runUntilHeard(1);
        assertEquals(List.of("failure"), heard);
        assertEquals(0, level());

        // A purchase attempt after that failure reaches the listener as an error, not as
        // onPurchaseFinished, and leaves the level at 0.
        util.launchPurchaseFlow(SubscriptionUtil.SKU_QUARTERLY);
        runUntilHeard(2);
        assertEquals(2, heard.size());
        assertTrue(heard.get(1), heard.get(1).startsWith("error: Unable to buy item"));
        assertEquals(0, level());
    }

    @Test
    public void ownedSubscriptionsSetTheLevelBySku() {
        SubscriptionUtil util = subscriptionUtil(RuntimeEnvironment.getApplication());
        Inventory owned = new Inventory();
        owned.addPurchase(new Purchase(SubscriptionUtil.SKU_QUARTERLY, "{}"));

        // A non-zero response code (6) leaves the level at 0; the same inventory with code 0 and a
        // quarterly purchase gives level 5.
        util.inventoryListener.onInventoryReceived(new IabResult(6, "Inventory refresh: error"), owned);
        assertEquals(0, level());
        util.inventoryListener.onInventoryReceived(new IabResult(0, "Inventory refresh: "), owned);
        assertEquals(5, level());
        // A finished purchase of SKU_YEARLY_NEW sets level 6 and reports "bought 6"; only the last
        // three events are compared, since the ones before them come from construction.
        util.purchaseListener.onIabPurchaseFinished(new IabResult(0, "Success"),
                new Purchase(SubscriptionUtil.SKU_YEARLY_NEW, "{}"));
        assertEquals(6, level());
        assertEquals(List.of("failure", "success", "bought 6"), heard.subList(heard.size() - 3, heard.size()));

        // A user whom the free-mode roll let off paying keeps the lucky level with nothing owned.
        AppPreferences.INSTANCE.putBoolean("PREF_IS_USER_MUST_PAY", false);
        util.inventoryListener.onInventoryReceived(new IabResult(0, "Inventory refresh: "), new Inventory());
        assertEquals(7, level());
    }

    @Test
    public void purchasesUpdatedBroadcastReachesItsListenerAndExceptionsCarryTheirResult() {
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered on the application context; under Robolectric the broadcast
        // is delivered only when the main looper is idled on the lines below.
        app.registerReceiver(new IabBroadcastReceiver(() -> heard.add("updated")),
                new IntentFilter(IabBroadcastReceiver.ACTION_PURCHASES_UPDATED));
        app.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION_PURCHASES_UPDATED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.contains("updated"));

        // -1005 counts as a failure in the result this exception wraps, and the exception's
        // message is that result's message.
        IabException e = new IabException(-1005, "User cancelled.");
        assertTrue(e.getResult().isFailure());
        assertEquals(e.getResult().getMessage(), e.getMessage());
    }
}
