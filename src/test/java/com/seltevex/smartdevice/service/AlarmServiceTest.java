/*
 * Runs AlarmService against a real MQTT broker at TestSupport.BROKER and a portal server started
 * for a fresh user, publishes alarm JSON on that user's /alarm topics and checks the notifications
 * that result. A nanoTime suffix gives each run its own user, topics and client id. All alarms are
 * published retained, so they are delivered whenever the service subscribes. tearDown clears them
 * with empty retained payloads, which MQTT treats as deleting the retained message, so no later
 * run receives them.
 */
package com.seltevex.smartdevice.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.seltevex.smartdevice.activity.GatewayListActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

import standin.PortalServer;

import static com.seltevex.smartdevice.TestSupport.BROKER;
import static com.seltevex.smartdevice.TestSupport.startPortal;
import static com.seltevex.smartdevice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AlarmService turns this user's MQTT alarms into notifications from the portal's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private PortalServer portal;
    private MqttClient client;
    private String user;

    @Before
    public void setUp() throws Exception {
        // The suffix keeps topics and the client id apart from other runs on the same broker.
        user = "alarm" + System.nanoTime();
        portal = startPortal(user);
        // MemoryPersistence keeps the client's in-flight state in memory, so nothing is written to
        // disk.
        client = new MqttClient(BROKER, "test-" + user, new MemoryPersistence());
        client.connect();
    }

    @After
    public void tearDown() throws Exception {
        // An empty retained payload removes the retained alarm on that topic.
        client.publish("/alarm/" + user + "/other", new byte[0], 1, true);
        client.publish("/alarm/" + user + "/mine", new byte[0], 1, true);
        client.disconnect();
        client.close();
        portal.stop();
    }

    @Test
    public void alarmOfThisUserBecomesNotificationAndStopBroadcasts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand is called with flags 0 and start id 1.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        // Retained, so they reach the service whether or not its subscription is already made.
        publish("other", "someone-else", "误报");
        publish("mine", user, "烟雾报警");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits up to 10 s, because delivery goes through the broker and the portal.
        assertTrue(waitFor(() -> notifications.size() > 0, 10000));
        // This condition is always false, so the call only waits a second, which gives a stray
        // notification for the other user's alarm time to show up before the count is checked.
        waitFor(() -> false, 1000);
        // Both topics sit under this user's prefix, so the single notification shows that
        // filtering is by the userid inside the payload, not by topic.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        // Title is the alarm name; text is "position device: content", here 厨房, 烟感 and 检测到烟雾
        // giving "厨房 烟感: 检测到烟雾".
        assertEquals("烟雾报警", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("厨房 烟感: 检测到烟雾", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The family list disconnects its own link when left; the alarm link stays.
        Robolectric.buildActivity(GatewayListActivity.class).setup().pause();
        // The alarm link must still deliver after GatewayListActivity is paused, making a second
        // notification.
        publish("mine", user, "燃气报警");
        assertTrue(waitFor(() -> notifications.size() == 2, 10000));

        service.destroy();
        // Destroying the service is expected to send this broadcast as the first one the app
        // records.
        assertEquals("com.seltevex.serviceBroadcast", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    /**
     * Builds the JSON by string concatenation without escaping, so userid and name must not
     * contain quotes. Content, device and position are fixed, and the message goes out retained at
     * QoS 1 under this user's topic prefix.
     */
    private void publish(String sub, String userid, String name) throws Exception {
        String alarm = "{\"userid\":\"" + userid + "\",\"name\":\"" + name
                + "\",\"content\":\"检测到烟雾\",\"device\":\"烟感\",\"position\":\"厨房\"}";
        client.publish("/alarm/" + user + "/" + sub, alarm.getBytes(StandardCharsets.UTF_8), 1, true);
    }
}
