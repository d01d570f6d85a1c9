/*
 * Holds helpers the Robolectric tests share. waitFor interleaves draining the paused main looper
 * with real sleeps, so callbacks caused by real sockets and threads get delivered. click performs
 * a click and drains what it posted. lastToast and toastIs read the latest toast's text.
 * startPortal runs a PortalServer on a port it picks itself and writes its address, the MQTT
 * broker and the user into PreferencesUtil and MainApp.
 */
package com.seltevex.smartdevice;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.activity.MainApp;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.PortalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: runs the main looper while real I/O answers, reads toasts, and points the
 * app at this machine.
 */
public final class TestSupport {

    /**
     * This is the MQTT broker URL the app is given, and the one tests connect to directly.
     */
    public static final String BROKER = "tcp://127.0.0.1:1883";

    private TestSupport() {
    }

    /**
     * Runs due main-looper work until done holds; false after timeoutMs of real time.
     */
    public static boolean waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        // The deadline is wall-clock time, because the awaited replies come from real threads, not
        // from the looper clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks that are already due. This loop never advances the looper
            // clock, so delayed tasks stay pending.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            // The short sleep gives background threads time to post their results before the next
            // pass.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Clicks a view and runs what the click posts; ButterKnife's debounce is lifted by such a
     * post, and until it runs every bound view ignores clicks.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Text of the latest toast (CenterToast and MyToast show it in tv_toast), or null.
     */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // This expects the toast to have a custom view containing tv_toast.
        return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
    }

    public static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Calling equals on the expected text makes a missing toast give false instead of
                // throwing. The expected text must not be null.
                return text.equals(lastToast());
            }
        };
    }

    /**
     * Starts the portal stand-in on a free port, signs the user in and points the portal, alarm
     * and MQTT settings at this machine.
     */
    public static PortalServer startPortal(String user) throws IOException {
        // With port 0 the server chooses a free port, which getPort returns once start has run.
        PortalServer portal = new PortalServer(0);
        portal.start();
        String base = "http://127.0.0.1:" + portal.getPort() + "/";
        PreferencesUtil.putString("h5Url", base + "h5/tp/sync/");
        PreferencesUtil.putString("baseUrl", base);
        PreferencesUtil.putString("mqttUrl", BROKER);
        PreferencesUtil.putString("userCode", user);
        // The static field is set as well, so code reading MainApp sees the same user as code
        // reading preferences.
        MainApp.userCode = user;
        return portal;
    }
}
