/*
 * getAlarmWarning sends the encoded alarm through a Retrofit built for the current "baseUrl"
 * setting, and BaseRetrofit delivers the Rest answer on the main thread. Only an answer that
 * carries data reaches showNotification. showNotification builds the title and text from the
 * alarm's context and subset and posts each alarm as a new notification on the high-importance
 * channel. Errors are only logged.
 */
package com.seltevex.smartdevice.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.seltevex.lwlib.utils.PreferencesUtil;
import com.seltevex.smartdevice.activity.bean.AlarmServiceBean;
import com.seltevex.smartdevice.activity.bean.Rest;
import com.seltevex.smartdevice.constants.Constants;
import com.seltevex.smartdevice.service.IalarmService;

import rx.Subscriber;

/**
 * Asks the alarm server (the "baseUrl" setting) what an alarm means and shows its answer as a
 * notification.
 */
public class AlarmHelper {

    private static final String CHANNEL_ID = "alarm";
    /**
     * Static and pre-incremented, so ids start at 1 and each alarm in the process gets its own
     * notification instead of replacing the last one.
     */
    private static int notificationId;
    private Context context;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    public void getAlarmWarning(String encodedAlarm) {
        // build with null always makes a new Retrofit, so a changed setting applies to the next
        // alarm.
        IalarmService service = RetrofitH5Manager.build(null, PreferencesUtil.getString("baseUrl", Constants.BASE_URL))
                .create(IalarmService.class);
        BaseRetrofit.observe(service.getAlarmWarning(encodedAlarm))
                .subscribe(new Subscriber<Rest<AlarmServiceBean>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("alarm", String.valueOf(e));
                    }

                    @Override
                    public void onNext(Rest<AlarmServiceBean> rest) {
                        // The code field is not checked; any answer that carries data is shown.
                        if (rest.getData() != null) {
                            showNotification(rest.getData());
                        }
                    }
                });
    }

    private void showNotification(AlarmServiceBean alarm) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O. Creating one again with the same id makes no
            // second channel, so this can run for every alarm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "alarm", NotificationManager.IMPORTANCE_HIGH));
        }
        String title = "";
        String text = "";
        if (alarm.getAlarmContext() != null) {
            title = alarm.getAlarmContext().getName();
            text = alarm.getAlarmContext().getContent();
        }
        if (alarm.getSubset() != null) {
            // A present subset prefixes the text with position and name: position Hall, name Door
            // and content Open give "Hall Door: Open".
            text = alarm.getSubset().getPOSITION() + " " + alarm.getSubset().getNAME() + ": " + text;
        }
        manager.notify(++notificationId, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
