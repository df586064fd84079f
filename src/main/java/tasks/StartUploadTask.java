package tasks;

import android.app.job.JobParameters;
import android.content.Context;

import app.upload.BackgroundUploadTask;
import app.upload.JobNotifier;
import app.upload.UploadParams;

import com.cyvelor.BackgroundUploadJobService;
import com.cyvelor.BackgroundUploadModule;
import com.facebook.react.bridge.Promise;

/**
 * A deferred body chosen by kind; a, b, c and d are the values it captured. Several areas add
 * their kinds here.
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
    public final void run() {
        switch (kind) {
            // --- background upload: kinds 3 and 4 ---
            case 3: {
                // The job's upload loop; the job is finished only if it is still the active one.
                JobNotifier notifier = (JobNotifier) b;
                BackgroundUploadJobService service = (BackgroundUploadJobService) c;
                try {
                    BackgroundUploadTask.runUpload((Context) a, notifier);
                } finally {
                    if (service.activeJob == notifier) {
                        service.activeJob = null;
                        notifier.active = true;
                        service.jobFinished((JobParameters) d, false);
                    }
                }
                return;
            }
            case 4:
                BackgroundUploadModule.runStart((Context) a, (UploadParams) b, (Promise) c, (BackgroundUploadModule) d);
                return;
            // --- end background upload ---
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
