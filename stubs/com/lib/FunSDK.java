// Stand-in for the camera SDK's native entry class com.lib.FunSDK (the camera SDK is not served).
// Written for this project from its callers; only the members the app calls.
package com.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Static SDK entry points. The stand-in has no device connection, so it only remembers what it is
 * given.
 */
public class FunSDK {

    private static final Map<String, String> localPasswords = new HashMap<>();

    /**
     * Sets the local login for a device serial; the stand-in keeps "user:pwd" per serial.
     */
    public static synchronized void DevSetLocalPwd(String devSn, String user, String pwd) {
        localPasswords.put(devSn, user + ":" + pwd);
    }
}
