/*
 * Lets a BroadcastReceiver tell a listener, with no payload, about each purchases-updated
 * broadcast.
 */
package prireza.hooked.subscription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listener and receiver for subscription(in app purchase) IAB events.
 */

public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * onReceive never checks this action, so which broadcasts arrive depends on the IntentFilter
     * used at registration.
     */
    public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";

    public final IabBroadcastListener listener;

    public interface IabBroadcastListener {
        void onBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener every broadcast is ignored.
        if (listener != null) {
            listener.onBroadcast();
        }
    }
}
