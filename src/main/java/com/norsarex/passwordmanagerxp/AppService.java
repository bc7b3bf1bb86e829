/*
 * Keeps an ongoing foreground notification with an indeterminate progress bar, driven by intents
 * sent from the static helpers. onStartCommand reads the "cmd" extra. For the notification command
 * it shows or replaces the notification when "msg" is non-empty and removes it otherwise.
 * hideNotification sends the command without a message, and start sends no command at all, so it
 * only starts the service.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import pas.pwdmgrapp;

//
// This service shows an ongoing foreground notification while a
// background job is in progress.
//

public class AppService extends Service {
    /**
     * Sent in the "cmd" extra; a missing extra reads as 0, which matches no command.
     */
    final static int cmdNotification = 1;
    pwdmgrapp.TPwdMgrApp app;

    public AppService() {
        app = g.app;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            int cmd = intent.getIntExtra("cmd", 0);
            if(cmd == cmdNotification) {
                String msg = intent.getStringExtra("msg");
                if(msg == null || msg.isEmpty()) doHideNotification(); else doShowNotification(msg);
            }
        }
        // With START_NOT_STICKY the system does not restart the service after killing it unless
        // start intents are still pending.
        return Service.START_NOT_STICKY;
    }

    private void doShowNotification(String msg) {
        // Tapping the notification reopens the class of the current activity, and SINGLE_TOP
        // reuses that activity when it is already on top instead of stacking a copy.
        Intent notificationIntent = new Intent(this, g.curActivity.getClass());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int pifl;
        // FLAG_IMMUTABLE exists only from API 23, and UPDATE_CURRENT lets a repeated show replace
        // the extras of the existing pending intent with request code 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) pifl = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        else pifl = PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, pifl);

        Resources res = getResources();
        Notification notification;
        Bitmap icon;
        icon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        // Before Android O there are no notification channels, so the compat builder is made
        // without one; from O on, the platform builder needs the channel id.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setLargeIcon(icon)
                    .setContentTitle(g.app.Name())
                    .setSmallIcon(R.drawable.sync)
                    .setOngoing(true)
                    .setContentText(msg)
                    .setProgress(100, 0, true)
                    .setContentIntent(pendingIntent);
            notification = builder.build();
        }
        else {
            Notification.Builder builder;
            builder = new Notification.Builder(this, g.getNotificationChannel());
            builder.setLargeIcon(icon)
                    .setContentTitle(g.app.Name())
                    .setSmallIcon(R.drawable.sync)
                    .setOngoing(true)
                    .setContentText(msg)
                    .setProgress(100, 0, true)
                    .setContentIntent(pendingIntent);
            notification = builder.build();
        }
        // The fixed id makes each new message replace the same notification.
        startForeground(g.NOTIFICATION_CLOUD_AUTH, notification);
    }

    private void doHideNotification() {
        // Passing true also removes the notification, not only the foreground state.
        stopForeground(true);
    }

    public static void showNotification(String msg) {
        Intent intent = new Intent(g.appContext, AppService.class);
        intent.putExtra("cmd", cmdNotification);
        intent.putExtra("msg", msg);
        // A service started with startForegroundService must call startForeground promptly, which
        // the show branch does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            g.appContext.startForegroundService(intent);
        else {
            g.appContext.startService(intent);
        }
    }

    public static void hideNotification() {
        Intent intent = new Intent(g.appContext, AppService.class);
        intent.putExtra("cmd", cmdNotification);
        // No "msg" extra is set, so getStringExtra returns null and onStartCommand takes the hide
        // branch.
        g.appContext.startService(intent);
    }

    public static void start() {
        Intent intent = new Intent(g.appContext, AppService.class);
        g.appContext.startService(intent);
    }
}
