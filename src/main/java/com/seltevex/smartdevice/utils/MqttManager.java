/*
 * Callers only queue work: subscribe, publish and disConnect each hand a task to the shared
 * worker. Before each subscribe or publish task, connect makes the client on first use and
 * connects it again whenever it is not connected. The client field is read and written only on the
 * worker thread, while the instances map is guarded by the class lock. Messages arrive on the
 * client's own thread and are passed on through whatever Handler is set at that moment.
 */
package com.seltevex.smartdevice.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.constants.Constants;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An MQTT link to the broker of the "mqttUrl" setting, one per Context handed to getInstance, each
 * with its own client, subscriptions and callback. Calls of all links run in order on one worker
 * thread, connecting first when needed; each arriving message goes to the link's callback Handler
 * with its payload under "Content" in the message data.
 */
public class MqttManager {

    /**
     * Weak keys: a link whose Context is no longer reachable drops out of the map. Removing the
     * entry does not close the client; only disConnect does that.
     */
    private static final Map<Context, MqttManager> instances = new WeakHashMap<>();
    /**
     * One thread serves every link, so tasks run in the order they were queued, and a slow connect
     * delays every task behind it.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private MqttClient client;
    private Handler callback;

    public static synchronized MqttManager getInstance(Context context) {
        MqttManager instance = instances.get(context);
        if (instance == null) {
            instance = new MqttManager();
            instances.put(context, instance);
        }
        return instance;
    }

    /**
     * The change is not queued, so it applies to the very next message that arrives. With null,
     * arriving messages are dropped.
     */
    public void setCallback(Handler handler) {
        callback = handler;
    }

    public void subscribe(String topic) {
        subscribe(topic, 0);
    }

    public void subscribe(final String topic, final int qos) {
        run(new Task() {
            @Override
            public void run(MqttClient client) throws MqttException {
                client.subscribe(topic, qos);
            }
        });
    }

    public void publish(final String topic, final String payload) {
        run(new Task() {
            @Override
            public void run(MqttClient client) throws MqttException {
                // The payload goes out as UTF-8 at QoS 0 and is not retained, so only clients
                // subscribed at that moment get it.
                client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 0, false);
            }
        });
    }

    /**
     * Closes the link and forgets it; a later getInstance gives a new one.
     */
    public void disConnect() {
        synchronized (MqttManager.class) {
            instances.values().remove(this);
        }
        // This is queued like the other tasks, so calls made before disConnect still run first. A
        // subscribe or publish queued after it connects again with a new client.
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (client == null) {
                    return;
                }
                try {
                    if (client.isConnected()) {
                        client.disconnect();
                    }
                    client.close();
                } catch (MqttException e) {
                    LogUtil.e("MQTT", e.toString());
                }
                // The client is dropped even after a logged failure, so the next task makes a
                // fresh one.
                client = null;
            }
        });
    }

    private interface Task {
        void run(MqttClient client) throws MqttException;
    }

    private void run(final Task task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // connect runs before every task. An MqttException from connecting or from the
                    // task itself is logged, and that task is lost without retry.
                    task.run(connect());
                } catch (MqttException e) {
                    LogUtil.e("MQTT", e.toString());
                }
            }
        });
    }

    private MqttClient connect() throws MqttException {
        if (client != null && client.isConnected()) {
            return client;
        }
        if (client == null) {
            // Made once per link with a random client id, and kept across reconnects so its
            // callback stays attached.
            client = new MqttClient(PreferencesUtil.getString("mqttUrl", Constants.MQTT_URL),
                    "smartdevice-" + UUID.randomUUID(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    LogUtil.e("MQTT", "connection lost: " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // Read once into a local, so a concurrent setCallback cannot swap it between
                    // the null check and the send.
                    Handler handler = callback;
                    if (handler == null) {
                        return;
                    }
                    Message msg = handler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("Content", new String(message.getPayload(), StandardCharsets.UTF_8));
                    msg.setData(data);
                    handler.sendMessage(msg);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        }
        MqttConnectOptions options = new MqttConnectOptions();
        // With a clean session the broker keeps no subscriptions, so after connect relinks a lost
        // connection, earlier subscribe calls must be made again.
        options.setCleanSession(true);
        client.connect(options);
        return client;
    }
}
