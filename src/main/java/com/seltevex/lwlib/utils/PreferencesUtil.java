/*
 * init stores the application context's default SharedPreferences in a static field that every
 * getter and putter reads, so any call made before init throws NullPointerException.
 */
package com.seltevex.lwlib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in its default shared preferences. init must run first; the Application
 * calls it.
 */
public class PreferencesUtil {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after it already sees the value.
        preferences.edit().putString(key, value).apply();
    }
}
