/*
 * Covers the splash and the main web screen. The splash counts down on the main looper clock and
 * then opens HtmlLoadActivity, and a tap or a repeat launch makes it leave at once. The main
 * screen's WebViewClient decides which portal URLs open native activities and which stay in the
 * web view. A URL carrying userCode stores the user and starts AlarmService, and the reload flag
 * makes a resumed main screen reload once. setUp resets the static fields these paths change.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.TestSupport;
import com.seltevex.smartdevice.model.TyHtml;
import com.seltevex.smartdevice.service.AlarmService;
import com.seltevex.smartdevice.video.CameraListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlashAndMainTest {

    /**
     * This base URL is prefixed to the TyHtml page constants to build full URLs for the routing
     * checks.
     */
    private static final String PORTAL = "https://www.portal.example:8443/h5";

    @Before
    public void setUp() {
        MainApp.skipFlash = false;
        MainApp.userCode = "";
        HtmlLoadActivity.reload = false;
    }

    @Test
    public void splashCountsDownThenOpensMainScreen() {
        FlashActivity splash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        TextView time = (TextView) splash.findViewById(R.id.tv_time);
        // The label starts at 5 s and drops by one for each second of looper time, with nothing
        // opened before it ends.
        assertEquals("跳过 5s", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 4s", time.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Four more seconds bring the count to its end, when the main screen opens and the splash
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(HtmlLoadActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tapSkipsAndSecondLaunchSkipsAtOnce() {
        FlashActivity splash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        // Tapping the splash layout leaves before the countdown ends.
        TestSupport.click(splash, R.id.layout_flash);
        assertEquals(HtmlLoadActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The second splash is only created, because a repeat launch in the same process leaves
        // during onCreate without counting down.
        FlashActivity again = Robolectric.buildActivity(FlashActivity.class).create().get();
        assertEquals(HtmlLoadActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void mainScreenShowsPortalAndOpensNativePages() {
        HtmlLoadActivity main = Robolectric.buildActivity(HtmlLoadActivity.class).setup().get();
        WebView web = (WebView) main.findViewById(R.id.webview);
        // The main screen first loads TyHtml.LOGIN with JavaScript enabled.
        assertEquals(TyHtml.LOGIN, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertOpens(main, client, PORTAL + TyHtml.N_MANAGE_GATEWAY, GatewayListActivity.class);
        // A query string after the page path does not stop the match.
        assertOpens(main, client, PORTAL + TyHtml.N_ADD_GATEWAY + "?a=1", ConnectGateWayActivity.class);
        assertOpens(main, client, PORTAL + TyHtml.N_ADD_XM_DEVICE, CameraListActivity.class);
        // The tab page and tel links return false, which leaves them to the web view with nothing
        // native started.
        assertFalse(client.shouldOverrideUrlLoading(web, TyHtml.TAB));
        assertFalse(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // No service has started, because no URL carried a user code.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static void assertOpens(HtmlLoadActivity main, WebViewClient client, String url, Class<?> page) {
        assertTrue(client.shouldOverrideUrlLoading((WebView) main.findViewById(R.id.webview), url));
        assertEquals(page.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserIsKeptAndAlarmsStart() {
        HtmlLoadActivity main = Robolectric.buildActivity(HtmlLoadActivity.class).setup().get();
        WebView web = (WebView) main.findViewById(R.id.webview);
        // A TAB URL with a userCode is still loaded by the web view, but its code is saved to
        // MainApp and to preferences.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TyHtml.TAB + "?userCode=u42"));

        assertEquals("u42", MainApp.userCode);
        assertEquals("u42", PreferencesUtil.getString("userCode", ""));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());

        // A new main screen started with a saved user code starts AlarmService again.
        Robolectric.buildActivity(HtmlLoadActivity.class).setup();
        assertEquals(AlarmService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reloadRunsOnceOnResume() {
        ActivityController<HtmlLoadActivity> controller = Robolectric.buildActivity(HtmlLoadActivity.class).setup();
        WebView web = (WebView) controller.get().findViewById(R.id.webview);
        HtmlLoadActivity.reload = true;
        // There are two resumes but only one reload, because the first resume clears the flag.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(HtmlLoadActivity.reload);
    }
}
