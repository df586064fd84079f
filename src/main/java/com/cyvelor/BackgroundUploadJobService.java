package com.cyvelor;

import tasks.StartUploadTask;

import jobs.JobNotifications;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import app.upload.JobNotifier;
import app.upload.MediaUtils;
import app.upload.UploadManager;

/**
 * Android 14+ (API 34) entry point for background uploads run as a job.
 *
 * onStartJob runs on the main thread and returns at once; the upload work
 * runs on its own thread.
 */
@TargetApi(34)
public final class BackgroundUploadJobService extends JobService {

    private static final String TAG = "BonbonBgUpload";

    public static final int DEFAULT_FLAGS = 0;

    /** In-flight job, referenced by onStopJob; null means none active. */
    public volatile JobNotifier activeJob = null;

    @Override
    public boolean onStartJob(@NonNull JobParameters params) {
        JobNotifier upload = new JobNotifier(this, params);
        // Set before anything else so that onStopJob can find this job even if it stops before the
        // worker thread starts.
        activeJob = upload;

        // Attach the job notification; a failure is only logged.
        try {
            JobNotifications.setNotification(this, params, MediaUtils.buildUploadNotification(-1, this));
        } catch (Exception e) {
            Log.w(TAG, "setNotification failed", e);
        }

        // Publish the active upload before the worker thread starts.
        UploadManager.setActiveTask(upload);

        Context app = getApplicationContext();
        new Thread(new StartUploadTask(app, upload, this, params, 3), "bonbon-bg-upload-job").start();
        // Returning true tells JobScheduler the job keeps running after onStartJob returns.
        return true;
    }

    @Override
    public boolean onStopJob(@NonNull JobParameters params) {
        JobNotifier upload = activeJob;
        // With no active job there is nothing to cancel and nothing to reschedule. Clearing the
        // field first means a repeated stop does not cancel twice.
        if (upload == null) return false;
        activeJob = null;

        int reason = params.getStopReason();
        Log.i(TAG, "onStopJob reason=" + reason);

        // The return value is JobScheduler's reschedule flag. Stops by the app, by timeout and by
        // the user are not rescheduled.
        switch (reason) {
            case JobParameters.STOP_REASON_CANCELLED_BY_APP:
                UploadManager.cancelAll(getApplicationContext(), upload, "cancelled", false);
                return false;
            case JobParameters.STOP_REASON_TIMEOUT:
                UploadManager.cancelAll(getApplicationContext(), upload, "timeout", true);
                return false;
            case JobParameters.STOP_REASON_USER:
                UploadManager.cancelAll(getApplicationContext(), upload, "stopped_by_user", true);
                return false;
            default:
                // Any other stop reason asks the system to reschedule the job.
                UploadManager.cancelAll(getApplicationContext(), upload, "stopped", false);
                return true;
        }
    }
}
