/*
 * Runs upload sessions as a foreground service. A start command that finds no running session
 * posts a foreground notification, creates an UploadNotifier session, registers it with
 * UploadManager and hands it to a named worker thread. activeSession holds the current session.
 * onDestroy and onTimeout report it to UploadManager.cancelAll as interrupted or timed out.
 * finishSession stops the service only for the session that is still current, and marks it stopped
 * so the next start command begins a fresh one.
 */
package com.cyvelor;

import app.dispatch.DispatchTask;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.upload.MediaUtils;
import app.upload.ServiceHelpers;
import app.upload.UploadManager;
import app.upload.UploadNotifier;

public final class BackgroundUploadService extends Service {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile UploadNotifier activeSession;

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A session is already running, so repeated start commands are ignored. A session whose
        // worker loop has ended (active) but not yet finished is replaced.
        UploadNotifier current = activeSession;
        if (current != null && !current.stopped) {
            return START_NOT_STICKY;
        }
        try {
            Notification notification = MediaUtils.buildUploadNotification(-1, this);
            // From Android Q the helper starts the foreground state; older versions use the
            // two-argument startForeground with the upload notification id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceHelpers.startUploadForeground(this, notification);
            } else {
                startForeground(UploadNotifier.NOTIFICATION_ID, notification);
            }
        } catch (Exception e) {
            Log.w("BonbonBgUpload", "startForeground failed", e);
            synchronized (UploadManager.lock) {
                // No session is created on this path, so the starting flag is reset before the
                // service stops itself.
                UploadManager.starting = false;
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        UploadNotifier session = new UploadNotifier(this);
        // The session is published before the worker thread starts, so an onDestroy or onTimeout
        // arriving meanwhile sees it.
        activeSession = session;
        UploadManager.setActiveTask(session);

        Context appContext = getApplicationContext();
        new Thread(
                new DispatchTask(22, appContext, session, this),
                "bonbon-bg-upload-fgs").start();
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /** Reports a still-active session as interrupted when the service is destroyed. */
    @Override
    public final void onDestroy() {
        UploadNotifier session = activeSession;
        if (session != null) {
            // The field is cleared first, so a later finishSession for this session returns early.
            activeSession = null;
            UploadManager.cancelAll(getApplicationContext(), session, "interrupted", true);
        }
        super.onDestroy();
    }

    /** Foreground-service timeout: reports the session as timed out and stops the service. */
    @Override
    public final void onTimeout(int startId, int fgsType) {
        UploadNotifier session = activeSession;
        if (session == null) {
            stopSelf();
            return;
        }
        UploadManager.cancelAll(getApplicationContext(), session, "timeout", true);
        finishSession(session);
    }

    /** Stops the foreground service if the given session is still the active one. */
    public final void finishSession(UploadNotifier session) {
        if (activeSession != session) {
            return;
        }
        activeSession = null;
        // Marking the session stopped lets the next onStartCommand begin a new session instead of
        // ignoring the command.
        session.stopped = true;
        try {
            stopForeground(STOP_FOREGROUND_REMOVE);
        } catch (Throwable t) {
            // A failure here is logged, and stopSelf still runs.
            Log.w("BonbonBgUpload", "stopForeground failed", t);
        }
        stopSelf();
    }

}
