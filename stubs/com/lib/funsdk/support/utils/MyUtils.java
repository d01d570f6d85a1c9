// Stand-in for the camera SDK's network helper (com.lib.funsdk.support.utils.MyUtils).
// Written for this project from its callers.
package com.lib.funsdk.support.utils;

/**
 * Wi-Fi helpers for the quick config: encryption type of a scan result and IPv4 formatting.
 */
public class MyUtils {

    public static final int ENCRYPT_NONE = 0;
    public static final int ENCRYPT_WEP = 1;
    public static final int ENCRYPT_WPA = 2;
    public static final int ENCRYPT_WPA2 = 3;

    /**
     * Reads ScanResult.capabilities, e.g. "[WPA2-PSK-CCMP][ESS]" gives ENCRYPT_WPA2, "[WEP]" gives
     * ENCRYPT_WEP and "[ESS]" gives 0 (open). The strongest scheme listed wins.
     */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return ENCRYPT_NONE;
        }
        String caps = capabilities.toUpperCase();
        if (caps.contains("WPA2") || caps.contains("RSN") || caps.contains("WPA3") || caps.contains("SAE")) {
            return ENCRYPT_WPA2;
        }
        if (caps.contains("WPA")) {
            return ENCRYPT_WPA;
        }
        if (caps.contains("WEP")) {
            return ENCRYPT_WEP;
        }
        return ENCRYPT_NONE;
    }

    /**
     * Android keeps IPv4 addresses as ints with the first octet in the low byte, so 0x0100A8C0
     * gives "192.168.0.1".
     */
    public static String formatIpAddress(int ip) {
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
