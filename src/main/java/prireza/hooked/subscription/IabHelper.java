/*
 * Wraps one BillingClient for subscriptions: startSetup connects, then queryInventoryAsync lists
 * owned products or launchPurchaseFlow buys one. Both set asyncOperation through flagStartAsync
 * and clear it through endAsync, so a second call while one runs throws
 * IabAsyncInProgressException. A purchase has two stages: a product-details query, then the
 * billing screen. The screen's result returns through onPurchasesUpdated, registered in the
 * constructor, and ends in finishPurchase, which hands it once to the stored purchaseListener.
 * isValid decides which Play purchases become this package's Purchase objects.
 */
package prireza.hooked.subscription;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

import billing.IabResult;
import billing.Inventory;
import billing.Purchase;

/**
 * In-app billing helper on the Play Billing library: connects, lists the owned subscriptions and
 * runs a purchase. A purchase counts only when it is purchased (not pending) and its signature
 * verifies against the app's public key. Listeners are called on the main thread. One query or
 * purchase runs at a time.
 */
public class IabHelper {
    public interface SetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface QueryInventoryListener {
        void onInventoryReceived(IabResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /** Thrown when a query or purchase is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    // Result code of a purchase whose state or signature does not hold.
    private static final int VERIFICATION_FAILED = -1003;

    /**
     * It is built with the purchase-update callback, so every purchase result reaches
     * onPurchasesUpdated, including updates that arrive when no flow from this helper is running.
     */
    public BillingClient billingClient;
    /**
     * The app's RSA public key in X.509 form, Base64-encoded; it is decoded again on every isValid
     * call.
     */
    public String signatureBase64;
    public boolean debugLog = false;
    public String debugTag = "IabHelper";
    // Name of the running query or purchase, null when none runs.
    public String asyncOperation;
    /**
     * Set for the length of one purchase flow and cleared by finishPurchase or dispose, so a
     * result is delivered at most once.
     */
    public PurchaseFinishedListener purchaseListener;
    /**
     * Setup, query and product-details results are posted through this handler to the main thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {
        signatureBase64 = base64PublicKey;
        // enablePendingPurchases lets pending purchases exist; isValid still refuses them until
        // they are PURCHASED.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener(this::onPurchasesUpdated).build();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    /**
     * The listener hears code 0 with a success message, or the failure code with billing's debug
     * text; a later disconnect is only logged, and nothing reconnects.
     */
    public void startSetup(final SetupFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                logDebug("Setup finished: " + billingResult.getResponseCode());
                // Posted, like the other listeners: billing can answer inside startConnection,
                // before the caller has set up what hears the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mainHandler.post(() -> listener.onSetupFinished(new IabResult(billingResult.getResponseCode(), "Setup successful.")));
                } else {
                    mainHandler.post(() -> listener.onSetupFinished(new IabResult(billingResult.getResponseCode(),
                            "Error checking for billing: " + billingResult.getDebugMessage())));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logDebug("Billing service disconnected.");
            }
        });
    }

    /** Lists the owned subscriptions that are purchased and carry a valid signature. */
    public void queryInventoryAsync(final QueryInventoryListener listener) throws IabAsyncInProgressException {
        // This throws before billing is called when another query or purchase runs, and leaves
        // that operation's flag in place.
        flagStartAsync("refresh inventory");
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (billingResult, list) -> mainHandler.post(() -> {
                    // The flag is cleared before the listener runs, so the listener may start a
                    // purchase right away.
                    endAsync();
                    Inventory inventory = new Inventory();
                    // Invalid or pending purchases are dropped without notice; the result code
                    // reflects only the query, so an OK result can come with an empty inventory.
                    for (com.android.billingclient.api.Purchase purchase : list) {
                        if (isValid(purchase)) {
                            // One Play purchase can hold several products; each one gets its own
                            // entry, and all share the same JSON.
                            for (String sku : purchase.getProducts()) {
                                inventory.addPurchase(new Purchase(sku, purchase.getOriginalJson()));
                            }
                        }
                    }
                    listener.onInventoryReceived(new IabResult(billingResult.getResponseCode(),
                            "Inventory refresh: " + billingResult.getDebugMessage()), inventory);
                }));
    }

    /**
     * Starts buying the subscription sku; the listener hears the outcome. Play Billing takes no
     * request code or developer payload, so those two are not passed on.
     */
    public void launchPurchaseFlow(final Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Flag and listener are set first. Every failure below goes through finishPurchase, which
        // clears both; a successful launch leaves them for onPurchasesUpdated.
        flagStartAsync("launchPurchaseFlow");
        purchaseListener = listener;
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()))
                .build();
        // Product details are looked up first because launchBillingFlow needs the ProductDetails
        // object and an offer token, not just the sku.
        billingClient.queryProductDetailsAsync(params, (billingResult, detailsList) -> mainHandler.post(() -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                finishPurchase(new IabResult(billingResult.getResponseCode(),
                        "Unable to buy item: " + billingResult.getDebugMessage()), null);
                return;
            }
            if (detailsList.isEmpty()) {
                finishPurchase(new IabResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                        "Unable to buy item: " + sku + " is not for sale"), null);
                return;
            }
            // Only the first matching product and its first subscription offer are used.
            ProductDetails details = detailsList.get(0);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(details)
                                    .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()))
                    .build();
            // launchBillingFlow only opens the billing screen; the outcome comes later through
            // onPurchasesUpdated.
            BillingResult launchResult = billingClient.launchBillingFlow(activity, flowParams);
            if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                finishPurchase(new IabResult(launchResult.getResponseCode(),
                        "Unable to buy item: " + launchResult.getDebugMessage()), null);
            }
        }));
    }

    /**
     * Clears only the operation flag; purchaseListener is not touched.
     */
    public void endAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    /**
     * After this, a late purchase update finds no listener and is dropped.
     */
    public void dispose() {
        logDebug("Disposing.");
        purchaseListener = null;
        billingClient.endConnection();
    }

    private void onPurchasesUpdated(@NonNull BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases) {
        // A cancelled, failed or empty update ends the flow with billing's code, e.g.
        // USER_CANCELED, and no purchase.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            finishPurchase(new IabResult(billingResult.getResponseCode(),
                    "Purchase failed: " + billingResult.getDebugMessage()), null);
            return;
        }
        // Only the first purchase in the update is reported.
        com.android.billingclient.api.Purchase purchase = purchases.get(0);
        if (!isValid(purchase)) {
            // A pending purchase also lands here, since isValid requires the PURCHASED state.
            finishPurchase(new IabResult(VERIFICATION_FAILED,
                    "Purchase not completed or signature verification failed: " + purchase.getProducts()), null);
            return;
        }
        // Acknowledging runs in the background and its result is ignored; success is reported
        // without waiting for it.
        if (!purchase.isAcknowledged()) {
            // Play refunds a subscription that is not acknowledged.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
        }
        // The returned Purchase carries only the first product id.
        finishPurchase(new IabResult(BillingClient.BillingResponseCode.OK, "Success"),
                new Purchase(purchase.getProducts().get(0), purchase.getOriginalJson()));
    }

    private void finishPurchase(IabResult result, Purchase purchase) {
        // Purchases can also be updated with no purchase flow of this helper running.
        PurchaseFinishedListener listener = purchaseListener;
        // With no flow running, or after dispose, the result is dropped and asyncOperation is left
        // as it is.
        if (listener == null) return;
        // Both are cleared before the call, so a listener that starts a new purchase sets its own
        // listener and flag, and nothing wipes them afterwards.
        purchaseListener = null;
        endAsync();
        listener.onIabPurchaseFinished(result, purchase);
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // e.g. while "refresh inventory" runs, a request for "launchPurchaseFlow" throws with both
        // names in the message.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    /** Purchased, not pending, and signed by the key the app was given. */
    private boolean isValid(com.android.billingclient.api.Purchase purchase) {
        // Pending and unspecified states fail here, before any key work.
        if (purchase.getPurchaseState() != com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        try {
            // A bad Base64 string gives IllegalArgumentException and an unusable key gives
            // GeneralSecurityException; both are caught below and count as invalid.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            // The signature covers the bytes of the original JSON, so any change to that text
            // makes verify return false.
            signature.update(purchase.getOriginalJson().getBytes());
            return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        // Logging is off by default; enableDebugLogging turns it on and sets the tag.
        if (debugLog) Log.d(debugTag, msg);
    }
}
