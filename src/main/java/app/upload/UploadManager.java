package app.upload;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.cyvelor.BackgroundUploadJobService;
import com.cyvelor.BackgroundUploadModule;
import com.cyvelor.BackgroundUploadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Triple;
import kotlin.jvm.functions.Function1;

/**
 * The background upload engine: it stores started tasks, starts a runner for them (a
 * user-initiated job on API 34+, the foreground service below), sends the parts and reports to
 * the module.
 */
public final class UploadManager {

    /** The newest module instance; it gets progress and results. */
    public static volatile BackgroundUploadModule module;
    public static final Object lock = new Object();
    /** True from a runner start request until the runner calls setActiveTask. Guarded by lock. */
    public static boolean starting;
    /** The session or job now running. Guarded by lock. */
    static NotificationSink activeTask;
    public static final int JOB_ID = 6180280;
    /** uploadId to the run in progress. */
    public static final ConcurrentHashMap<String, ActiveRun> activeUploads = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Long> lastNotified = new ConcurrentHashMap<>();

    private UploadManager() {
    }

    /** The open connections and the bytes sent per unfinished part of one run. */
    public static final class ActiveRun {
        public final Set<HttpURLConnection> connections = ConcurrentHashMap.newKeySet();
        public final ConcurrentHashMap<Integer, Long> loadedBytes = new ConcurrentHashMap<>();
    }

    /**
     * Checks and stores the task, then starts a runner unless one is running or starting. Returns
     * null when the task is started or queued, else the error.
     */
    public static String startUpload(Context ctx, UploadParams p) {
        File file = new File(p.path);
        if (!file.isFile()) {
            return "file not found";
        }
        ArrayList<UploadPart> parts = p.parts;
        ChunkedFileCipher cipher = p.cipher;
        if ("single".equals(p.mode) && parts.isEmpty()) {
            if (p.url.isEmpty()) {
                return "invalid params";
            }
            parts = new ArrayList<>();
            parts.add(new UploadPart(1, p.url, 0, cipher != null ? cipher.plainSize : file.length(), false));
        }
        if (parts.isEmpty()) {
            return "empty parts";
        }
        if (cipher != null) {
            ArrayList<Triple<Integer, Long, Long>> layout = new ArrayList<>();
            for (UploadPart part : parts) {
                layout.add(new Triple<>(part.partNumber, part.start, part.end));
            }
            String error = UploadCrypto.INSTANCE.validateParts(cipher, layout);
            if (error != null) {
                return error;
            }
            if (file.length() != cipher.plainSize) {
                return "size mismatch";
            }
        } else {
            for (UploadPart part : parts) {
                if (part.start < 0 || part.end < part.start || part.end > file.length()) {
                    return "invalid parts";
                }
            }
        }
        EncryptionInfo enc = cipher == null ? null
                : new EncryptionInfo(cipher.chunkSize, Base64.encodeToString(cipher.noncePrefix, Base64.NO_WRAP), cipher.plainSize);
        synchronized (lock) {
            // The caller wipes the cipher right after this returns, so the key is stored now.
            if (cipher != null) {
                UploadCrypto.INSTANCE.storeUploadKey(ctx, p.uploadId, cipher.key);
            }
            UploadTaskStore.instance.upsertTask(ctx, p.uploadId, p.localId, p.path, p.mode, p.meta, parts, p.headers, enc);
            // A runner that is starting or still looping takes the task.
            if (starting || (activeTask != null && !activeTask.stopped)) {
                return null;
            }
            starting = true;
        }
        String error;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                JobScheduler scheduler = ctx.getSystemService(JobScheduler.class);
                JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(ctx, BackgroundUploadJobService.class))
                        .setUserInitiated(true)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setEstimatedNetworkBytes(0, UploadTaskStore.instance.runningRemainingBytes(ctx))
                        .build();
                error = scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS ? null : "schedule failed";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.startForegroundServiceCompat(ctx, new Intent(ctx, BackgroundUploadService.class));
                error = null;
            } else {
                ctx.startService(new Intent(ctx, BackgroundUploadService.class));
                error = null;
            }
        } catch (Exception e) {
            error = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
        }
        if (error != null) {
            synchronized (lock) {
                starting = false;
            }
            UploadTaskStore.instance.updateStatus(ctx, p.uploadId, null, "failed", error);
        }
        return error;
    }

    public static void setActiveTask(NotificationSink sink) {
        synchronized (lock) {
            activeTask = sink;
            starting = false;
        }
    }

    /**
     * Stops every run of the sink. With report, running tasks become "partial" with the reason;
     * otherwise they stay "running" for the next run.
     */
    public static void cancelAll(Context ctx, NotificationSink sink, String reason, boolean report) {
        sink.stopped = true;
        synchronized (lock) {
            if (activeTask == sink) {
                activeTask = null;
            }
        }
        if (report) {
            for (Object o : UploadTaskStore.instance.interruptRunning(ctx, reason)) {
                UploadTask t = (UploadTask) o;
                BackgroundUploadModule m = module;
                if (m != null) {
                    m.onResult(t.uploadId, "partial", t.completedPartNumbers(), reason);
                }
            }
        }
        for (String id : activeUploads.keySet()) {
            cancelUpload(id);
        }
    }

    /** Disconnects the in-flight requests of the upload; the store is not touched. */
    public static void cancelUpload(String uploadId) {
        ActiveRun run = activeUploads.get(uploadId);
        if (run != null) {
            for (HttpURLConnection c : run.connections) {
                c.disconnect();
            }
        }
    }

    /** The same as cancelUpload; its callers have already removed the task. */
    public static void stopUpload(String uploadId) {
        cancelUpload(uploadId);
    }

    public static ArrayList<UploadTask> listTasks(Context ctx) {
        ArrayList<UploadTask> list = new ArrayList<>();
        synchronized (UploadTaskStore.instance) {
            UploadTaskStore.loadTasks(ctx);
            for (Object t : UploadTaskStore.tasks.values()) {
                list.add(((UploadTask) t).copy());
            }
        }
        return list;
    }

    /**
     * PUTs one part (plain byte range, or its encrypted chunk) and returns the ETag, if any. A
     * non-2xx answer throws HttpStatusException.
     */
    public static String uploadItem(Context ctx, String uploadId, UploadPart part, File file, Map<String, String> headers,
            ChunkedFileCipher cipher, Set<HttpURLConnection> connections, ConcurrentHashMap<Integer, Long> loadedBytes,
            RunningCheck check, NotificationSink sink) throws CancelledException, HttpStatusException, IOException {
        if ((Boolean) check.invoke()) {
            throw new CancelledException();
        }
        ProgressCallback2 progress = new ProgressCallback2(loadedBytes, part, ctx, uploadId, sink);
        long length;
        Function1 body;
        if (cipher == null) {
            length = part.end - part.start;
            body = new FileRangeCopier(file, part.start, length, check, progress);
        } else {
            length = cipher.encryptedChunkSize(part.partNumber - 1);
            body = new DecryptToStream(cipher, file, part.partNumber - 1, check, progress, part.end - part.start);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(part.url).openConnection();
        connections.add(c);
        try {
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(length);
            c.setConnectTimeout(30000);
            c.setReadTimeout(60000);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            OutputStream out = c.getOutputStream();
            body.invoke(out);
            out.close();
            int code = c.getResponseCode();
            if (code < 200 || code > 299) {
                drain(c.getErrorStream());
                throw new HttpStatusException(code);
            }
            drain(c.getInputStream());
            return c.getHeaderField("ETag");
        } finally {
            connections.remove(c);
            c.disconnect();
        }
    }

    private static void drain(InputStream in) throws IOException {
        if (in == null) {
            return;
        }
        try (InputStream s = in) {
            byte[] buf = new byte[8192];
            while (s.read(buf) >= 0) {
                // Discarded.
            }
        }
    }

    /**
     * Shows the task's progress in the sink's notification and sends it to the module. Non-final
     * updates come at most every 200 ms per upload.
     */
    public static void updateNotification(Context ctx, NotificationSink sink, String uploadId, boolean finalUpdate) {
        if (sink.stopped) {
            return;
        }
        UploadTask t = UploadTaskStore.instance.getTask(ctx, uploadId);
        if (t == null) {
            return;
        }
        long inflight = 0;
        ActiveRun run = activeUploads.get(uploadId);
        if (run != null) {
            for (Long v : run.loadedBytes.values()) {
                inflight += v;
            }
        }
        long total = t.totalBytes();
        long loaded = Math.min(total, t.doneBytes() + inflight);
        long now = System.currentTimeMillis();
        Long last = lastNotified.get(uploadId);
        if (!finalUpdate && last != null && now - last < 200) {
            return;
        }
        lastNotified.put(uploadId, now);
        int percent = total > 0 ? (int) (loaded * 100 / total) : -1;
        try {
            sink.showNotification(MediaUtils.buildUploadNotification(percent, ctx));
        } catch (Exception e) {
            Log.w("BonbonBgUpload", "notification failed", e);
        }
        BackgroundUploadModule m = module;
        if (m != null) {
            m.onProgress(uploadId, loaded, total);
        }
    }
}
