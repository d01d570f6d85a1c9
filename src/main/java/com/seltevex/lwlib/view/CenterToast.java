/*
 * Shows a short message in a toast that uses the view_toast layout and is centred on screen. Both
 * entry points build the toast through getToast. show must be called on the UI thread, while
 * showOnThread posts the same work to the UI thread of the given Activity.
 */
package com.seltevex.lwlib.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevex.lwlib.R;

public class CenterToast
{
    private static Toast getToast(Context context,String toastString)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_toast, null);
        TextView tv = view.findViewById(R.id.tv_toast);
        Toast t = new Toast(context);
        tv.setText(toastString);
        // The zero offsets keep the toast exactly centred.
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setView(view);
        return t;
    }

    public static void show(Context context, String toastString)
    {
        Toast t = getToast(context,toastString);
        t.show();
    }

    public static void showOnThread(final Context context, final String toastString)
    {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast t = getToast(context,toastString);
                t.show();
            }
        });
    }
}
