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
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public StartUploadTask(Object a, Object b, Object c, Object d, int kind) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // ── background-upload: kind 3, the job's upload loop; kind 4, start ──
            case 3: {
                // The job's upload loop; the job is finished only if it is still the active one.
                JobNotifier notifier = (JobNotifier) b;
                BackgroundUploadJobService service = (BackgroundUploadJobService) c;
                try {
                    BackgroundUploadTask.runUpload((Context) a, notifier);
                } finally {
                    if (service.activeJob == notifier) {
                        service.activeJob = null;
                        notifier.stopped = true;
                        service.jobFinished((JobParameters) d, false);
                    }
                }
                return;
            }
            case 4:
                BackgroundUploadModule.runStart((Context) a, (UploadParams) b, (Promise) c, (BackgroundUploadModule) d);
                return;
            // ── end background-upload ──
            // ── e2ee-notify: kind 5, an encrypted push decrypted and shown off the push thread ──
            case 5:
                CallRingtoneNotificationExtension.decryptAndDisplay((Context) a, (JSONObject) b, (String) c, (IDisplayableMutableNotification) d);
                return;
            // ── end e2ee-notify ──
            // ── small-modules: kind 6, the text save picked in SaveTextFileModule ──
            case 6:
                SaveTextFileModule.writeAndSettle((SaveTextFileModule) a, (Promise) b, (Uri) c, (String) d);
                return;
            // ── end small-modules ──
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
