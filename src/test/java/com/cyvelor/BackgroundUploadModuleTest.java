/*
 * Robolectric tests for BackgroundUploadModule, which stores multipart file uploads in
 * UploadTaskStore and sends each part to its URL from a user-initiated job or a data-sync
 * foreground service. A local PartUploadServer records each request and can hold, fail or release
 * them. Results and progress come back to JavaScript as events, and tasks can be queried,
 * cancelled or acknowledged. Static state in UploadTaskStore and UploadManager is reset before
 * each test, and every in-flight upload is drained afterwards so that no upload thread carries
 * into the next test.
 */
package com.cyvelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import app.upload.ChunkedFileCipher;
import app.upload.UploadManager;
import app.upload.UploadTaskStore;

import com.facebook.react.bridge.*;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidKeyStoreProvider;
import standin.PartUploadServer;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUploadModuleTest {
    private final PartUploadServer server = new PartUploadServer();
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext rctx = new ReactApplicationContext(ctx);
    private final BackgroundUploadModule module = new BackgroundUploadModule(rctx);
    private final File file = new File(ctx.getCacheDir(), "f.bin");
    /**
     * 300000 seeded random bytes are written to f.bin; parts are checked byte for byte against
     * slices of this array.
     */
    private byte[] data = new byte[300000];

    /**
     * A rejection resolves with its code, so a test can read either outcome from get, which waits
     * up to 10 s for an upload thread to settle it.
     */
    static final class P implements Promise {
        final CountDownLatch done = new CountDownLatch(1);
        Object value;
        public void resolve(Object v) { value = v; done.countDown(); }
        public void reject(String c, String m) { resolve(c); }
        public void reject(String c, Throwable t) { resolve(c); }
        public void reject(String c, String m, Throwable t) { resolve(c); }
        public void reject(Throwable t) { resolve(t); }
        Object get() throws InterruptedException { assertTrue(done.await(10, TimeUnit.SECONDS)); return value; }
    }

    @Before
    public void setUp() throws Exception {
        UploadTaskStore.tasks.clear();
        UploadTaskStore.loaded = false;
        // The static active task and upload set are cleared so that a run left over from an
        // earlier test cannot be taken for this one.
        UploadManager.setActiveTask(null);
        UploadManager.activeUploads.clear();
        AndroidKeyStoreProvider.install();
        server.start();
        // Without a registered listener the module emits no events, as the last test shows, so one
        // is added up front.
        module.addListener("x");
        // Seed 1 makes the file contents the same on every run.
        new Random(1).nextBytes(data);
        Files.write(file.toPath(), data);
    }

    @After
    public void tearDown() throws InterruptedException {
        // A run still in flight would take the next test's task: let it end first (a cancelled JDK
        // request may end only at its 60 s read timeout).
        server.release();
        // Up to 7000 sleeps of 10 ms gives about 70 s, longer than the 60 s read timeout.
        for (int i = 0; i < 7000 && !UploadManager.activeUploads.isEmpty(); i++) Thread.sleep(10);
        assertTrue(UploadManager.activeUploads.isEmpty());
        server.stop();
    }

    private JavaOnlyMap part(int n, long start, long end) {
        JavaOnlyMap m = new JavaOnlyMap();
        m.putInt("partNumber", n);
        m.putString("url", server.url("/o?part=" + n));
        // Offsets are passed as doubles, because JavaScript numbers come across the bridge that
        // way.
        m.putDouble("start", start);
        m.putDouble("end", end);
        return m;
    }

    private JavaOnlyMap params(String id, JavaOnlyMap... parts) {
        JavaOnlyMap p = new JavaOnlyMap(), h = new JavaOnlyMap();
        p.putString("uploadId", id);
        p.putString("mode", "parts");
        p.putString("path", "file://" + file);
        p.putString("localId", "L1");
        p.putString("meta", "m");
        p.putString("notificationTitle", "Up");
        h.putString("x-a", "1");
        p.putMap("headers", h);
        p.putArray("parts", Arguments.fromList(Arrays.asList((Object[]) parts)));
        return p;
    }

    private JavaOnlyMap twoParts(String id) {
        // Splits the 300000-byte file into two halves: part 1 covers 0..150000 and part 2 covers
        // 150000..300000.
        return params(id, part(1, 0, 150000), part(2, 150000, 300000));
    }

    private ReadableMap start(ReadableMap params) throws Exception {
        P p = new P();
        module.start(params, p);
        return (ReadableMap) p.get();
    }

    private ReadableArray query() throws Exception {
        P p = new P();
        module.query(p);
        return (ReadableArray) p.get();
    }

    private String status(String id) {
        return UploadTaskStore.instance.getTask(ctx, id).status;
    }

    private static void poll(BooleanSupplier cond) throws InterruptedException {
        // Checks the condition every 10 ms for up to about 10 s, then asserts it a final time.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(cond.getAsBoolean());
    }

    private JobParameters jobParams() {
        return new JobParameters(null, null, UploadManager.JOB_ID, null, null, null, 0, false, false, true, null, null, null);
    }

    private BackgroundUploadJobService runJob() throws Exception {
        BackgroundUploadJobService svc = Robolectric.buildService(BackgroundUploadJobService.class).create().get();
        svc.onStartJob(jobParams());
        poll(() -> shadowOf(svc).getIsJobFinished());
        return svc;
    }

    private ReadableMap lastEvent(String name) {
        ReadableMap last = null;
        // A copy is iterated, since upload threads may emit events while the list is being
        // scanned.
        for (Object[] e : new ArrayList<>(rctx.getEmittedEvents())) if (name.equals(e[0])) last = (ReadableMap) e[1];
        assertNotNull(last);
        return last;
    }

    private static List<Object> list(ReadableArray a) {
        return ((JavaOnlyArray) a).toArrayList();
    }

    @Test
    public void startStoresTaskAndSchedulesUserInitiatedJob() throws Exception {
        // Status 1 means the task was accepted and persisted to BackgroundUploads/tasks.json, and
        // a job was scheduled; the notification title is saved to preferences.
        assertEquals(1, start(twoParts("u1")).getInt("status"));
        assertEquals("running", status("u1"));
        assertTrue(new File(ctx.getFilesDir(), "BackgroundUploads/tasks.json").exists());
        JobInfo job = ctx.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(UploadManager.JOB_ID, job.getId());
        assertTrue(job.isUserInitiated());
        assertEquals(BackgroundUploadJobService.class.getName(), job.getService().getClassName());
        assertEquals("Up", ctx.getSharedPreferences("bonbon_bg_upload", 0).getString("title", null));
    }

    @Test
    public void startRejectsBadInput() throws Exception {
        // Each bad input is reported through an error string: an empty upload id, a part with a
        // null URL, an unknown encryption alg, or a missing file (which also returns status -1).
        assertEquals("invalid params", start(twoParts("")).getString("error"));
        JavaOnlyMap noUrl = part(1, 0, 10), enc = twoParts("u1"), spec = new JavaOnlyMap(), missing = twoParts("u1");
        noUrl.putNull("url");
        assertEquals("invalid parts", start(params("u1", noUrl)).getString("error"));
        spec.putString("alg", "x");
        enc.putMap("encrypt", spec);
        assertEquals("invalid encrypt", start(enc).getString("error"));
        missing.putString("path", file + ".none");
        ReadableMap r = start(missing);
        assertEquals(-1, r.getInt("status"));
        assertEquals("file not found", r.getString("error"));
        // None of the rejected starts leaves a task behind.
        assertEquals(0, query().size());
    }

    private void assertPartsUploaded() {
        List<PartUploadServer.Request> reqs = server.requests();
        assertEquals(2, reqs.size());
        for (PartUploadServer.Request r : reqs) {
            // Only the part 1 URL ends with part=1, so any other request is checked against the
            // second half of the data.
            int from = r.path.endsWith("part=1") ? 0 : 150000;
            assertEquals("1", r.header("x-a"));
            assertArrayEquals(Arrays.copyOfRange(data, from, from + 150000), r.body);
        }
        ReadableMap done = lastEvent("backgroundUploadResult");
        assertEquals("done", done.getString("status"));
        // The uploaded part numbers come back as doubles, and the final progress event reports all
        // 300000 bytes as loaded.
        assertEquals(Arrays.asList(1.0, 2.0), list(done.getArray("uploadedParts")));
        assertFalse(done.hasKey("error"));
        assertEquals(300000.0, lastEvent("backgroundUploadProgress").getDouble("loaded"), 0);
    }

    @Test
    public void foregroundServiceUploadsPartsAndStops() throws Exception {
        start(twoParts("u1"));
        BackgroundUploadService svc = Robolectric.buildService(BackgroundUploadService.class).create().startCommand(0, 1).get();
        poll(() -> {
            // The service stops itself by way of the main looper, so the looper is idled on each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            return shadowOf(svc).isStoppedBySelf();
        });
        assertPartsUploaded();
        assertEquals(6180280, shadowOf(svc).getLastForegroundNotificationId());
        // Type 1 is the data-sync foreground service type.
        assertEquals(1, svc.getForegroundServiceType());
        assertTrue(shadowOf(svc).isForegroundStopped());
        assertNotNull(ctx.getSystemService(NotificationManager.class).getNotificationChannel("bg_upload"));
    }

    @Test
    public void jobUploadsPartsAndFinishes() throws Exception {
        start(twoParts("u1"));
        // A job that completes normally does not ask to be rescheduled.
        assertFalse(shadowOf(runJob()).getIsRescheduleNeeded());
        assertPartsUploaded();
    }

    @Test
    public void encryptedUploadSendsSealedChunksAndKeepsKeyWrapped() throws Exception {
        // Key and nonce prefix are taken from the random data itself: 32 key bytes and 8 nonce
        // bytes.
        byte[] key = Arrays.copyOf(data, 32), nonce = Arrays.copyOfRange(data, 32, 40);
        data = Arrays.copyOf(data, 150000);
        Files.write(file.toPath(), data);
        // With a 65536-byte chunk size, 150000 bytes make three parts, the last of them 18928
        // bytes long.
        JavaOnlyMap p = params("u1", part(1, 0, 65536), part(2, 65536, 131072), part(3, 131072, 150000));
        JavaOnlyMap spec = new JavaOnlyMap();
        spec.putString("alg", "A256GCM-CHUNK");
        spec.putString("key", Base64.encodeToString(key, Base64.NO_WRAP));
        spec.putString("noncePrefix", Base64.encodeToString(nonce, Base64.NO_WRAP));
        spec.putDouble("chunkSize", 65536);
        spec.putDouble("size", 150000);
        p.putMap("encrypt", spec);
        assertEquals(1, start(p).getInt("status"));
        runJob();
        assertEquals("done", lastEvent("backgroundUploadResult").getString("status"));
        assertEquals(3, server.requests().size());
        ChunkedFileCipher cipher = new ChunkedFileCipher(key, nonce, 65536, 150000);
        for (PartUploadServer.Request r : server.requests()) {
            // The digit at the end of the path gives the part, and with it the chunk index (0 to
            // 2) used for decryption.
            int i = r.path.charAt(r.path.length() - 1) - '1';
            assertArrayEquals(Arrays.copyOfRange(data, i * 65536, Math.min(150000, (i + 1) * 65536)),
                    cipher.createChunkCipher(Cipher.DECRYPT_MODE, i).doFinal(r.body));
        }
        String wrapped = ctx.getSharedPreferences("bonbon_e2ee_media_upload_keys", 0).getString("u1", null);
        // The stored key for u1 is not the raw key: it decodes to 1 + 12 + 48 = 61 bytes.
        assertEquals(1 + 12 + 48, Base64.decode(wrapped, Base64.NO_WRAP).length);

        Security.removeProvider("AndroidKeyStore");
        p.putString("uploadId", "u2");
        // Without the AndroidKeyStore provider the key cannot be stored, so start fails and no
        // task is created.
        assertEquals("AndroidKeyStore not found", start(p).getString("error"));
        assertNull(UploadTaskStore.instance.getTask(ctx, "u2"));
    }

    @Test
    public void failingPartFailsTheTask() throws Exception {
        // The server answers part 1 with status 500, which ends the whole task as failed with
        // error "http 500".
        server.failWith("/o?part=1", 500);
        start(params("u1", part(1, 0, 300000)));
        runJob();
        ReadableMap r = lastEvent("backgroundUploadResult"), q = query().getMap(0);
        assertEquals("failed", r.getString("status"));
        assertEquals("http 500", r.getString("error"));
        assertEquals(0, r.getArray("uploadedParts").size());
        assertEquals("failed", q.getString("status"));
        assertEquals("http 500", q.getString("error"));
    }

    @Test
    public void destroyedServiceLeavesTaskPartial() throws Exception {
        // Holding the server keeps the first request in flight, so the service is destroyed
        // mid-upload.
        server.hold();
        start(twoParts("u1"));
        var c = Robolectric.buildService(BackgroundUploadService.class).create().startCommand(0, 1);
        assertTrue(server.awaitRequests(1, 10000));
        c.destroy();
        server.release();
        // Destroying the service interrupts the task, leaving it partial with error interrupted.
        assertEquals("partial", status("u1"));
        assertEquals("interrupted", lastEvent("backgroundUploadResult").getString("error"));
    }

    @Test
    public void stoppedJobReportsOrReschedulesByReason() throws Exception {
        server.hold();
        start(twoParts("u1"));
        BackgroundUploadJobService svc = Robolectric.buildService(BackgroundUploadJobService.class).create().get();
        JobParameters p = jobParams();
        svc.onStartJob(p);
        assertTrue(server.awaitRequests(1, 10000));
        p.setStopReason(JobParameters.STOP_REASON_USER, 0, "t");
        // When the user stops the job, onStopJob returns false so that it is not rescheduled, and
        // the task is reported as partial with stopped_by_user.
        assertFalse(svc.onStopJob(p));
        assertEquals("partial", lastEvent("backgroundUploadResult").getString("status"));
        assertEquals("stopped_by_user", lastEvent("backgroundUploadResult").getString("error"));

        start(twoParts("u1"));
        server.release();
        server.hold();
        svc = Robolectric.buildService(BackgroundUploadJobService.class).create().get();
        p = jobParams();
        svc.onStartJob(p);
        // Three requests in total: the one held from the first run, plus the new run's requests
        // once the hold has been released and set again.
        assertTrue(server.awaitRequests(3, 10000));
        p.setStopReason(JobParameters.STOP_REASON_UNDEFINED, 0, "t");
        // For any other stop reason, onStopJob returns true to reschedule, and the task stays
        // running without the job being finished.
        assertTrue(svc.onStopJob(p));
        server.release();
        assertEquals("running", status("u1"));
        assertFalse(shadowOf(svc).getIsJobFinished());
    }

    @Test
    public void restartUploadsOnlyUnfinishedParts() throws Exception {
        start(params("u1", part(1, 0, 150000)));
        runJob();
        start(twoParts("u1"));
        runJob();
        assertEquals(2, server.requests().size());
        // After restarting with both parts, only part 2 is sent, since part 1 was already finished
        // on the first run.
        assertTrue(server.requests().get(1).path.endsWith("part=2"));
        assertEquals(Arrays.asList(1.0, 2.0), list(lastEvent("backgroundUploadResult").getArray("uploadedParts")));
    }

    @Test
    public void cancelRemovesTaskAndStopsUpload() throws Exception {
        start(twoParts("u1"));
        module.cancel("u1");
        assertEquals(0, query().size());
        runJob();
        // The job finds the task already cancelled, so it makes no requests and emits no events.
        assertEquals(0, server.requests().size());
        assertTrue(rctx.getEmittedEvents().isEmpty());
    }

    @Test
    public void cancelAllClearsTasksAndKeys() throws Exception {
        start(twoParts("u1"));
        ctx.getSharedPreferences("bonbon_e2ee_media_upload_keys", 0).edit().putString("u2", "k").commit();
        module.cancelAll();
        assertEquals(0, query().size());
        // The persisted task file is rewritten as an empty JSON array, and every stored key is
        // removed, including a key for an unrelated upload.
        assertEquals("[]", new String(Files.readAllBytes(new File(ctx.getFilesDir(), "BackgroundUploads/tasks.json").toPath())));
        assertTrue(ctx.getSharedPreferences("bonbon_e2ee_media_upload_keys", 0).getAll().isEmpty());
    }

    @Test
    public void ackResolvesLocalIdAndForgetsTask() throws Exception {
        start(twoParts("u1"));
        runJob();
        P p = new P(), none = new P();
        module.ack("u1", p);
        module.ack("nope", none);
        assertEquals("L1", p.get());
        // ack resolves with the task's local id, or with null for an unknown upload id, and
        // removes the acknowledged task.
        assertNull(none.get());
        assertEquals(0, query().size());
    }

    @Test
    public void queryAndRetainedLocalIdsListStoredTasks() throws Exception {
        start(twoParts("u1"));
        // The pause keeps u1 and u2 from being stored within the same millisecond; the query is
        // expected to list u1 before u2.
        Thread.sleep(5);
        start(twoParts("u2"));
        JavaOnlyMap third = twoParts("u3");
        third.putString("localId", "L2");
        start(third);
        ReadableArray q = query();
        ReadableMap first = q.getMap(0);
        assertEquals("u2", q.getMap(1).getString("uploadId"));
        assertEquals("{localId=L1, meta=m, mode=parts, status=running, totalBytes=300000.0, totalParts=2.0, uploadId=u1, "
                + "uploadedBytes=0.0, uploadedParts=[]}", new TreeMap<>(first.toHashMap()).toString());
        P ids = new P();
        module.retainedLocalIds(ids);
        // u1 and u2 share local id L1, so the retained ids list it only once.
        assertEquals(Arrays.asList("L1", "L2"), list((ReadableArray) ids.get()));
    }

    @Test
    public void eventsNeedListenersAndActiveInstance() throws Exception {
        module.removeListeners(1);
        start(twoParts("u1"));
        runJob();
        // With no listeners left, the whole run emits nothing.
        assertTrue(rctx.getEmittedEvents().isEmpty());
        module.addListener("x");
        // Even with a listener, nothing is emitted while no active React instance exists.
        rctx.setActiveReactInstance(false);
        start(twoParts("u2"));
        runJob();
        assertTrue(rctx.getEmittedEvents().isEmpty());
    }
}
