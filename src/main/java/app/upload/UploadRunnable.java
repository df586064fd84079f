/*
 * Uploads one part of a file on a worker thread and records its outcome in shared state. It skips
 * the part if the RunningCheck already says stop; on success it clears the part's in-flight byte
 * count, marks the part done in UploadTaskStore under this generation, and forces a notification
 * refresh. On failure it records the first error in the shared errorRef and cancels the whole
 * upload, and that recorded error alone makes RunningCheck stop the remaining parts.
 */
package app.upload;

import android.content.Context;

import com.cyvelor.BackgroundUploadModule;

import common.ValueOutline;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class UploadRunnable implements Runnable {

    public final RunningCheck checker;
    public final Context context;
    public final String uploadId;
    public final UploadPart job;
    public final File file;
    public final Map headers;
    public final ChunkedFileCipher cipher;
    public final Set connections;
    public final ConcurrentHashMap loadedBytes;
    public final NotificationSink notifier;
    public final long generation;
    public final AtomicReference errorRef;

    public UploadRunnable(
            RunningCheck checker,
            Context context,
            String uploadId,
            UploadPart job,
            File file,
            Map headers,
            ChunkedFileCipher cipher,
            Set connections,
            ConcurrentHashMap loadedBytes,
            NotificationSink notifier,
            long generation,
            AtomicReference errorRef
    ) {
        this.checker = checker;
        this.context = context;
        this.uploadId = uploadId;
        this.job = job;
        this.file = file;
        this.headers = headers;
        this.cipher = cipher;
        this.connections = connections;
        this.loadedBytes = loadedBytes;
        this.notifier = notifier;
        this.generation = generation;
        this.errorRef = errorRef;
    }

    @Override
    public final void run() {
        BackgroundUploadModule module = UploadManager.module;
        if (!(Boolean) checker.invoke()) {
            try {
                kotlin.jvm.internal.Intrinsics.checkNotNull(connections);
                UploadManager.uploadItem(context, uploadId, job, file, headers, cipher, connections, loadedBytes,
                        checker, notifier);
                // The in-flight count that ProgressCallback2 wrote for this part is removed once
                // the part is done.
                loadedBytes.remove(Integer.valueOf(job.partNumber));
                UploadTaskStore.instance.markPartDone(context, uploadId, generation, job.partNumber);
                UploadManager.updateNotification(context, notifier, uploadId, true);
                return;
            } catch (CancelledException e) {
                return;
            } catch (Throwable error) {
                // A failure seen after the upload was already stopped is dropped rather than
                // recorded.
                if (!(Boolean) checker.invoke()) {
                    String reason;
                    // An HTTP status failure is described from its status code and "http "; other
                    // failures use the message, or the class's simple name when there is none.
                    if (error instanceof HttpStatusException) {
                        reason = ValueOutline.concat(((HttpStatusException) error).statusCode, "http ");
                    } else {
                        String message = error.getMessage();
                        reason = message == null ? error.getClass().getSimpleName() : message;
                    }
                    // Only the first error is kept.
                    while (!errorRef.compareAndSet(null, reason) && errorRef.get() == null) {}
                    UploadManager.cancelUpload(uploadId);
                }
                return;
            }
        }
    }
}
