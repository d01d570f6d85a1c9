// Stand-in for the camera SDK's Wi-Fi password store (com.lib.funsdk.support.FunWifiPassword).
// Written for this project from its callers; kept in memory.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the password used for each Wi-Fi network in a quick config.
 */
public class FunWifiPassword {

    private static FunWifiPassword instance;

    private final Map<String, String> passwords = new HashMap<>();

    public static synchronized FunWifiPassword getInstance() {
        if (instance == null) {
            instance = new FunWifiPassword();
        }
        return instance;
    }

    public synchronized void saveWifiPassword(String ssid, String password) {
        passwords.put(ssid, password);
    }

    /**
     * Returns "" for a network with no saved password.
     */
    public synchronized String getPassword(String ssid) {
        String password = passwords.get(ssid);
        return password == null ? "" : password;
    }
}
