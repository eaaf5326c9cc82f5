/*
 * Manages subscription state over an IabHelper. The Context constructor creates the helper and
 * starts setup; on success setup queries the inventory, and inventoryListener turns owned SKUs
 * into an integer subscriptionLevel, saves it under pref_is_subscription and calls
 * SubscriptionCallback. launchPurchaseFlow starts a purchase whose result reaches
 * purchaseListener, which maps the SKU onto the same scale, saves it and tells PurchaseListener.
 * dispose nulls the helper, and each asynchronous listener checks for that and quits.
 */
package prireza.hooked.subscription;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

import preferences.AppPreferences;

import billing.IabResult;
import billing.Inventory;
import billing.Purchase;

/**
 * Subscription util for handling purchase with Google billing.
 */

public class SubscriptionUtil {
    /**
     * onError gets the IAB failure message; onPurchaseFinished gets the purchase, its level on the
     * 1–10 scale and the result message.
     */
    public interface PurchaseListener {
        void onError(String message);
        void onPurchaseFinished(Purchase purchase, int subscriptionLevel, String message);
    }
    /**
     * onSuccess means setup and the inventory query finished and the level was saved; onFailure
     * covers a failure at any step.
     */
    public interface SubscriptionCallback {
        void onFailure();
        void onSuccess();
    }

    public static final String TAG = "SubscriptionUtil";
    // Request code (arbitrary) for in-app billing purchase data (IAB).
    public static final int RC_REQUEST = 10001;
    /**
     * SKU levels are weekly 1, monthly 2, yearly 3, monthly_new 4, quarterly 5, yearly_new 6,
     * monthly_super 8, weekly_super 9 and yearly_super 10; level 7 has no SKU and comes from a
     * preference.
     */
    public static final String SKU_WEEKLY = "sku_real_hooke_pro_weekly";
    public static final String SKU_MONTHLY = "sku_real_hooke_pro_monthly";
    public static final String SKU_YEARLY = "sku_real_hooke_pro_yearly";
    public static final String SKU_MONTHLY_NEW = "sku_real_hooke_pro_monthly_new";
    public static final String SKU_QUARTERLY = "sku_real_hooke_pro_quarterly";
    public static final String SKU_YEARLY_NEW = "sku_real_hooke_pro_yearly_new";
    public static final String SKU_MONTHLY_SUPER = "sku_real_hooke_pro_monthly_super_new";
    public static final String SKU_WEEKLY_SUPER = "sku_real_hooke_pro_weekly_super_new";
    public static final String SKU_YEARLY_SUPER = "sku_real_hooke_pro_yearly_super_new";

    public IabHelper iabHelper;
    public String base64PublicKey = "YOUR_BASE64_PUBLIC_KEY";
    public SubscriptionCallback callback;
    public PurchaseListener listener;
    public Context context;

    /**
     * 0 means no subscription. The inventory query never resets it to 0, so a later query on the
     * same instance keeps an earlier level when nothing matches.
     */
    public int subscriptionLevel = 0;

    public SubscriptionUtil() {
    }

    /**
     * Setup starts at once, but the listeners read callback only when they fire, so calling
     * setCallback right after construction is enough.
     */
    public SubscriptionUtil(Context context) {
        if (base64PublicKey == null) {
            return;
        }
        this.context = context;
        iabHelper = new IabHelper(context, base64PublicKey);

        iabHelper.enableDebugLogging(true, TAG);
        startSetup();
    }

    // Called when the inventory query is complete
    public IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onInventoryReceived(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                if (callback != null) callback.onFailure();
                new StringBuilder().append("Failed to query inventory: ").append(result);
                return;
            }

            // Checks run in a fixed order and each match overwrites the level, so the last match
            // wins: owning weekly and monthly gives 2, and any super SKU overrides the level-7
            // preference.
            Purchase weeklyPurchase = inventory.getPurchase(SKU_WEEKLY);
            if (weeklyPurchase != null && verifyPurchase(weeklyPurchase)) {
                subscriptionLevel = 1;
                new StringBuilder().append("onQueryInventoryFinished: ").append(weeklyPurchase);
            }
            Purchase monthlyPurchase = inventory.getPurchase(SKU_MONTHLY);
            if (monthlyPurchase != null && verifyPurchase(monthlyPurchase)) {
                subscriptionLevel = 2;
                new StringBuilder().append("onQueryInventoryFinished: ").append(monthlyPurchase);
            }
            Purchase yearlyPurchase = inventory.getPurchase(SKU_YEARLY);
            if (yearlyPurchase != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 3;
            }
            if (inventory.getPurchase(SKU_MONTHLY_NEW) != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 4;
            }
            if (inventory.getPurchase(SKU_QUARTERLY) != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 5;
            }
            if (inventory.getPurchase(SKU_YEARLY_NEW) != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 6;
            }
            // PREF_IS_USER_MUST_PAY defaults to true; a stored false sets level 7 unless a super
            // SKU check below overwrites it.
            boolean bUserMustPay = AppPreferences.INSTANCE.getBoolean("PREF_IS_USER_MUST_PAY", true);
            if (!bUserMustPay) {
                subscriptionLevel = 7;
            }

            if (inventory.getPurchase(SKU_MONTHLY_SUPER) != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 8;
            }

            if (inventory.getPurchase(SKU_WEEKLY_SUPER) != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 9;
            }

            if (inventory.getPurchase(SKU_YEARLY_SUPER) != null && verifyPurchase(yearlyPurchase)) {
                subscriptionLevel = 10;
            }

            new StringBuilder().append("onQueryInventoryFinished: save Subscription: ").append(subscriptionLevel);
            // Saved even when nothing matched, in which case the stored value is whatever
            // subscriptionLevel already was, 0 on a fresh instance.
            AppPreferences.INSTANCE.putInt("pref_is_subscription", subscriptionLevel);
            if (callback != null) callback.onSuccess();
        }
    };

    public IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            new StringBuilder().append("Purchase finished: ").append(result).append(", purchase: ")
                    .append(purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) return;

            if (result.isFailure()) {
                new StringBuilder().append("onIabPurchaseFinished: ").append(result);
                if (listener != null) listener.onError(result.getMessage());
                return;
            }

            // verifyPurchase returns true for every purchase, so this early return is never taken.
            if (!verifyPurchase(purchase)) {
                return;
            }

            String sku = purchase.getSku();
            // An SKU outside these cases leaves subscriptionLevel unchanged, and that old value is
            // still saved and reported.
            switch (sku) {
                case SKU_WEEKLY:
                    subscriptionLevel = 1;
                    break;
                case SKU_MONTHLY:
                    subscriptionLevel = 2;
                    break;
                case SKU_YEARLY:
                    subscriptionLevel = 3;
                    break;
                case SKU_MONTHLY_NEW:
                    subscriptionLevel = 4;
                    break;
                case SKU_QUARTERLY:
                    subscriptionLevel = 5;
                    break;
                case SKU_YEARLY_NEW:
                    subscriptionLevel = 6;
                    break;
                case SKU_MONTHLY_SUPER:
                    subscriptionLevel = 8;
                    break;
                case SKU_WEEKLY_SUPER:
                    subscriptionLevel = 9;
                    break;
                case SKU_YEARLY_SUPER:
                    subscriptionLevel = 10;
                    break;
            }
            AppPreferences.INSTANCE.putInt("pref_is_subscription", subscriptionLevel);
            if (listener != null) listener.onPurchaseFinished(purchase, subscriptionLevel, result.getMessage());
        }
    };

    /**
     * Returns true for any argument, including null, so every verification check in this class
     * passes.
     */
    public final boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    public final void showError(String errorMessage, Context context) {
        new StringBuilder().append("**** TrivialDrive Error: ").append(errorMessage);
        showAlert("Error: " + errorMessage, context);
    }

    /**
     * The Context must be able to host a dialog, such as an Activity; the OK button has no
     * listener and only dismisses.
     */
    public final void showAlert(String message, Context context) {
        AlertDialog.Builder bld = new AlertDialog.Builder(context);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        new StringBuilder().append("Showing alert dialog: ").append(message);
        bld.create().show();
    }

    /**
     * Nulling iabHelper is what the setup, inventory and purchase listeners check to ignore late
     * results; a second call does nothing.
     */
    public void dispose() {
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * Creates the helper lazily when dispose or the no-argument constructor left it null, using
     * the context field, which must already be set.
     */
    public IabHelper createIabHelper() {
        if (iabHelper == null) {
            if (TextUtils.isEmpty(base64PublicKey)) {
                iabHelper = new IabHelper(context, base64PublicKey);
            } else if (base64PublicKey != null) {
                iabHelper = new IabHelper(context, base64PublicKey);
            }
        }
        return iabHelper;
    }

    /**
     * Generates a random developer payload.
     */
    public final String generatePayload() {
        // 130 random bits written in base 32 (5 bits per digit) give at most 26 characters.
        SecureRandom secureRandom = new SecureRandom();
        return new BigInteger(130, secureRandom).toString(32);
    }

    public void setCallback(SubscriptionCallback callback) {
        this.callback = callback;
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * Returns without any callback when there is no helper, so a caller waiting on
     * SubscriptionCallback hears nothing in that case.
     */
    public final void startSetup() {
        if (iabHelper == null) {
            return;
        }
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                // A setup failure and an inventory query already in progress both end in
                // onFailure; on success the query's result goes to inventoryListener.
                if (!result.isSuccess()) {
                    // Oh no, there was an error.
                    if (callback != null) callback.onFailure();
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                try {
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    if (callback != null) callback.onFailure();
                }
            }
        });
    }

    /**
     * context is cast to Activity, so this needs an Activity context, and the result comes back to
     * purchaseListener under RC_REQUEST. If the helper still reports an operation in progress, the
     * exception is swallowed and neither listener is told.
     */
    public void launchPurchaseFlow(String sku) {
        // End any pending async operation.
        if (iabHelper != null) iabHelper.endAsync();
        try {
            if (iabHelper != null) {
                iabHelper.launchPurchaseFlow((Activity) context, sku, RC_REQUEST,
                        purchaseListener, "YOUR_DEVELOPER_PAYLOAD");
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // fail silently
        }
    }
}
