/*
 * Drives ConnectActivity through gateway configuration against a local GatewayServer and
 * PortalServer, faking the Wi-Fi state with Robolectric shadows. setUp adds the gateway network
 * and the home network, then reports the phone as joined to the gateway. Each test starts the
 * activity with start, fires a Wi-Fi connected broadcast with connected, and waits for either a
 * started activity or the failure text. join changes the reported SSID between steps to mimic the
 * phone moving between networks. Static app fields are set first, so each test begins from known
 * values.
 */
package com.seltevex.smartdevice.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.TestSupport;
import com.seltevex.smartdevice.protocol.GatewayProtocol;
import com.seltevex.smartdevice.utils.WifiUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.GatewayServer;
import standin.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gateway configuration over UDP with the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectGatewayTest {

    /**
     * This is the SSID of the gateway's own network, and it is also stored as the selected gateway
     * SSID.
     */
    private static final String GATEWAY = "SmartGateway_01";

    /**
     * Every activity started is recorded here so that tearDown can reach each one.
     */
    private final List<ConnectActivity> screens = new ArrayList<>();
    private PortalServer portal;
    private GatewayServer gateway;
    private WifiManager wifi;
    /**
     * This is the network id returned when the home network was added. Tests expect it to be the
     * network re-enabled once setup ends.
     */
    private int homeId;

    @Before
    public void setUp() throws Exception {
        portal = TestSupport.startPortal("u1");
        // The id gw0001 is what the tests later expect in the GATEWAY_SID extra.
        gateway = new GatewayServer("gw0001", TestSupport.BROKER, 9001);
        gateway.start();
        // The id is cleared, so it can only come from the current exchange with the gateway.
        GatewayProtocol.gatewayID = "";
        MainApp.selectGateWaySSID = GATEWAY;
        MainApp.isDeleteSubDevice = false;
        ConnectGateWayActivity.CURRENTSSID = "HomeNet";
        WifiListActivity.selectRouter = new ScanResult();
        WifiListActivity.selectRouter.SSID = "HomeNet";
        wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        configure(GATEWAY);
        homeId = configure("HomeNet");
        // The phone starts out reported as connected to the gateway's network.
        join(GATEWAY, "127.0.0.5");
    }

    @After
    public void tearDown() {
        for (ConnectActivity screen : screens) {
            // Each activity's private result field is set to true through reflection before the
            // servers stop.
            ReflectionHelpers.setField(screen, "result", true);
        }
        gateway.stop();
        portal.stop();
    }

    @Test
    public void routerSettingsOkRejoinHomeAndOpenFamilySetupWithGatewayId() throws Exception {
        MainApp.isDeleteSubDevice = true;
        // The first connection signal arrives while the phone is still on HomeNet. Nothing may
        // start within a second, and the first line must keep its in-progress text.
        join("HomeNet", "127.0.0.5");
        final ConnectActivity activity = start(true, "secret123");
        connected();
        assertFalse(TestSupport.waitFor(opened(activity), 1000));
        assertEquals("正在配置网关，请稍候...", first(activity));

        // Reporting the gateway network and signalling again lets configuration run through to
        // opening family setup in mode 1.
        join(GATEWAY, "127.0.0.5");
        connected();
        assertTrue(TestSupport.waitFor(opened(activity), 10000));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeSetActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("TYPE_MODE", 0));
        assertEquals("gw0001", home.getStringExtra("GATEWAY_SID"));
        assertTrue(activity.isFinishing());
        // Setup must end by re-enabling the home network id added in setUp.
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // The config built for the router credentials must allow the CCMP group cipher.
        assertTrue(new WifiUtil(activity).createWifiConfig("HomeNet", "secret123").allowedGroupCiphers
                .get(WifiConfiguration.GroupCipher.CCMP));
        // This advances the looper clock four seconds so delayed work runs. The sub-device
        // clearing triggered by isDeleteSubDevice then ends in the awaited toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(TestSupport.waitFor(TestSupport.toastIs("清空网关子设备成功"), 10000));
    }

    @Test
    public void lanOkRejoinsTheNetworkTheSetupStartedOn() throws Exception {
        // LAN mode passes WIFI false and no password. The network re-enabled is still the home
        // network, which CURRENTSSID named when setup started.
        ConnectActivity activity = start(false, null);
        connected();
        assertTrue(TestSupport.waitFor(opened(activity), 10000));
        assertEquals("gw0001", shadowOf(activity).getNextStartedActivity().getStringExtra("GATEWAY_SID"));
        assertEquals(homeId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void errorOrNoAnswerFromTheGatewayIsShownAsFailure() throws Exception {
        // The gateway is expected to refuse this password. That must show the failure text and
        // start nothing.
        final ConnectActivity refused = start(true, "short");
        connected();
        assertTrue(TestSupport.waitFor(failed(refused), 10000));
        assertNull(shadowOf(refused).getNextStartedActivity());

        // With the gateway stopped no reply ever comes. Failure then has to come from the activity
        // giving up on its own, hence the longer wait.
        gateway.stop();
        ConnectActivity unanswered = start(false, null);
        connected();
        assertTrue(TestSupport.waitFor(failed(unanswered), 15000));
    }

    private ConnectActivity start(boolean viaRouter, String password) {
        // WIFI chooses router mode, and password is the router's password, which is null in LAN
        // mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConnectActivity.class)
                .putExtra("WIFI", viaRouter).putExtra("password", password);
        ConnectActivity activity = Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
        screens.add(activity);
        return activity;
    }

    private void connected() {
        // This builds a connected Wi-Fi NetworkInfo and sends it in the broadcast the system uses
        // for Wi-Fi state changes, which the activity listens for.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private int configure(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps an SSID wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        // addNetwork returns the new network's id, which configure passes back.
        return wifi.addNetwork(config);
    }

    private void join(String ssid, String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static String first(ConnectActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_first)).getText().toString();
    }

    private static Callable<Boolean> opened(final ConnectActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so the test can still take it with
                // getNextStartedActivity.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        };
    }

    private static Callable<Boolean> failed(final ConnectActivity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "网关配置失败,您可以:".equals(first(activity));
            }
        };
    }
}
