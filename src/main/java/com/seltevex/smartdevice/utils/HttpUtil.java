/*
 * doPost builds an xUtils request on the current "h5Url" setting plus the path, and adds each map
 * entry and then userCode as body fields. It forwards the xUtils outcome to the caller's
 * HttpCallback as either the raw body or an error text. doPostObject makes the same call for an
 * Object-valued map.
 */
package com.seltevex.smartdevice.utils;

import android.content.Context;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.activity.MainApp;
import com.seltevex.smartdevice.constants.Constants;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * Form posts to the portal server (the "h5Url" setting). Every request carries the user's code,
 * and the callback runs on the main thread.
 */
public class HttpUtil {

    private Context context;

    public HttpUtil(Context context) {
        this.context = context;
    }

    public void doPost(String path, Map<String, ?> params, final HttpCallback callback) {
        // The setting is read on every call, so a change applies to the next request. The path is
        // appended as given, with no separator added.
        RequestParams request = new RequestParams(PreferencesUtil.getString("h5Url", Constants.H5_BASE_URL) + path);
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // String.valueOf sends a null value as the text "null".
                request.addBodyParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        request.addBodyParameter("userCode", MainApp.userCode);
        x.http().post(request, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("HttpUtil", String.valueOf(ex));
                // getMessage may be null, and then reaches the callback as "null".
                callback.onError(String.valueOf(ex.getMessage()));
            }

            // A cancelled request calls neither method of the caller's callback.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void doPostObject(String path, Map<String, Object> params, HttpCallback callback) {
        doPost(path, params, callback);
    }

    public interface HttpCallback {
        void onSuccess(String body);

        void onError(String reason);
    }
}
