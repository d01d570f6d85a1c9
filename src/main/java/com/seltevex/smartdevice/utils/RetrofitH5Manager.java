/*
 * getInstance reads the setting on each call and keeps the cached Retrofit only while its base URL
 * text still matches. AlarmHelper calls build directly with null to get a one-off instance.
 */
package com.seltevex.smartdevice.utils;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.constants.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on the portal server (the "h5Url" setting), with Gson and RxJava. It is built again
 * when the setting changes.
 */
public class RetrofitH5Manager {

    private static Retrofit retrofit;

    public static synchronized Retrofit getInstance() {
        retrofit = build(retrofit, PreferencesUtil.getString("h5Url", Constants.H5_BASE_URL));
        return retrofit;
    }

    /**
     * The given Retrofit when it is on baseUrl already, else a new one there.
     */
    static Retrofit build(Retrofit current, String baseUrl) {
        // This compares against Retrofit's normalized form of the URL. A setting written
        // differently, such as with an upper-case host or no final slash after the host, builds a
        // new instance on every call.
        if (current != null && current.baseUrl().toString().equals(baseUrl)) {
            return current;
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
