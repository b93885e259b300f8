/*
 * Runs a foreground service that shows a persistent notification while the app needs to stay
 * alive. The bridge modules call the static start and stop methods. start launches the service
 * only if it is not already running. onCreate stores the live service in the static instance
 * field, and stop later uses that field to tear the service down, so stop does nothing until
 * onCreate has run. Both start and stop act only on Android P and later.
 */
package com.elsavel.quanquan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.List;

import javax.annotation.Nullable;

public class KeepAppLifeService extends Service {
    /**
     * This is the id passed to startForeground; Android rejects an id of 0 there.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * This field is static so that stop() can reach the running service without binding to it. It
     * is null before onCreate and after stop.
     */
    private static KeepAppLifeService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is stored first so stop() can find it. startForeground must follow, because
        // a service started with startForegroundService has to call it soon after creation.
        instance = this;
        //创建通知保持app不被杀死
        startForeground(NOTIFICATION_ID, createForegroundNotification());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh Binder with no methods, so bound clients get nothing to call.
        return new Binder();
    }

    public static void start(Context context) {
        // The running check matches the fully qualified class name, so a second start while the
        // service is up is a no-op.
        if (!isServiceRunning(context, KeepAppLifeService.class.getName())) {
            Intent intent = new Intent(context, KeepAppLifeService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Below P this method does nothing at all, and no service is started.
                context.startForegroundService(intent);
            }
        }
    }

    public static void stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (instance != null) {
                // stopForeground(true) also removes the notification before stopSelf ends the
                // service.
                instance.stopForeground(true);
                instance.stopSelf();
                // Clearing the field makes repeated stop calls no-ops until a new onCreate assigns
                // it again.
                instance = null;
            }
        }
    }


    /**
     * 此方法是保证app不被杀死常驻后台
     */
    private Notification createForegroundNotification() {
        // The builder below reuses the same id, so the notification lands in this channel on O and
        // later; below O the channel id is ignored.
        String NOTIFICATION_CHANNEL_ID = "notification_channel_id_01";
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "TRTC Foreground Service Notification", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("Channel description");
            // The values alternate off and on durations in milliseconds: a 0 ms wait, 1000 ms
            // buzz, 500 ms pause, then a 1000 ms buzz.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText("在房间中");
        notificationBuilder.setWhen(System.currentTimeMillis());
        return notificationBuilder.build();
    }

    /**
     * Returns false for a null or empty service list. Otherwise it scans up to Integer.MAX_VALUE
     * entries, which in practice means all reported services, and returns true on the first exact
     * class-name match.
     */
    public static boolean isServiceRunning(Context context, final String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if (className.equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
