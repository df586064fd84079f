/*
 * Keeps an ongoing-call notification in the foreground. Each start command posts the notification
 * and records the outcome in the static running flag and lastError, which other classes read
 * without a service reference. When the app's task is removed, all audio sessions are released
 * through AudioSessionController and the service stops itself.
 */
package com.cyvelor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.upload.CallNotificationFactory;
import app.upload.ServiceHelpers;

public final class CallForegroundService extends Service {

    private static final String CHANNEL_ID = "av_call_ongoing";
    private static final int NOTIFICATION_ID = 51729;
    /**
     * Set true after a successful startForeground, and false after a failure or on destroy.
     */
    static volatile boolean running;
    private static volatile String lastError = null;

    public static final String access$getLastError$cp() {
        return lastError;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Notification notification = Companion.buildCallNotification(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceHelpers.startCallForeground(this, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            running = true;
            lastError = null;
        } catch (Exception e) {
            Log.w(TAG, "startForeground failed", e);
            // Only the exception's class name is kept, for example "SecurityException".
            lastError = e.getClass().getSimpleName();
            running = false;
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // A failure to release audio is logged, so the service still stops.
            AudioSessionController.INSTANCE.releaseAll(getApplicationContext(), "task_removed");
        } catch (Exception e) {
            Log.w(TAG, "releaseAll on task removed failed", e);
        }
        stopSelfCompat();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final void stopSelfCompat() {
        // Leaves the foreground state and removes the notification before stopping.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public static final CallNotificationFactory Companion = new CallNotificationFactory();
    private static final String TAG = "CallForegroundService";
}
