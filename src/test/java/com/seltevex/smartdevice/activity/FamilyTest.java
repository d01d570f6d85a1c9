/*
 * Exercises the family list and family setup screens end to end. Families are seeded by posting
 * forms straight to the local PortalServer, screens are built with Robolectric, and checks read
 * list rows, check marks and toasts after draining the main looper. The delete flow also runs a
 * GatewayServer and an MQTT probe on the user's topic, so the gateway's message after the delete
 * can be seen. Each test signs in a fresh user, and the tall h1000dp screen gives every list row a
 * child view, which row, rows and checks index by position.
 */
package com.seltevex.smartdevice.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seltevex.smartdevice.R;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GatewayServer;
import standin.PortalServer;

import static com.seltevex.smartdevice.TestSupport.BROKER;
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
 * The family list (GatewayListActivity) and family setup (HomeSetActivity) against the portal and
 * gateway stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FamilyTest {

    /**
     * This is the timeout in milliseconds for waiting on replies from real servers and the broker.
     */
    private static final long WAIT = 10000;
    private PortalServer portal;
    private String user;

    @Before
    public void setUp() throws Exception {
        // A unique user per test keeps portal data and MQTT topics apart from other tests and
        // earlier runs on the same broker.
        user = "fam" + System.nanoTime();
        portal = startPortal(user);
        // Static screen state is reset, so no refresh is pending and no family is selected.
        GatewayListActivity.modify = false;
        GatewayListActivity.gatewayMap = null;
        HtmlLoadActivity.reload = false;
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void gatewayListOpensSelectsAndDeletes() throws Exception {
        ActivityController<GatewayListActivity> controller = Robolectric.buildActivity(GatewayListActivity.class);
        GatewayListActivity a = controller.setup().get();
        // A user with no families gets this toast when the list first loads.
        assertTrue(waitFor(toastIs("该用户未添加家庭"), WAIT));

        addFamily("家A", "gwA", "客厅");
        addFamily("家B", "gwB", "卧室");
        // Setting modify before the pause and resume makes the list reload on resume, which picks
        // up the two families just posted.
        GatewayListActivity.modify = true;
        controller.pause().resume();
        ListView list = a.findViewById(R.id.list_gateway);
        assertTrue(waitFor(() -> rows(list).equals(Arrays.asList("家A", "家B")), WAIT));

        // A tap outside selection mode opens family setup in mode 2 and stores the tapped family
        // in gatewayMap.
        list.performItemClick(row(list, 0), 0, 0);
        assertStarted(a, 2);
        assertEquals("家A", GatewayListActivity.gatewayMap.get("name"));

        View bar = a.findViewById(R.id.layout_button);
        // A long press enters selection mode: the button bar shows and the pressed row is checked.
        row(list, 0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(Arrays.asList(true, false), checks(list));
        click(a, R.id.btn_cancel);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(Arrays.asList(false, false), checks(list));

        // The tap that comes right after the long press leaves the selection unchanged. After a
        // one-second pause, a tap moves the single check to row 1.
        row(list, 0).performLongClick();
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Arrays.asList(true, false), checks(list));
        Thread.sleep(1000);
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Arrays.asList(false, true), checks(list));
        // This tap in selection mode moves the check to row 0, the family deleted below, and opens
        // nothing.
        list.performItemClick(row(list, 0), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The gateway is started under gwA, the sid of the family being deleted.
        GatewayServer gateway = new GatewayServer("gwA", BROKER, 0);
        gateway.start();
        List<String> replies = new CopyOnWriteArrayList<>();
        // The probe subscribes to /up/<user>/gwA to catch what the gateway publishes when the
        // delete happens.
        MqttClient probe = new MqttClient(BROKER, "probe-" + user, new MemoryPersistence());
        probe.connect();
        probe.subscribe("/up/" + user + "/gwA", (topic, m) -> replies.add(new String(m.getPayload())));
        try {
            click(a, R.id.btn_delete);
            assertTrue(waitFor(toastIs("删除网关成功"), WAIT));
            assertTrue(waitFor(() -> !replies.isEmpty(), WAIT));
        } finally {
            probe.disconnect();
            probe.close();
            gateway.stop();
        }
        // The first message the gateway published must contain rsp.
        assertTrue(replies.get(0).contains("rsp"));
        assertEquals(Arrays.asList("家B"), rows(list));
        assertEquals(View.GONE, bar.getVisibility());
        // The family must be gone from the portal itself, not only from the list.
        assertEquals(1, portal.families(user).size());
        assertEquals("家B", portal.families(user).get(0).name);
        assertEquals(Arrays.asList(false), checks(list));
    }

    @Test
    public void newFamilyIsBuiltLocallyAndSentWithAllRooms() throws Exception {
        // Mode 1 with a gateway sid builds a new family, keeping its rooms on the screen until
        // finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSetActivity.class)
                .putExtra("TYPE_MODE", 1).putExtra("GATEWAY_SID", "gw9");
        HomeSetActivity a = Robolectric.buildActivity(HomeSetActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_room);
        EditText room = a.findViewById(R.id.edt_room_name);
        View finish = a.findViewById(R.id.btn_finish);
        // Finish becomes clickable only once the family name has text.
        assertFalse(finish.isClickable());
        ((EditText) a.findViewById(R.id.gate_name)).setText("我的家");
        assertTrue(finish.isClickable());
        click(a, R.id.btn_finish);
        assertEquals("请至少添加一个房间", lastToast());

        // Confirming the add-room panel with an empty name is refused with a toast.
        click(a, R.id.btn_add_room);
        click(a, R.id.btn_add_ok);
        assertEquals("请输入房间名称", lastToast());
        ViewGroup tags = a.findViewById(R.id.text_flowlayout);
        // The panel offers eight preset tags, and tapping one copies its text into the room name
        // field.
        assertEquals(8, tags.getChildCount());
        tags.getChildAt(1).performClick();
        assertEquals("主卧", room.getText().toString());
        click(a, R.id.btn_add_ok);
        addRoom(a, room, "书房");
        addRoom(a, room, "阳台");
        assertEquals(Arrays.asList("主卧", "书房", "阳台"), rows(list));

        // ib_right switches the rows to edit mode, which exposes their edit and delete icons.
        click(a, R.id.ib_right);
        // Editing row 1 loads its name into the field, and confirming replaces that row in place
        // instead of appending.
        row(list, 1).findViewById(R.id.image_edit).performClick();
        assertEquals("书房", room.getText().toString());
        addRoom(a, room, "儿童房");
        // Starting an edit and cancelling changes nothing. Reopening the add panel then appends a
        // new room at the end.
        row(list, 0).findViewById(R.id.image_edit).performClick();
        click(a, R.id.btn_add_cancel);
        click(a, R.id.btn_add_room);
        addRoom(a, room, "客厅");
        // Deleting row 2 removes the third preset-free room. The expected list shows that
        // additions go last and edits keep their position.
        row(list, 2).findViewById(R.id.image_delete).performClick();
        assertEquals(Arrays.asList("主卧", "儿童房", "客厅"), rows(list));

        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network, finish only shows the offline toast.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        cm.setActiveNetworkInfo(null);
        click(a, R.id.btn_finish);
        assertEquals("当前无网络连接，请连接网络后再试", lastToast());
        // The reset ensures the next assertion sees a newly shown toast, not the earlier one with
        // the same text.
        ShadowToast.reset();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connected Wi-Fi entry that is not the active network still counts as offline, so only
        // the active network matters.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        click(a, R.id.btn_finish);
        assertEquals("当前无网络连接，请连接网络后再试", lastToast());
        assertTrue(portal.families(user).isEmpty());

        cm.setActiveNetworkInfo(wifi);
        click(a, R.id.btn_finish);
        // With an active network, finish sends the family and all its rooms, then opens
        // HtmlLoadActivity with reload set.
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, WAIT));
        assertEquals(HtmlLoadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(HtmlLoadActivity.reload);
        PortalServer.Family family = portal.families(user).get(0);
        assertEquals("我的家", family.name);
        assertEquals("gw9", family.sid);
        List<String> sent = names(family);
        // The names are sorted, so the order in which rooms reach the portal is not checked.
        Collections.sort(sent);
        assertEquals(Arrays.asList("主卧", "儿童房", "客厅"), sent);
    }

    @Test
    public void existingFamilyIsEditedOnTheServer() throws Exception {
        // A family with two rooms on gw5 is seeded, and gatewayMap is filled with the id, name and
        // sid that a row tap would store for mode 2.
        addFamily("老家", "gw5", "客厅", "卧室");
        PortalServer.Family family = portal.families(user).get(0);
        Map<String, Object> row = new HashMap<>();
        row.put("id", family.id);
        row.put("name", family.name);
        row.put("sid", family.sid);
        GatewayListActivity.gatewayMap = row;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSetActivity.class).putExtra("TYPE_MODE", 2);
        HomeSetActivity a = Robolectric.buildActivity(HomeSetActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.list_room);
        EditText name = a.findViewById(R.id.gate_name);
        EditText room = a.findViewById(R.id.edt_room_name);
        assertEquals("老家", name.getText().toString());
        // The rooms are fetched from the portal, so the test waits for them to appear.
        assertTrue(waitFor(() -> rows(list).equals(Arrays.asList("客厅", "卧室")), WAIT));

        // For an existing family, each room add, rename and delete is sent to the portal at once,
        // and each is confirmed by its own toast.
        click(a, R.id.btn_add_room);
        addRoom(a, room, "厨房");
        assertTrue(waitFor(toastIs("添加房间成功"), WAIT));
        assertEquals(Arrays.asList("客厅", "卧室", "厨房"), rows(list));

        click(a, R.id.ib_right);
        row(list, 0).findViewById(R.id.image_edit).performClick();
        addRoom(a, room, "大客厅");
        assertTrue(waitFor(toastIs("修改房间成功"), WAIT));
        row(list, 1).findViewById(R.id.image_delete).performClick();
        assertTrue(waitFor(toastIs("删除房间成功"), WAIT));
        assertEquals(Arrays.asList("大客厅", "厨房"), rows(list));
        // The portal's room list matches the screen, which shows every change reached it in order.
        assertEquals(Arrays.asList("大客厅", "厨房"), names(family));

        name.setText("新家");
        // Here finish renames the family on the portal, closes the screen and sets modify, so the
        // list reloads on its next resume.
        click(a, R.id.btn_finish);
        assertTrue(waitFor(toastIs("设置成功"), WAIT));
        assertEquals("新家", family.name);
        assertTrue(a.isFinishing());
        assertTrue(GatewayListActivity.modify);
    }

    private void addFamily(String name, String sid, String... rooms) throws Exception {
        // These are the form fields addFamilyInfo.do reads, with roomName repeated once per room
        // and values URL-encoded as UTF-8.
        StringBuilder form = new StringBuilder("userCode=" + user + "&gatewayId=" + sid + "&familyName=" + enc(name));
        for (String room : rooms) {
            form.append("&roomName=").append(enc(room));
        }
        // The form is posted straight to the portal over HTTP, without going through the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + portal.getPort()
                + "/h5/tp/sync/addFamilyInfo.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the answer.
        assertEquals(200, c.getResponseCode());
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static List<String> names(PortalServer.Family family) {
        List<String> names = new ArrayList<>();
        for (PortalServer.Room r : family.rooms) {
            names.add(r.name);
        }
        return names;
    }

    private static void addRoom(HomeSetActivity a, EditText room, String name) {
        room.setText(name);
        click(a, R.id.btn_add_ok);
    }

    private static void assertStarted(Activity a, int mode) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeSetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mode, next.getIntExtra("TYPE_MODE", 0));
    }

    /**
     * The looper is drained first, so pending adapter changes are laid out before the child is
     * read. i indexes the laid-out rows.
     */
    private static View row(ListView list, int i) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(i);
    }

    private static List<String> rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // line_one holds each row's name.
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.line_one)).getText().toString());
        }
        return texts;
    }

    private static List<Boolean> checks(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as checked when its image_check view is visible.
            checks.add(list.getChildAt(i).findViewById(R.id.image_check).getVisibility() == View.VISIBLE);
        }
        return checks;
    }
}
