/*
 * Reports whether an active network exists and is connected; a missing ConnectivityManager or no
 * active network both count as offline.
 */
package com.minetix.server.utils.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.minetix.server.utils.Utils;

/**
 * Network state.
 */
public class NetUtil {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
