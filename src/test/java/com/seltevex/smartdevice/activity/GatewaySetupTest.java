/*
 * Robolectric tests drive the gateway-setup screens against a shadowed WifiManager and
 * LocationManager, checking list contents, toasts, shared static fields and which activity each
 * screen starts next. setUp resets the statics that these activities pass data through
 * (MainApp.selectGateWaySSID, MainApp.isDeleteSubDevice, AddGateWayActivity.allWLan,
 * WifiListActivity.selectRouter) and deletes saved WifiRouter rows, because statics and the
 * database outlive a single test. It then switches GPS on and joins "HomeNet". Each test calls
 * scan before building a screen, since the lists are filled at setup, and calls scan again before
 * pressing ib_right to refresh. The row helper forces a layout so that list children exist before
 * they are read or clicked.
 */
package com.seltevex.smartdevice.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.TestSupport;
import com.seltevex.smartdevice.adapter.AdapterForWifiAndIcon;
import com.seltevex.smartdevice.entity.DbHelper;
import com.seltevex.smartdevice.entity.WifiRouter;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seltevex.smartdevice.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gateway setup screens before the gateway is configured: search, connect, link type, router,
 * router password, current Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewaySetupTest {

    /**
     * The application's WifiManager, fetched in setUp before join runs; join and scan both modify
     * this same instance through its shadow.
     */
    private WifiManager wifi;

    @Before
    public void setUp() {
        // Butter Knife's debouncer ignores clicks while this static flag is false and sets it back
        // to true with a posted task; forcing it to true here stops a flag left false by an
        // earlier test from swallowing the first click.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        MainApp.selectGateWaySSID = "";
        MainApp.isDeleteSubDevice = false;
        AddGateWayActivity.allWLan.clear();
        WifiListActivity.selectRouter = null;
        // Without saved routers, a fresh PasswordActivity starts with an empty password field,
        // which passwordShownFor relies on.
        DbHelper.getInstance().deleteAll(WifiRouter.class);
        wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        // With GPS on, screens do not divert to the location settings screen; tests that need that
        // prompt switch GPS off again.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // HomeNet is the default connected network that the connect and modify screens are
        // expected to show.
        join("HomeNet");
    }

    @Test
    public void gatewaySearchListsGatewaysAndGoesOnWithTheChosenOne() {
        // The scan holds HomeNet twice, an empty SSID, and two gateway names that differ only in
        // case. The asserts expect both gateways listed in scan order, and allWLan to keep a
        // single HomeNet with the gateways and the blank entry dropped.
        scan(ap("HomeNet", -50), ap("SmartGateway_01", -60), ap("", -60), ap("HomeNet", -70), ap("smartgateway_02", -60));
        AddGateWayActivity activity = Robolectric.buildActivity(AddGateWayActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_gateway);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("smartgateway_02", rowText(list, 1));
        assertEquals(Arrays.asList("HomeNet"), ssids(AddGateWayActivity.allWLan));

        // Next with nothing chosen must only show the choose-a-gateway toast.
        click(activity.findViewById(R.id.btn_next));
        assertEquals("请先选择网关", TestSupport.lastToast());
        // Choosing row 1 and pressing next starts AddGwTypeActivity and stores that SSID in
        // MainApp.selectGateWaySSID.
        click(row(list, 1));
        click(activity.findViewById(R.id.btn_next));
        assertEquals(AddGwTypeActivity.class.getName(), started(activity).getComponent().getClassName());
        assertEquals("smartgateway_02", MainApp.selectGateWaySSID);

        // After a refresh with no gateways the list empties, and next gives the no-gateway toast
        // even though row 1 was chosen before, so the empty-list check wins.
        scan(ap("HomeNet", -50));
        click(activity.findViewById(R.id.ib_right));
        assertEquals(0, list.getCount());
        click(activity.findViewById(R.id.btn_next));
        assertEquals("当前无网关可添加", TestSupport.lastToast());
    }

    @Test
    public void gatewaySearchWithoutGatewaysOrLocation() {
        // GPS is off, so the screen is expected to open the location settings for a result;
        // cancelling it leads to the location-off toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        scan(ap("HomeNet", -50));
        AddGateWayActivity activity = Robolectric.buildActivity(AddGateWayActivity.class).setup().get();
        Intent gps = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, gps.getAction());
        shadowOf(activity).receiveResult(gps, Activity.RESULT_CANCELED, null);
        assertEquals("定位开关未打开，无法读取WIFI信息", TestSupport.lastToast());

        // Refreshing still rereads the scan results after location was declined: a gateway that
        // appears later is then listed.
        click(activity.findViewById(R.id.btn_next));
        assertEquals("当前无网关可添加", TestSupport.lastToast());
        scan(ap("SmartGateway_01", -60));
        click(activity.findViewById(R.id.ib_right));
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_gateway)).getAdapter().getCount());
    }

    @Test
    public void connectGatewayRecordsTheGatewayJoinedInSettings() {
        // The joined SSID is expected both in the text view and in the static CURRENTSSID.
        ConnectGateWayActivity activity = Robolectric.buildActivity(ConnectGateWayActivity.class).setup().get();
        TextView current = (TextView) activity.findViewById(R.id.tw_current_connect_netgate);
        assertEquals("HomeNet", current.getText().toString());
        assertEquals("HomeNet", ConnectGateWayActivity.CURRENTSSID);

        // Picking a gateway opens the Wi-Fi settings for a result; the connection changes before
        // the result comes back, so the screen has to reread the connection info when the result
        // arrives.
        click(activity.findViewById(R.id.tw_select_netgate));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        join("SmartGateway_01");
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals("SmartGateway_01", current.getText().toString());
        assertEquals("SmartGateway_01", MainApp.selectGateWaySSID);

        // isDeleteSubDevice was reset to false in setUp; the checkbox click is expected to turn it
        // on.
        assertFalse(MainApp.isDeleteSubDevice);
        click(activity.findViewById(R.id.checkBoxDelete));
        assertTrue(MainApp.isDeleteSubDevice);
        click(activity.findViewById(R.id.btn_next));
        assertEquals(AddGwTypeActivity.class.getName(), started(activity).getComponent().getClassName());
    }

    @Test
    public void connectGatewayReadsTheHomeNetworkOnceLocationIsOn() {
        LocationManager location = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS off and the platform's placeholder SSID, nothing can be read at setup; HomeNet
        // must be picked up only when the location result returns OK.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        join("<unknown ssid>");
        ConnectGateWayActivity activity = Robolectric.buildActivity(ConnectGateWayActivity.class).setup().get();
        Intent gps = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        join("HomeNet");
        shadowOf(activity).receiveResult(gps, Activity.RESULT_OK, null);
        assertEquals("HomeNet", ConnectGateWayActivity.CURRENTSSID);
    }

    @Test
    public void linkTypeGoesViaRouterOrLan() {
        // The Wi-Fi route starts the router list and closes this screen.
        AddGwTypeActivity byWifi = Robolectric.buildActivity(AddGwTypeActivity.class).setup().get();
        click(byWifi.findViewById(R.id.add_by_wifi));
        assertEquals(WifiListActivity.class.getName(), started(byWifi).getComponent().getClassName());
        assertTrue(byWifi.isFinishing());

        AddGwTypeActivity byLan = Robolectric.buildActivity(AddGwTypeActivity.class).setup().get();
        click(byLan.findViewById(R.id.add_by_lan));
        Intent lan = started(byLan);
        assertEquals(ConnectActivity.class.getName(), lan.getComponent().getClassName());
        // The default passed here is true, so the assert shows the LAN route really puts
        // WIFI=false.
        assertFalse(lan.getBooleanExtra("WIFI", true));
    }

    @Test
    public void routerListShowsOtherNetworksWithSignalAndGoesOnWithTheChosenOne() {
        // The gateway is expected to be left out, leaving two rows in scan order. The signal level
        // picks the icon: -50 dBm gives wifi_strength_4 and -100 dBm gives wifi_strength_1.
        scan(ap("SmartGateway_01", -40), ap("HomeNet", -50), ap("Office", -100));
        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.list_wifi);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Office", rowText(list, 1));
        assertEquals(R.drawable.wifi_strength_4, icon(list, 0));
        assertEquals(R.drawable.wifi_strength_1, icon(list, 1));

        click(activity.findViewById(R.id.btn_add));
        assertEquals("请先选择需加入的网络", TestSupport.lastToast());
        // Selecting row 1 and then row 0 must clear row 1's check image, since only one router can
        // be selected at a time.
        click(row(list, 1));
        click(row(list, 0));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_left).getVisibility());
        click(activity.findViewById(R.id.btn_add));
        assertEquals(PasswordActivity.class.getName(), started(activity).getComponent().getClassName());
        // The chosen router is handed on through the static WifiListActivity.selectRouter.
        assertEquals("HomeNet", WifiListActivity.selectRouter.SSID);
        // An adapter built with null as its last argument still records a tapped row in
        // selectIndex.
        AdapterForWifiAndIcon unchecked = new AdapterForWifiAndIcon(activity, AddGateWayActivity.allWLan, null);
        click(unchecked.getView(1, null, list).findViewById(R.id.layout_all));
        assertEquals(1, unchecked.selectIndex);

        // A refresh with three non-gateway networks is expected to show all three.
        scan(ap("HomeNet", -50), ap("Office", -100), ap("Cafe", -70));
        click(activity.findViewById(R.id.ib_right));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void routerPasswordIsToldRememberedAndPassedOn() {
        // PasswordActivity reads the router from this static, so it has to be set before the
        // screen is built.
        WifiListActivity.selectRouter = ap("HomeNet", -50);
        PasswordActivity first = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals("HomeNet", ((TextView) first.findViewById(R.id.txt_wifi_name)).getText().toString());
        // An empty password must give a toast and start nothing.
        click(first.findViewById(R.id.btn_next));
        assertEquals("请先输入密码", TestSupport.lastToast());
        assertNull(shadowOf(first).getNextStartedActivity());

        EditText password = (EditText) first.findViewById(R.id.edt_password);
        password.setText("secret123");
        // The eye button toggles between plain and masked text on each press.
        click(first.findViewById(R.id.img_btn_pwd));
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(first.findViewById(R.id.img_btn_pwd));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Submitting without "remember" saves nothing: a new screen opens with an empty field.
        click(first.findViewById(R.id.btn_next));
        assertEquals("", passwordShownFor());

        // With "remember" checked, ConnectActivity gets the password, the SSID and WIFI=true, this
        // screen finishes, and the next screen comes up already filled in.
        PasswordActivity second = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.edt_password)).setText("secret123");
        click(second.findViewById(R.id.chb_remember));
        click(second.findViewById(R.id.btn_next));
        Intent next = started(second);
        assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secret123", next.getStringExtra("password"));
        assertEquals("HomeNet", next.getStringExtra("ssid"));
        assertTrue(next.getBooleanExtra("WIFI", false));
        assertTrue(second.isFinishing());
        assertEquals("secret123", passwordShownFor());

        // The state is saved while selectRouter is still set; the restored screen must show
        // HomeNet from that bundle after the static has been cleared.
        Bundle saved = new Bundle();
        Robolectric.buildActivity(PasswordActivity.class).setup().saveInstanceState(saved);
        WifiListActivity.selectRouter = null;
        PasswordActivity restored = Robolectric.buildActivity(PasswordActivity.class).setup(saved).get();
        assertEquals("HomeNet", ((TextView) restored.findViewById(R.id.txt_wifi_name)).getText().toString());
    }

    @Test
    public void modifyWifiShowsTheCurrentNetwork() {
        // Expects the HomeNet network joined in setUp.
        ModifyWifiActivity activity = Robolectric.buildActivity(ModifyWifiActivity.class).setup().get();
        assertEquals("HomeNet", ((TextView) activity.findViewById(R.id.tw_current_connect_wifi)).getText().toString());
    }

    /**
     * Builds a fresh PasswordActivity and returns what it prefills. This needs
     * WifiListActivity.selectRouter to still name the router.
     */
    private String passwordShownFor() {
        PasswordActivity again = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        return ((EditText) again.findViewById(R.id.edt_password)).getText().toString();
    }

    /**
     * Replaces the shadow's connection info with a new WifiInfo carrying only the given SSID.
     */
    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private void scan(ScanResult... results) {
        // Copies the results into a mutable ArrayList before handing them to the shadow.
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(results)));
    }

    /**
     * Every access point gets the same WPA2 capabilities; level is the signal strength in dBm that
     * picks the strength icon.
     */
    private static ScanResult ap(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = level;
        return result;
    }

    private static List<String> ssids(List<ScanResult> results) {
        List<String> names = new ArrayList<>();
        for (ScanResult result : results) {
            names.add(result.SSID);
        }
        return names;
    }

    /**
     * ListView creates child views only on layout, so it is measured and laid out in a 1000x2000
     * box first. getChildAt counts visible children, which matches adapter positions only while
     * the list starts at position 0, as it does for these short lists.
     */
    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.line_one)).getText().toString();
    }

    /**
     * Returns the resource id the row's right-hand drawable was created from, as recorded by its
     * shadow.
     */
    private static int icon(ListView list, int position) {
        ImageView image = (ImageView) row(list, position).findViewById(R.id.image_right);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Removes and returns the oldest activity start recorded on the shadow, or null if there is
     * none; each call uses up one start.
     */
    private static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
