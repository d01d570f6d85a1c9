// Stand-in for the camera SDK's device password store (com.lib.funsdk.support.FunDevicePassword).
// Written for this project from its callers; kept in memory.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the login password of each device serial.
 */
public class FunDevicePassword {

    private static FunDevicePassword instance;

    private final Map<String, String> passwords = new HashMap<>();

    public static synchronized FunDevicePassword getInstance() {
        if (instance == null) {
            instance = new FunDevicePassword();
        }
        return instance;
    }

    public synchronized void saveDevicePassword(String devSn, String password) {
        passwords.put(devSn, password);
    }
}
