/*
 * Uploads a local file as a list of parts, up to three at a time, and reports combined progress to
 * LocalFileModule as "localFileUploadProgress" events. uploadAll submits a RetryTask per part and
 * maps each part number to the string that part returns; uploadPart sends one part as a ciphered
 * chunk or a plain byte range. The cancelled flag, open connections and per-part byte counts are
 * shared by every part's thread, and cancel or a failed part sets the flag and closes every
 * connection.
 */
package app.upload;

import kotlin.ResultKt;

import com.cyvelor.LocalFileModule;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UploadSession {

    public final LocalFileModule module;
    public final String uploadId;
    public final File file;
    public final List<PartSpec> jobs;
    public final long fileLength;
    public final long totalSize;
    public final ChunkedFileCipher cipher;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public final ConcurrentHashMap.KeySetView<HttpURLConnection, Boolean> connections = ConcurrentHashMap.newKeySet();
    /**
     * Bytes sent so far per part index; reportProgress sums these for the loaded figure.
     */
    public final ConcurrentHashMap<Integer, Long> partLoaded = new ConcurrentHashMap<>();
    public volatile long lastProgressTime;

    public UploadSession(
            LocalFileModule module,
            String uploadId,
            File file,
            List<PartSpec> jobs,
            ChunkedFileCipher cipher
    ) {
        this.module = module;
        this.uploadId = uploadId;
        this.file = file;
        this.jobs = jobs;
        this.cipher = cipher;
        this.fileLength = file.length();
        // A negative end means the whole file; otherwise end is exclusive and capped at the file
        // length, so with 1000 bytes a part from 600 to 1200 counts 400 and an open-ended part
        // counts 1000.
        long total = 0;
        for (PartSpec job : jobs) {
            total += job.end < 0 ? fileLength : Math.min(job.end, fileLength) - job.start;
        }
        this.totalSize = total;
    }

    /**
     * The flag is set first, then every open connection is closed. A failing disconnect goes to
     * ResultKt.createFailure, and the remaining connections are still closed.
     */
    public final void cancel() {
        cancelled.set(true);
        for (HttpURLConnection conn : connections) {
            try {
                conn.disconnect();
            } catch (Throwable error) {
                ResultKt.createFailure(error);
            }
        }
    }

    public final void reportProgress(int index, long loaded, boolean force) {
        partLoaded.put(index, loaded);
        long now = System.currentTimeMillis();
        // Unforced updates within 200 ms of the last emitted one are dropped, though the part's
        // count is still stored, so the next emitted event includes it.
        if (!force && now - lastProgressTime < 200) {
            return;
        }
        lastProgressTime = now;
        WritableMap map = Arguments.createMap();
        map.putString("uploadId", uploadId);
        long sum = 0;
        for (long v : partLoaded.values()) {
            sum += v;
        }
        // Capping at totalSize keeps the reported loaded from exceeding total.
        map.putDouble("loaded", Math.min(totalSize, sum));
        map.putDouble("total", totalSize);
        module.emit("localFileUploadProgress", map);
    }

    public final HashMap<Integer, String> uploadAll() {
        // jobs must not be empty: a pool size of 0 makes newFixedThreadPool throw
        // IllegalArgumentException.
        int n = jobs.size();
        // At most three parts are uploaded at the same time.
        ExecutorService pool = Executors.newFixedThreadPool(Math.min(3, n));
        try {
            List<Future<String>> tasks = new ArrayList<>(n);
            int idx = 0;
            for (PartSpec job : jobs) {
                tasks.add(pool.submit(new RetryTask(this, job, idx, 1)));
                idx++;
            }
            HashMap<Integer, String> parts = new HashMap<>();
            int i = 0;
            try {
                for (Future<String> t : tasks) {
                    try {
                        String etag = t.get();
                        // Futures are read in submission order, so i tracks the same position in
                        // jobs; parts with no part number or no result are left out of the map.
                        Integer partNumber = jobs.get(i++).partNumber;
                        if (partNumber != null && etag != null) {
                            parts.put(partNumber, etag);
                        }
                    } catch (ExecutionException |
                               InterruptedException e) {
                        // The cause inside an ExecutionException is rethrown so callers see the
                        // part's own error, not the wrapper.
                        Throwable c = e instanceof ExecutionException ? e.getCause() : e;
                        if (c == null) {
                            c = e;
                        }
                        throw c;
                    }
                }
            } catch (Throwable rethrow) {
                // On the first failure the same steps as cancel run, then every future is
                // cancelled with interruption so queued and running parts stop.
                cancelled.set(true);
                for (HttpURLConnection o : connections) {
                    try {
                        o.disconnect();
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                }
                for (Future<String> t : tasks) {
                    t.cancel(true);
                }
                throw sneakyThrow(rethrow);
            }
            // A forced final event stores 0 under index -1 and emits the summed counts.
            reportProgress(-1, 0, true);
            return parts;
        } finally {
            pool.shutdownNow();
        }
    }

    public final String uploadPart(
            PartSpec job,
            int idx
    ) throws HttpStatusException, AbortedException, IOException {
        String url = job.url;
        // A negative end sends the whole file; with 1000 bytes, start 800 and end 1200 give from
        // 800, to 1000, length 200.
        long from = job.end >= 0 ? job.start : 0;
        long to = job.end >= 0 ? Math.min(job.end, fileLength) : fileLength;
        long length = to - from;
        try {
            // With a cipher and a part number, the chunk index is the part number less one, and
            // the byte range above is unused.
            if (cipher != null && job.partNumber != null) {
                return MediaUtils.uploadChunk(
                        url,
                        file,
                        cipher,
                        job.partNumber - 1L,
                        connections,
                        new CancelFlagSupplier(this, 0),
                        new ProgressCallback(this, idx, 0)
                );
            }
            return MediaUtils.uploadWholeFile(
                    url,
                    file,
                    from,
                    length,
                    job.headers,
                    connections,
                    new CancelFlagSupplier(this, 1),
                    new ProgressCallback(this, idx, 1)
            );
        } catch (CancelledException e) {
            throw new AbortedException();
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
