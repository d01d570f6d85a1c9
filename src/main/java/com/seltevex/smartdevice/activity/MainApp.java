/*
 * onCreate runs before any screen. It makes xUtils and the settings ready, then loads the saved
 * user code that HtmlLoadActivity checks at start-up.
 */
package com.seltevex.smartdevice.activity;

import android.app.Application;

import com.seltevex.lwlib.utils.PreferencesUtil;

import org.xutils.x;

/**
 * The application: sets up xUtils and the settings, and holds the state shared by the screens.
 */
public class MainApp extends Application {

    /**
     * The signed-in user, as handed over by the portal; also kept under the "userCode" preference.
     */
    public static String userCode = "";
    /**
     * SSID of the gateway's own Wi-Fi that is being set up.
     */
    public static String selectGateWaySSID = "";
    public static boolean isDeleteSubDevice;
    /**
     * Set by the first splash of the process, so later launches skip it.
     */
    public static boolean skipFlash;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        // This must come before the getString below, which would otherwise throw
        // NullPointerException.
        PreferencesUtil.init(this);
        userCode = PreferencesUtil.getString("userCode", "");
    }
}
