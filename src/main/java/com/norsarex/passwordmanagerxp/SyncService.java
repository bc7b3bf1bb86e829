/*
 * Runs the web sync as a started service and mirrors its progress in a notification.
 * onStartCommand resets cancelSync, posts a first notification at 0 and calls wsync.Sync(true).
 * SyncProgress events then reach doProgress, which rebuilds the notification each time. A negative
 * progress ends the service through doneSync, and only the wsError status leaves an error
 * notification behind. Removing the app's task stops the service and cancels the sync in the
 * background.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.squareup.otto.Subscribe;

import pas.pwdbase;
import pas.pwdbasewebsync;

public class SyncService extends Service {
	
	/**
	 * SyncProgressActivity sets this to true on back press, and onStartCommand clears it.
	 */
	public static boolean cancelSync;
	
	private NotificationManager nManager;
	/**
	 * Set by doneSync. After that, doProgress posts with nManager.notify instead of
	 * startForeground.
	 */
	private boolean mStopped;
    private pwdbasewebsync.TPwdBaseWebSync wsync;

    /**
     * The class is static so it holds no reference to the service. The cancel calls run off the
     * main thread.
     */
    private static class _CancelTask extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... params) {
            g.cancleUiTasks();
            g.app.getWebSync().Cancel();
            return null;
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// The manager must exist before any doProgress or doneSync call, because both use it.
		nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
		// Otto delivers events to onSyncProgress only while this service is registered. Both
		// doneSync and the early exit in onStartCommand unregister it.
		g.bus.register(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // With no app object there is nothing to sync, so the service stops at once.
        // START_NOT_STICKY keeps the system from restarting it.
        if(g.app == null) {
            g.bus.unregister(this);
            stopSelf();
            return START_NOT_STICKY;
        }
		cancelSync = false;
        wsync = g.app.getWebSync();
		// Progress 0 gives an indeterminate bar. This call also puts the service in the foreground
		// before the sync begins.
		doProgress(null, "", 0);
        wsync.Sync(true);
		return START_NOT_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		if (g.debug) System.out.println("Task removed."); 
		// doneSync runs first, so the notification is gone and no further events arrive while the
		// cancel runs.
		doneSync();
		// Will not wait until the cancel task finishes.
		new _CancelTask().execute((Void) null);
		super.onTaskRemoved(rootIntent);
	}
	
	@Subscribe
	public void onSyncProgress(Events.SyncProgress event){
		doProgress(event.database, event.status, event.progress);
	}

	/**
	 * This is static, so it can be called without a running service instance. It clears the same
	 * id that doProgress posts.
	 */
	public static void removeNotification() {
        NotificationManager nManager;
        nManager = (NotificationManager)g.appContext.getSystemService(NOTIFICATION_SERVICE);
        nManager.cancel(g.NOTIFICATION_SYNC);
    }
	
	private void doneSync(){
        g.bus.unregister(this);
        nManager.cancel(g.NOTIFICATION_SYNC);
		stopSelf();
		mStopped = true;
    }
	
	private void doProgress(pwdbase.TPwdBase database, String msg, int progress) {
		Intent notificationIntent = new Intent(this, SyncMessageActivity.class);
		int iconRes = R.drawable.sync;

        if(database != null){
			notificationIntent.putExtra("db", database.getName());
		}
		
		// The sync has ended.
		if(progress < 0) {
			// For any status other than wsError, the notification is just removed and nothing else
			// is posted.
			if(!wsync.getStatus().equals(pwdbasewebsync.TWebSyncStatus.wsError)) {
				doneSync();
				return;
			}

			// For an error, the notification text becomes the generic error string, and the
			// detailed status travels in the "msg" extra. doneSync runs before the build, which
			// makes mStopped true, so the notice is sent with notify and outlasts the service.
			msg = g.T(R.string.cloud_sync_error);
			notificationIntent.putExtra("msg", wsync.getStatusMsg());
			doneSync();
			iconRes = R.drawable.sync_alert;
		}
		
		// FLAG_IMMUTABLE is added on API 23 and later. UPDATE_CURRENT with request code 0 lets
		// each post replace the extras of the existing pending intent.
		int MyFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
		PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, MyFlags);
		Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		Notification notification = null;

		// API 26 and later need a notification channel, while older versions use the compat
		// builder without one.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Notification.Builder builderO = new Notification.Builder(this, g.getNotificationChannel());
			builderO.setLargeIcon(icon)
					.setContentTitle(g.app.Name())
					.setSmallIcon(iconRes)
					.setContentText(msg)
					.setStyle(new Notification.BigTextStyle().bigText(msg))
					.setContentIntent(intent);

			if (progress >= 0) {
				// Only running progress gets an ongoing bar out of 100. A progress of 0 shows it
				// indeterminate, and 35 fills 35%. The error notice has no bar and can be
				// dismissed.
				builderO.setOngoing(true).setProgress(100, progress, progress == 0);
			}

			notification = builderO.build();
		}
		else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setLargeIcon(icon)
					.setContentTitle(g.app.Name())
					.setSmallIcon(iconRes)
					.setContentText(msg)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentIntent(intent);

			if (progress >= 0) {
				builder.setOngoing(true).setProgress(100, progress, progress == 0);
			}

			notification = builder.build();
		}
		
		// The id is shared with doneSync and removeNotification.
		if(mStopped) {
            // After doneSync has stopped the service, the notice is posted as a plain
            // notification.
            nManager.notify(g.NOTIFICATION_SYNC, notification);
		} else {
			// While the service runs, startForeground with the same id keeps it in the foreground
			// and replaces the previous progress notice.
			startForeground(g.NOTIFICATION_SYNC, notification);
		}
	}
	
}
