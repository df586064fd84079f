/*
 * Wraps JobService.setNotification for API 34 user-initiated jobs. The notification is posted
 * under UploadNotifier.NOTIFICATION_ID and removed when the job ends.
 */
package jobs;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.job.JobParameters;
import android.app.job.JobService;

import app.upload.UploadNotifier;

/** Attaches the upload notification to a user-initiated job (API 34). */
@TargetApi(34)
public final class JobNotifications {
    private JobNotifications() {
    }

    public static void setNotification(JobService service, JobParameters params, Notification notification) {
        service.setNotification(params, UploadNotifier.NOTIFICATION_ID, notification,
                JobService.JOB_END_NOTIFICATION_POLICY_REMOVE);
    }

    /**
     * Makes exactly the same call as setNotification.
     */
    public static void setForeground(JobService service, JobParameters params, Notification notification) {
        service.setNotification(params, UploadNotifier.NOTIFICATION_ID, notification,
                JobService.JOB_END_NOTIFICATION_POLICY_REMOVE);
    }
}
