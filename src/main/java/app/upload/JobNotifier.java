/*
 * Shows upload notifications by handing each one, with the job service and job parameters fixed at
 * construction, to JobNotifications.setForeground, so code writing to a NotificationSink can drive
 * a job's foreground notification.
 */
package app.upload;

import android.app.Notification;
import android.app.job.JobParameters;

import com.cyvelor.BackgroundUploadJobService;

import jobs.JobNotifications;

public final class JobNotifier extends NotificationSink {

    public final BackgroundUploadJobService service;
    public final JobParameters params;

    public JobNotifier(BackgroundUploadJobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public final void showNotification(Notification notification) {
        JobNotifications.setForeground(this.service, this.params, notification);
    }
}
