/*
 * Robolectric tests of the camera screens: list, open, rename, delete, add by typed or scanned
 * serial, Wi-Fi quick config and LAN search. A portal server stores each user's cameras and is
 * seeded and checked over HTTP. FunSupport gets its devices from a system property of "id:name"
 * entries; the tests expect the entry marked ":new" to be the one quick config finds and LAN
 * search leaves out. The main looper is run by hand through idle and idleFor, so delays and
 * countdowns are checked at exact times, while portal replies that arrive asynchronously are
 * awaited with waitFor.
 */
package com.seltevex.smartdevice.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.models.FunDevice;
import com.seltevex.smartdevice.R;
import com.seltevex.smartdevice.activity.HeaderActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import standin.PortalServer;

import static com.seltevex.smartdevice.TestSupport.click;
import static com.seltevex.smartdevice.TestSupport.lastToast;
import static com.seltevex.smartdevice.TestSupport.toastIs;
import static com.seltevex.smartdevice.TestSupport.startPortal;
import static com.seltevex.smartdevice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera screens against the portal stand-in and the camera SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /**
     * Portal user code shared by seed and the portal.cameras checks.
     */
    private static final String USER = "u1";
    private PortalServer portal;

    @Before
    public void setUp() throws Exception {
        portal = startPortal(USER);
        // Three devices: C1 and C2 are ordinary and N1 is marked new.
        System.setProperty(FunSupport.DEVICES_PROPERTY, "C1:Cam1,C2:Cam2,N1:New1:new");
        CameraListActivity.deviceList.clear();
        // Granting these permissions up front means the screens pass their runtime permission
        // checks without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Nulls the static FunSupport instance so that getInstance cannot hand back the object,
        // with its listeners and devices, left by an earlier test.
        Field sdk = FunSupport.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    @After
    public void tearDown() {
        portal.stop();
        // System properties are JVM-wide, so they are cleared for the tests that follow.
        System.clearProperty(FunSupport.DEVICES_PROPERTY);
        System.clearProperty(CaptureActivity.CAPTURE_FILE_PROPERTY);
    }

    @Test
    public void cameraListShowsOpensRenamesDeletesAndAdds() throws Exception {
        // C1 is known to the SDK and C9 is not, so the list is expected to show C1 online and C9
        // offline.
        seed("C1", "Hall");
        seed("C9", "Garage");
        CameraListActivity a = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        final ListView list = a.findViewById(R.id.list_camera);
        // Device status arrives asynchronously, so the test waits for both rows and for row 1 to
        // have a status.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2
                && ((FunDevice) list.getAdapter().getItem(1)).devStatus != null, 5000));
        assertEquals(R.drawable.online, icon(list, 0));
        assertEquals(R.drawable.offline, icon(list, 1));

        list.performItemClick(null, 1, 1);
        assertEquals("设备离线，无法查看", lastToast());
        // Opening an online camera is delayed: nothing has started at 900 ms, and the control
        // screen starts by 1000 ms.
        list.performItemClick(null, 0, 0);
        idleFor(900);
        assertNull(shadowOf(a).getNextStartedActivity());
        idleFor(100);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraControlActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hall", open.getStringExtra("FUN_DEVICE_NAME"));
        // With the intent, the control screen shows the name, the serial and the online state;
        // without it, the status reads "device does not exist".
        CameraControlActivity control = Robolectric.buildActivity(CameraControlActivity.class, open).setup().get();
        assertEquals("Hall", text(control, R.id.title));
        assertEquals("C1", text(control, R.id.txt_device_sn));
        assertEquals("在线", text(control, R.id.txt_device_status));
        control = Robolectric.buildActivity(CameraControlActivity.class).setup().get();
        assertEquals("设备不存在", text(control, R.id.txt_device_status));

        // Entry 0 of row 0's menu opens the rename popup; OK sends the new name to the portal.
        menu(a, list, 0, 0);
        View edit = popup(a);
        ((EditText) edit.findViewById(R.id.edt_input)).setText("Study");
        edit.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(toastIs("重命名成功"), 5000));
        assertEquals("Study", portal.cameras(USER).get("C1"));

        // Entry 1 on row 1 asks for confirmation; confirming removes C9 from both the portal and
        // the list.
        menu(a, list, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(toastIs("删除成功"), 5000));
        assertEquals(Collections.singleton("C1"), portal.cameras(USER).keySet());
        assertEquals(1, list.getAdapter().getCount());

        click(a, R.id.btn_add);
        assertEquals(AddTypeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraListWithoutCamerasIsTold() throws Exception {
        Robolectric.buildActivity(CameraListActivity.class).setup();
        assertTrue(waitFor(toastIs("暂无设备，请添加"), 5000));
    }

    @Test
    public void addTypeOffersWifiSetupAndSharedSerial() {
        assertEquals(AddWifiActivity.class.getName(), chooseAddType(R.id.add_wifi_config));
        assertEquals(AddBySnActivity.class.getName(), chooseAddType(R.id.add_by_share));
    }

    @Test
    public void typedSerialIsNamedAndAddedOnceErrorsAreTold() throws Exception {
        // For a serial the SDK knows, the naming popup is prefilled with the SDK's name and cannot
        // be edited.
        AddBySnActivity a = addBySn("C1");
        View name = popup(a);
        assertEquals("Cam1", ((EditText) name.findViewById(R.id.edt_input)).getText().toString());
        assertFalse(name.findViewById(R.id.edt_input).isEnabled());
        name.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(toastIs("添加成功"), 5000));
        assertTrue(a.isFinishing());
        assertEquals("Cam1", portal.cameras(USER).get("C1"));

        // Adding the same serial again must give the already-added toast and leave the screen
        // open.
        a = addBySn("C1");
        popup(a).findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(toastIs("该设备已添加"), 5000));
        assertFalse(a.isFinishing());

        // An empty serial and an unknown serial are each expected to give their toast as soon as
        // finish is pressed.
        addBySn("");
        assertEquals("序列号不允许为空", lastToast());
        addBySn("C404");
        assertEquals("设备不存在或离线", lastToast());
    }

    @Test
    public void scannedSerialIsAddedUnreadableCodeIsTold() throws Exception {
        AddBySnActivity a = Robolectric.buildActivity(AddBySnActivity.class).setup().get();
        // A null code produces an all-white image, which the scanner cannot decode.
        scan(a, null);
        assertEquals("解析二维码失败", lastToast());
        scan(a, "C2");
        assertEquals("C2", text(a, R.id.gate_sn));
        click(a, R.id.btn_finish);
        popup(a).findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(toastIs("添加成功"), 5000));
        assertEquals("Cam2", portal.cameras(USER).get("C2"));
    }

    @Test
    public void wifiQuickConfigCountsDownFindsNamesAndAddsCamera() throws Exception {
        // The joined network is WPA2, so a password is required.
        joinWifi("home", "[WPA2-PSK-CCMP][ESS]");
        AddWifiActivity a = Robolectric.buildActivity(AddWifiActivity.class).setup().get();
        EditText pwd = a.findViewById(R.id.wifi_password);
        assertEquals("home", text(a, R.id.wifi_name));
        // Configuring with an empty password must show the set-Wi-Fi error string.
        click(a, R.id.btn_config);
        assertEquals(a.getString(R.string.device_opt_set_wifi_info_error), lastToast());

        pwd.setText("pw123");
        click(a, R.id.img_btn_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(a, R.id.img_btn_pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The countdown starts at 40 s. After 2 s it may show 38 or 37, depending on whether the
        // tick exactly at the boundary has run yet.
        click(a, R.id.btn_config);
        assertEquals("正在，请继续等待40s", loadText());
        idleFor(2000);
        assertTrue(loadText().matches("正在，请继续等待3[78]s"));
        // At 3 s the new camera N1 has been found, and its naming popup is prefilled with New1.
        idleFor(1000);
        View name = popup(a);
        assertEquals("New1", ((EditText) name.findViewById(R.id.edt_input)).getText().toString());
        name.findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(toastIs("添加成功"), 5000));
        assertEquals("New1", portal.cameras(USER).get("N1"));

        // The password entered for this SSID is remembered and prefilled on the next visit.
        a = Robolectric.buildActivity(AddWifiActivity.class).setup().get();
        assertEquals("pw123", text(a, R.id.wifi_password));
    }

    @Test
    public void wifiQuickConfigWithoutNewCameraTimesOut() throws Exception {
        // Only an ordinary device is left, so quick config finds nothing new.
        System.setProperty(FunSupport.DEVICES_PROPERTY, "C1:Cam1");
        // An open network with no password still lets config start.
        joinWifi("cafe", "[ESS]");
        AddWifiActivity a = Robolectric.buildActivity(AddWifiActivity.class).setup().get();
        click(a, R.id.btn_config);
        // The screen stays open up to 39 s; at 40 s it shows the failure toast and closes, and the
        // portal has no cameras.
        idleFor(39000);
        assertFalse(a.isFinishing());
        idleFor(1000);
        assertEquals("添加失败，请重试", lastToast());
        assertTrue(a.isFinishing());
        assertTrue(portal.cameras(USER).isEmpty());
    }

    @Test
    public void lanSearchListsRefreshesAndAddsConfirmedCamera() throws Exception {
        SearchCameraActivity a = Robolectric.buildActivity(SearchCameraActivity.class).setup().get();
        // Runs the posted LAN search; N1 is expected to be left out, giving 2 rows.
        idle();
        ListView list = a.findViewById(R.id.list_camera);
        assertEquals(2, list.getAdapter().getCount());
        // Changing the property before a refresh lets the new search return C3 as the third row.
        System.setProperty(FunSupport.DEVICES_PROPERTY, "C1:Cam1,C2:Cam2,C3:Cam3");
        click(a, R.id.ib_right);
        idle();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Cam3", ((FunDevice) list.getAdapter().getItem(2)).getDevName());

        final int[] adds = {0};
        // Counts SDK add callbacks on the current FunSupport instance; the other callbacks are not
        // needed here.
        FunSupport.getInstance().registerOnFunDeviceListener(new OnFunDeviceListener() {
            public void onDeviceAddedSuccess() {
                adds[0]++;
            }

            public void onDeviceListChanged() {}
            public void onDeviceStatusChanged(FunDevice funDevice) {}
            public void onDeviceAddedFailed(Integer errorId) {}
            public void onDeviceRemovedSuccess() {}
            public void onDeviceRemovedFailed(Integer errorId) {}
            public void onAPDeviceListChanged() {}
            public void onLanDeviceListChanged() {}
        });
        // Picking C3, confirming and accepting the name must store only C3 on the portal and fire
        // onDeviceAddedSuccess exactly once.
        list.performItemClick(null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup(a).findViewById(R.id.btn_ok).performClick();
        assertTrue(waitFor(toastIs("添加成功"), 5000));
        assertEquals(Collections.singletonMap("C3", "Cam3"), portal.cameras(USER));
        assertEquals(1, adds[0]);
    }

    /**
     * Adds a camera straight to the portal. setDoOutput makes HttpURLConnection send a POST; the
     * form values are not URL-encoded, so ids and names must be plain.
     */
    private void seed(String id, String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + portal.getPort() + "/addXmDevice.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("userCode=" + USER + "&id=" + id + "&nickName=" + name).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper clock forward by ms and runs the tasks that fall due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(ListView list, int position) {
        // Builds the row straight from the adapter, so no layout is needed, and returns the status
        // drawable's source resource id.
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(R.id.image_top)).getDrawable()).getCreatedFromResId();
    }

    /** Long-presses a camera and picks an entry of its management popup. */
    private static void menu(CameraListActivity a, ListView list, int position, int entry) {
        // Calls the long-click listener directly, then requires the management popup to be
        // focusable before choosing an entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        WindowManager.LayoutParams shown = (WindowManager.LayoutParams) a.window.getContentView().getRootView().getLayoutParams();
        assertEquals(0, shown.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ((ListView) a.window.getContentView().findViewById(R.id.list_popup)).performItemClick(null, entry, entry);
    }

    /** Shows the posted edit popup of HeaderActivity and returns its content. */
    private static View popup(HeaderActivity a) {
        // The popup is shown through a posted task, so the looper has to run before it can be
        // seen.
        idle();
        assertTrue(a.window.isShowing());
        return a.window.getContentView();
    }

    private static String loadText() {
        // Reads the progress text shown in the most recently created dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_info)).getText().toString();
    }

    private static String chooseAddType(int choice) {
        // Each choice must close the add-type screen and start the returned activity.
        AddTypeActivity a = Robolectric.buildActivity(AddTypeActivity.class).setup().get();
        click(a, choice);
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static AddBySnActivity addBySn(String sn) {
        AddBySnActivity a = Robolectric.buildActivity(AddBySnActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.gate_sn)).setText(sn);
        click(a, R.id.btn_finish);
        return a;
    }

    /** Lets the scanner see a picture holding code (none when null) and hands its result back. */
    private static void scan(AddBySnActivity a, String code) throws Exception {
        // Encodes the code as a 200x200 QR matrix, or null for no code.
        BitMatrix m = code == null ? null : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Dark modules become black pixels and everything else is white, so a null matrix gives an
        // all-white picture.
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                image.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
        // The PNG path reaches CaptureActivity through a system property; the file is removed when
        // the JVM exits.
        File file = File.createTempFile("capture", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty(CaptureActivity.CAPTURE_FILE_PROPERTY, file.getPath());
        click(a, R.id.btn_scan_sn);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // The capture screen is only created, not resumed; its result code and intent are passed
        // back to the waiting activity.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started).create().get();
        shadowOf(a).receiveResult(started, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static void joinWifi(String ssid, String capabilities) {
        // Sets the connection, a single scan result carrying the given capabilities, empty DHCP
        // info and GPS on, so the quick-config screen can read the network name and its security.
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        network.capabilities = capabilities;
        shadowOf(wifi).setScanResults(Collections.singletonList(network));
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }
}
