/*
 * Part of the HBRecorder replacement (see HBRecorder): the foreground service of type mediaProjection
 * that Android requires while the screen is captured. It shows the recorder's notification and then
 * hands the consent result back to HBRecorder.record().
 */
package com.hbisoft.hbrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Unlike HBRecorder's own service, which creates the MediaProjection and runs MediaRecorder
 * itself, this one only takes the pending recorder once, goes foreground and hands the consent
 * result back to that recorder.
 */
public class ScreenRecordService extends Service {
    private static final String CHANNEL = "HBRecorder";
    private static HBRecorder pending;

    static void start(Context context, HBRecorder recorder, Intent data, int resultCode) {
        pending = recorder;
        Intent intent = new Intent(context, ScreenRecordService.class)
                .putExtra("data", data)
                .putExtra("resultCode", resultCode);
        context.startForegroundService(intent);
    }

    static void stop(Context context) {
        context.stopService(new Intent(context, ScreenRecordService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HBRecorder recorder = pending;
        pending = null;
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setSmallIcon(recorder != null ? recorder.notificationSmallIcon : android.R.drawable.presence_video_online)
                .setContentTitle(recorder != null ? recorder.notificationTitle : null)
                .setContentText(recorder != null ? recorder.notificationDescription : null)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
        if (recorder != null) {
            recorder.record(intent.getParcelableExtra("data"), intent.getIntExtra("resultCode", 0));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
