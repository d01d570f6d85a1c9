/*
 * Android service that, on each start, reads the stored user code, subscribes to that user's alarm
 * topic through the shared MqttManager and installs a Handler for incoming messages. A message
 * whose JSON "userid" equals the stored code is URL-encoded and passed to
 * AlarmHelper.getAlarmWarning. onDestroy disconnects MQTT and sends a broadcast.
 */
package com.seltevex.smartdevice.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.utils.AlarmHelper;
import com.seltevex.smartdevice.utils.LogUtil;
import com.seltevex.smartdevice.utils.MqttManager;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Alarm警报服务
 */
public class AlarmService extends Service {

    private static final String NOTIFICATION_CHANNELID = "123456";
    /**
     * Static and reloaded on every onStartCommand; the handler compares incoming alarms against
     * it.
     */
    public static String userId = "";

    @SuppressLint("HandlerLeak")
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        LogUtil.e("Alarm onStartCommand");
        userId = PreferencesUtil.getString("userCode", "");

        final MqttManager mqttManager = MqttManager.getInstance(this);
        // Example: user code "u1" gives topic /alarm/u1/#, the MQTT wildcard for every subtopic
        // under it, subscribed at QoS 1.
        String topic = "/alarm/%s/#".replace("%s", userId);
        mqttManager.subscribe(topic, 1);

        // 收到mqtt警报
        mqttManager.setCallback(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    try {
                        // The payload is read from the message bundle under the key "Content".
                        String json = (String) msg.getData().get("Content");
                        Log.e("alarm==>", json);
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            // Alarms for other users are ignored even on this topic; getString
                            // throws when "userid" is missing, and the catch below absorbs it.
                            if (userId != null && userId.equals(jsonObject.getString("userid"))) {
                                AlarmHelper alarmHelper = new AlarmHelper(getApplicationContext());
                                //URLEncoder.encode处理，显示警报
                                Log.e("alarm==>", URLEncoder.encode(json, "UTF-8"));
                                // The JSON is passed URL-encoded as UTF-8 so it can travel as one
                                // URL-safe string.
                                alarmHelper.getAlarmWarning(URLEncoder.encode(json, "UTF-8"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        super.onStartCommand(intent, flags, startId);
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        LogUtil.e("Alarm onDestroy");
        MqttManager mqttManager = MqttManager.getInstance(this);
        mqttManager.disConnect();
        // Announces the stop on action com.seltevex.serviceBroadcast after the MQTT disconnect.
        sendBroadcast(new Intent("com.seltevex.serviceBroadcast"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
