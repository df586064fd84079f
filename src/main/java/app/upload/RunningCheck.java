/*
 * Answers, on each call, whether an upload worker should stop: true unless the sink is not
 * stopped, no error is recorded, and the stored task for this upload is running with the
 * generation this check was given.
 */
package app.upload;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.functions.Function0;

public final class RunningCheck implements Function0 {

    public final NotificationSink notifier;
    public final AtomicReference errorRef;
    public final Context context;
    public final String uploadId;
    public final long token;

    public RunningCheck(
            NotificationSink notifier,
            AtomicReference errorRef,
            Context context,
            String uploadId,
            long token
    ) {
        this.notifier = notifier;
        this.errorRef = errorRef;
        this.context = context;
        this.uploadId = uploadId;
        this.token = token;
    }

    // Returns true once this upload should no longer go on.
    @Override
    public final Object invoke() {
        boolean stop = true;
        if (!notifier.stopped && errorRef.get() == null) {
            int running;
            // The store stays locked while tasks reload and the record is read; a missing record
            // counts as stop.
            synchronized (UploadTaskStore.instance) {
                UploadTaskStore.loadTasks(context);
                UploadTask record = (UploadTask) UploadTaskStore.tasks.get(uploadId);
                if (record == null) {
                    running = 0;
                } else {
                    // A token that differs from the stored generation means stop.
                    running = record.status.equals("running") && record.generation == token ? 1 : 0;
                }
            }
            if (running != 0) {
                stop = false;
            }
        }
        return stop;
    }
}
