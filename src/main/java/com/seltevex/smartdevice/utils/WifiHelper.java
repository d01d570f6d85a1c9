/*
 * getInstance keeps one helper on the application context with its WifiManager and
 * ConnectivityManager. Every connectivity check comes down to whether a NetworkInfo is present and
 * connected.
 */
package com.seltevex.smartdevice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi and network state.
 */
public class WifiHelper {

    private static WifiHelper instance;
    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    private WifiHelper(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        // A new application (a new process) gets a helper on its own services.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // The contexts are compared by identity. Any Context of the same application reuses
            // the helper, and only the application context is ever held.
            instance = new WifiHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * SSID of the current Wi-Fi without the quotes the framework adds.
     */
    public String getSSID() {
        // replace drops every quote, including any inside the name itself: "Home" in quotes gives
        // Home. With no Wi-Fi connected, the framework reports a placeholder instead of a name.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    public boolean isWifiConnected() {
        return isConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    public boolean isMobileConnected() {
        return isConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    public boolean isNetworkOpen() {
        // Any network type counts here, Wi-Fi or mobile.
        return isConnected(connectivityManager.getActiveNetworkInfo());
    }

    private boolean isConnected(NetworkInfo info) {
        // A missing network of that type gives null, which counts as not connected.
        return info != null && info.isConnected();
    }
}
