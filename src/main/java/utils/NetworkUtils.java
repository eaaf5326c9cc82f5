/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Each
 * check asks for it afresh, and every check returns false when no network is active.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active, so every caller tests for null before reading
        // it.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The link must be connected and of Wi-Fi type, so a mobile link that is up returns false
        // here; isMobileConnected is the mirror case.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True when a network is there, even while it is still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    public static boolean hasConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Unlike isNetworkAvailable, this needs the link to be fully connected, not just present.
        return info != null && info.isConnected();
    }
}
