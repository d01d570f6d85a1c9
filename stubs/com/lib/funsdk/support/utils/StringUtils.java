// Stand-in for the camera SDK's string helper (com.lib.funsdk.support.utils.StringUtils).
// Written for this project from its callers.
package com.lib.funsdk.support.utils;

/**
 * String checks used by the Wi-Fi setup screen.
 */
public class StringUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isStringNULL(String str) {
        return str == null || str.trim().length() == 0;
    }
}
