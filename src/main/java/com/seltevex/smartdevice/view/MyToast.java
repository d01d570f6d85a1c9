/*
 * Shows centered custom toasts. getToast inflates the view_toast layout, sets its text, centers it
 * and returns a new Toast on each call. show must be called on the UI thread. showOnThread posts
 * the same work through runOnUiThread, so it can be called from background threads.
 */
package com.seltevex.smartdevice.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevex.smartdevice.R;

public class MyToast {

    private static Toast getToast(Context context, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        TextView tv = layout.findViewById(R.id.tv_toast);
        Toast toast = new Toast(context);
        tv.setText(text);
        // Zero x and y offsets place the toast exactly at screen center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        return toast;
    }

    public static void show(Context context, String text) {
        getToast(context, text).show();
    }

    public static void showOnThread(final Context context, final String toastString) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getToast(context, toastString).show();
            }

        });
    }
}
