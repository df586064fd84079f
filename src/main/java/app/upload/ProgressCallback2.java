/*
 * Records per-part upload progress: each call stores the loaded byte count under the job's part
 * number in the map shared with the upload workers, then asks UploadManager for an unforced
 * notification refresh.
 */
package app.upload;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class ProgressCallback2 implements Function1 {

    public final ConcurrentHashMap loadedBytes;
    public final UploadPart job;
    public final Context context;
    public final String uploadId;
    public final NotificationSink notifier;

    public ProgressCallback2(
            ConcurrentHashMap loadedBytes,
            UploadPart job,
            Context context,
            String uploadId,
            NotificationSink notifier
    ) {
        this.loadedBytes = loadedBytes;
        this.job = job;
        this.context = context;
        this.uploadId = uploadId;
        this.notifier = notifier;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a Long; any other type fails this cast with ClassCastException.
        Long loaded = (Long) obj;
        loadedBytes.put(job.partNumber, loaded);
        UploadManager.updateNotification(this.context, this.notifier, this.uploadId, false);
        return Unit.INSTANCE;
    }
}
