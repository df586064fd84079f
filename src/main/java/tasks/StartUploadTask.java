package tasks;

import android.app.job.JobParameters;
import android.content.Context;
import android.net.Uri;

import app.upload.BackgroundUploadTask;
import app.upload.JobNotifier;
import app.upload.UploadParams;

import com.cyvelor.BackgroundUploadJobService;
import com.cyvelor.BackgroundUploadModule;
import com.cyvelor.CallRingtoneNotificationExtension;
import com.cyvelor.SaveTextFileModule;
import com.facebook.react.bridge.Promise;
import com.onesignal.notifications.IDisplayableMutableNotification;

import org.json.JSONObject;

/**
 * One deferred body per kind, run on the thread or executor its caller picks.
 */
public final class StartUploadTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public StartUploadTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // ── background-upload: kind 3, the job's upload loop; kind 4, start ──
            case 3: {
                // The job's upload loop; the job is finished only if it is still the active one.
                JobNotifier notifier = (JobNotifier) second;
                BackgroundUploadJobService service = (BackgroundUploadJobService) third;
                try {
                    BackgroundUploadTask.runUpload((Context) first, notifier);
                } finally {
                    if (service.activeJob == notifier) {
                        service.activeJob = null;
                        notifier.stopped = true;
                        service.jobFinished((JobParameters) fourth, false);
                    }
                }
                return;
            }
            case 4:
                BackgroundUploadModule.runStart((Context) first, (UploadParams) second, (Promise) third, (BackgroundUploadModule) fourth);
                return;
            // ── end background-upload ──
            // ── e2ee-notify: kind 5, an encrypted push decrypted and shown off the push thread ──
            case 5:
                CallRingtoneNotificationExtension.decryptAndDisplay((Context) first, (JSONObject) second, (String) third, (IDisplayableMutableNotification) fourth);
                return;
            // ── end e2ee-notify ──
            // ── small-modules: kind 6, the text save picked in SaveTextFileModule ──
            case 6:
                SaveTextFileModule.writeAndSettle((SaveTextFileModule) first, (Promise) second, (Uri) third, (String) fourth);
                return;
            // ── end small-modules ──
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
