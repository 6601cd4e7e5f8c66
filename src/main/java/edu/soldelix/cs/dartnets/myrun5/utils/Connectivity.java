/*
 * Both public checks go through isConnected with a network type constant. The result is true only
 * when there is an active network, it is connected, and its type matches.
 */
package edu.soldelix.cs.dartnets.myrun5.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the active network is connected, and over which kind of link.
 */
public class Connectivity {

    public static boolean isConnectedWifi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean isConnected(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null and so false. On a connected Wi-Fi link, isConnectedMobile
        // returns false.
        return info != null && info.isConnected() && info.getType() == type;
    }
}
