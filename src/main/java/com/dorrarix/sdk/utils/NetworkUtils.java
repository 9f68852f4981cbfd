/*
 * Reads the active network from the ConnectivityManager of the context held by ApplicationUtil.
 */
package com.dorrarix.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) ApplicationUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isMobileNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        // No active network counts as not mobile.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
