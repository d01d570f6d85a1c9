// Stand-in for the QR scanner library's setup class (com.uuzuche.lib_zxing.activity.ZXingLibrary).
// Written for this project from its callers.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

/**
 * Scanner setup. The stand-in draws no camera preview, so there is nothing to size.
 */
public class ZXingLibrary {

    public static void initDisplayOpinion(Context context) {
    }
}
