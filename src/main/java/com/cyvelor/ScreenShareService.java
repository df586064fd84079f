/*
 * Foreground service that keeps a screen-share session running with an ongoing notification. A
 * start intent carries the projection result code and data. The service goes to the foreground
 * with a notification built from the text and stop-text extras, then posts a DispatchRunnable with
 * itself, the result code and the projection data to ScreenShareManager's main handler. A stop
 * action, a failed foreground start and task removal each post a CallbackRunnable to that handler,
 * and a missing projection intent just stops the service. Every path returns START_NOT_STICKY, so
 * the system does not recreate the service after killing it.
 */
package com.cyvelor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.upload.ScreenShareManager;
import app.upload.ScreenShareNotificationFactory;
import app.upload.ServiceHelpers;

import callbacks.CallbackRunnable;

import compat.ParcelableCompat;

import java.util.Objects;

public final class ScreenShareService extends Service {
    private static final String ACTION_STOP = "com.cyvelor.screenshare.STOP";
    private static final String CHANNEL_ID = "screen_share_ongoing";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_RESULT_CODE = "resultCode";
    private static final String EXTRA_STOP_TEXT = "stopText";
    private static final String EXTRA_TEXT = "text";
    private static final int NOTIFICATION_ID = 23646;
    private static final String TAG = "ScreenShareService";
    public static final ScreenShareNotificationFactory Companion = new ScreenShareNotificationFactory();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each intent read is null-checked, and a null intent ends up stopping the service because
        // no projection data can be found.
        String action = intent != null ? intent.getAction() : null;
        if (Objects.equals(action, ACTION_STOP)) {
            ScreenShareManager.mainHandler.post(new CallbackRunnable(6));
            return START_NOT_STICKY;
        }
        int resultCode = intent != null ? intent.getIntExtra(EXTRA_RESULT_CODE, 0) : 0;
        int sdkInt = Build.VERSION.SDK_INT;
        Intent projectionData;
        // From Android 13 the projection intent is read through ParcelableCompat; earlier versions
        // read the EXTRA_DATA extra directly.
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            projectionData = intent != null ? (Intent) ParcelableCompat.getParcelableData(intent) : null;
        } else {
            projectionData = intent != null ? (Intent) intent.getParcelableExtra(EXTRA_DATA) : null;
        }
        // Without projection data there is nothing to capture, so the service stops itself without
        // posting any callback.
        if (projectionData == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            Notification notification = Companion.buildScreenShareNotification(this,
                    intent != null ? intent.getStringExtra(EXTRA_TEXT) : null,
                    intent != null ? intent.getStringExtra(EXTRA_STOP_TEXT) : null);
            // From Android Q the foreground start goes through ServiceHelpers; earlier versions
            // call startForeground directly with NOTIFICATION_ID.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                ServiceHelpers.startScreenShareForeground(this, notification);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            Log.w(TAG, "startForeground failed", e);
            ScreenShareManager.mainHandler.post(new CallbackRunnable(6));
            stopSelf();
            return START_NOT_STICKY;
        }
        // Posted only after the foreground start succeeded, since every failure path returns
        // before this line.
        ScreenShareManager.mainHandler.post(new com.zalterio.camera.frameprocessors.DispatchRunnable(this, resultCode, projectionData, 3));
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        // Removing the app's task posts the same callback used by the stop action.
        ScreenShareManager.mainHandler.post(new CallbackRunnable(6));
        super.onTaskRemoved(intent);
    }
}
