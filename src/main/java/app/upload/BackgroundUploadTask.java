/*
 * Drives the uploads recorded in UploadTaskStore. runUpload asks the store, under
 * UploadManager.lock, for a running upload id and hands that task to runTask, until no id remains
 * or the sink is stopped. runTask checks the file and builds an optional ChunkedFileCipher from
 * the stored key. It then uploads the parts not yet done on a pool of up to three threads.
 * Afterwards it reads the task back to choose between done, failed or another pass. State is
 * shared through UploadManager's static fields and through errorRef, which every part runnable
 * receives.
 */
package app.upload;

import android.content.Context;

import com.cyvelor.BackgroundUploadModule;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The worker loop of a runner (foreground service or job): it uploads every running task. */
public final class BackgroundUploadTask {

    private BackgroundUploadTask() {
    }

    /** Runs running tasks one after another until none is left or the sink is stopped. */
    public static void runUpload(Context ctx, NotificationSink sink) {
        while (!sink.stopped) {
            String id;
            synchronized (UploadManager.lock) {
                id = UploadTaskStore.instance.getRunningUploadId(ctx);
                if (id == null) {
                    // A start that comes later sees no active runner and starts a new one.
                    sink.stopped = true;
                    // Clears activeTask only while it still points at this sink, so a newer runner
                    // that registered meanwhile stays recorded.
                    if (UploadManager.activeTask == sink) {
                        UploadManager.activeTask = null;
                    }
                    return;
                }
            }
            // The task can vanish between the id lookup and this read; a null task is skipped and
            // the loop asks the store again.
            UploadTask task = UploadTaskStore.instance.getTask(ctx, id);
            if (task != null) {
                runTask(ctx, sink, task);
            }
        }
    }

    private static void runTask(Context ctx, NotificationSink sink, UploadTask task) {
        String id = task.uploadId;
        File file = new File(task.path);
        if (!file.isFile()) {
            fail(ctx, task, "file not found");
            return;
        }
        ChunkedFileCipher cipher = null;
        if (task.encrypt != null) {
            byte[] key = UploadCrypto.INSTANCE.loadUploadKey(ctx, id);
            byte[] nonce = UploadCrypto.INSTANCE.decodeBase64(task.encrypt.noncePrefix);
            if (key == null || nonce == null) {
                fail(ctx, task, "key missing");
                return;
            }
            cipher = new ChunkedFileCipher(key, nonce, task.encrypt.chunkSize, task.encrypt.size);
            // The local key array is zeroed as soon as the cipher is built; the cipher's own key
            // is wiped in the finally block below.
            java.util.Arrays.fill(key, (byte) 0);
        }
        UploadManager.ActiveRun run = new UploadManager.ActiveRun();
        // The run stays registered under this id while parts upload; remove(id, run) in the
        // finally block leaves a newer run under the same id untouched.
        UploadManager.activeUploads.put(id, run);
        AtomicReference<String> errorRef = new AtomicReference<>();
        RunningCheck check = new RunningCheck(sink, errorRef, ctx, id, task.generation);
        try {
            ArrayList<UploadPart> pending = new ArrayList<>();
            for (Object o : task.parts) {
                if (!((UploadPart) o).done) {
                    pending.add((UploadPart) o);
                }
            }
            if (!pending.isEmpty()) {
                // At most three concurrent part uploads, fewer when fewer parts are pending; for
                // example 2 pending parts use 2 threads.
                ExecutorService pool = Executors.newFixedThreadPool(Math.min(3, pending.size()));
                for (UploadPart part : pending) {
                    pool.execute(new UploadRunnable(check, ctx, id, part, file, task.headers, cipher,
                            run.connections, run.loadedBytes, sink, task.generation, errorRef));
                }
                pool.shutdown();
                while (!pool.awaitTermination(1, TimeUnit.DAYS)) {
                    // Waits with no limit.
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            errorRef.compareAndSet(null, "interrupted");
        } finally {
            UploadManager.activeUploads.remove(id, run);
            if (cipher != null) {
                cipher.wipeKey();
            }
        }
        if (sink.stopped) {
            // cancelAll reports the outcome.
            return;
        }
        // Re-reads the task so that a cancel, an acknowledgement or a new start made during the
        // upload is seen.
        UploadTask now = UploadTaskStore.instance.getTask(ctx, id);
        if (now == null) {
            // Cancelled or acknowledged meanwhile.
            return;
        }
        if (errorRef.get() != null) {
            fail(ctx, task, errorRef.get());
            return;
        }
        // Checked after errorRef, so a pass that recorded an error is reported as failed before
        // any generation change is considered.
        if (now.generation != task.generation) {
            // A new start merged parts into the task; the loop runs it again.
            return;
        }
        boolean allDone = true;
        for (Object o : now.parts) {
            allDone &= ((UploadPart) o).done;
        }
        if (!allDone) {
            // No error and no stop, yet parts are missing: fail rather than loop forever.
            fail(ctx, task, "stalled");
            return;
        }
        // The status update uses the generation read at the start of this pass; when it yields
        // null, the module is not notified.
        UploadTask t = UploadTaskStore.instance.updateStatus(ctx, id, task.generation, "done", null);
        BackgroundUploadModule m = UploadManager.module;
        if (t != null && m != null) {
            m.onResult(id, "done", t.completedPartNumbers(), null);
        }
    }

    private static void fail(Context ctx, UploadTask task, String msg) {
        UploadTask t = UploadTaskStore.instance.updateStatus(ctx, task.uploadId, task.generation, "failed", msg);
        BackgroundUploadModule m = UploadManager.module;
        if (t != null && m != null) {
            m.onResult(task.uploadId, "failed", t.completedPartNumbers(), msg);
        }
    }
}
