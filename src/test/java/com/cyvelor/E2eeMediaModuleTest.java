/*
 * Exercises E2eeMediaModule against a local MediaServer serving a chunk-encrypted copy of a
 * 40-byte plaintext. setUp builds that ciphertext with CipherSelfTest.encryptAllChunks from the
 * same chunk spec that download passes to downloadDecrypt, so a successful download must reproduce
 * plain byte for byte in cache/LocalFiles. Further paths serve a bit-flipped copy, a copy one byte
 * short, and a copy paused halfway, which lets cancelDownload and invalidate act mid-read. Each
 * call ends through the Result promise, whose await returns the resolved map; the remaining tests
 * cover progress events, the self-test and how playLocalVideo starts E2eeVideoPlayerActivity.
 */
package com.cyvelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

import app.upload.CipherSelfTest;
import app.upload.UploadCrypto;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class E2eeMediaModuleTest {
    /**
     * The served stream and every download spec use these same base64 values, so the module
     * decrypts with exactly the key and nonce prefix the stream was sealed with.
     */
    private static final String KEY = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=";
    private static final String PREFIX = "oKGio6Slpqc=";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = new ReactApplicationContext(app);
    private final MediaServer server = new MediaServer();
    /**
     * Downloads land in this directory, and the failure and cancel tests require it to hold no
     * file afterwards.
     */
    private final File localFiles = new File(app.getCacheDir(), "LocalFiles");
    /**
     * Filled in setUp as i * 31 + 7 per byte, so bytes run 7, 38, 69 and so on, and a misplaced
     * chunk changes the output.
     */
    private final byte[] plain = new byte[40];
    private E2eeMediaModule module;

    /** The JS side's promise: waits for the one resolve. */
    static final class Result implements Promise {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;

        public void resolve(Object v) { value = v; done.countDown(); }
        /**
         * Every reject resolves with an exception, so the cast in await fails at once instead of
         * waiting out the latch.
         */
        public void reject(String code, String message) { resolve(new RuntimeException(code)); }
        public void reject(String code, Throwable t) { resolve(t); }
        public void reject(String code, String message, Throwable t) { resolve(t); }
        public void reject(Throwable t) { resolve(t); }

        ReadableMap await() throws InterruptedException {
            // Waits at most 10 s for the outcome.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return (ReadableMap) value;
        }
    }

    /**
     * Chunk spec with 16-byte chunks; size is the plaintext length as a JS number, so a fractional
     * value such as 40.5 is passed on unchanged.
     */
    private static ReadableMap spec(double size) {
        WritableMap m = Arguments.createMap();
        m.putString("alg", "A256GCM-CHUNK");
        m.putString("key", KEY);
        m.putString("noncePrefix", PREFIX);
        m.putDouble("chunkSize", 16);
        m.putDouble("size", size);
        return m;
    }

    private ReadableMap download(String id, String url, double size) throws InterruptedException {
        Result r = new Result();
        // The id keys progress events and cancelDownload, and the mime type image/png sets the
        // saved file's type and extension.
        module.downloadDecrypt(id, url, spec(size), "image/png", r);
        return r.await();
    }

    @Before
    public void setUp() throws Exception {
        // The first module of a process runs the start-up self-test; each test is such a start.
        Field tested = E2eeMediaModule.class.getDeclaredField("selfTested");
        // selfTested is private and static, so it is reached by reflection and cleared before the
        // constructor runs.
        tested.setAccessible(true);
        tested.setBoolean(null, false);
        module = new E2eeMediaModule(context);
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) (i * 31 + 7);
        byte[] stream = CipherSelfTest.encryptAllChunks(
                UploadCrypto.parseChunkSpec("A256GCM-CHUNK", KEY, PREFIX, 16.0, 40.0), plain);
        byte[] flipped = stream.clone();
        // Flipping the low bit of byte 20 corrupts one chunk, so its authentication must fail with
        // the error integrity rather than yield altered plaintext.
        flipped[20] ^= 1;
        server.put("/blob", stream);
        server.put("/flipped", flipped);
        // Dropping the last byte truncates the final chunk, which must also fail as integrity.
        server.put("/short", java.util.Arrays.copyOf(stream, stream.length - 1));
        // The JDK's HttpURLConnection can't drop a blocked read, so cancel waits out the pause.
        server.putSlow("/slow", stream, 1000);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadDecryptsIntoLocalFilesWithProgress() throws Exception {
        ReadableMap r = download("d1", server.url("/blob"), 40);
        // status 1 marks success, and name is the generated localId plus the extension taken from
        // image/png.
        assertEquals(1, r.getInt("status"));
        assertEquals("image", r.getString("type"));
        assertEquals("image/png", r.getString("mime"));
        assertEquals(40.0, r.getDouble("size"), 0);
        assertEquals(r.getString("localId") + ".png", r.getString("name"));
        File out = new File(r.getString("path"));
        assertEquals(localFiles, out.getParentFile());
        assertArrayEquals(plain, Files.readAllBytes(out.toPath()));
        List<Object[]> events = context.getEmittedEvents();
        Object[] last = events.get(events.size() - 1);
        assertEquals("e2eeMediaDownloadProgress", last[0]);
        // The last progress event counts encrypted bytes: 40 plain bytes in 16-byte chunks make
        // three chunks, and 88 = 40 + 3 × 16, one 16-byte overhead per chunk.
        assertEquals(Map.of("downloadId", "d1", "loaded", 88.0, "total", 88.0), ((ReadableMap) last[1]).toHashMap());
        // Asking for identity encoding keeps the response body exactly the stored ciphertext, so
        // loaded can reach the 88-byte total.
        assertEquals(List.of("identity"), server.requestHeaders().get(0).get("Accept-encoding"));
    }

    @Test
    public void badBytesStatusAndParamsFailWithoutLeavingFiles() throws Exception {
        assertEquals("integrity", download("d1", server.url("/flipped"), 40).getString("error"));
        assertEquals("integrity", download("d1", server.url("/short"), 40).getString("error"));
        // A path the server lacks maps to http 404, while a non-HTTP URL or a size that is not a
        // whole number maps to invalid params.
        assertEquals("http 404", download("d1", server.url("/none"), 40).getString("error"));
        assertEquals("invalid params", download("d1", "ftp://x", 40).getString("error"));
        assertEquals("invalid params", download("d1", server.url("/blob"), 40.5).getString("error"));
        assertEquals(0, localFiles.list().length);
    }

    /** Waits until the download reads the body (its first progress event), past the JDK client's header parsing. */
    private void awaitReading(String id) throws InterruptedException {
        // First waits for the server to send half of the slow body, then polls up to 500 times at
        // 10 ms, about 5 s, for a progress event with this id.
        assertTrue(server.awaitHalfSent(5000));
        for (int i = 0; i < 500; i++) {
            // The events are copied to an array on each round because the download thread may
            // append to the list while it is scanned.
            for (Object[] e : context.getEmittedEvents().toArray(new Object[0][])) {
                if (id.equals(((ReadableMap) e[1]).getString("downloadId"))) return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no progress for " + id);
    }

    @Test
    public void cancelAndTeardownResolveCancelled() throws Exception {
        Result cancelled = new Result();
        module.downloadDecrypt("d2", server.url("/slow"), spec(40), "video/mp4", cancelled);
        awaitReading("d2");
        // Cancelling mid-read resolves the same promise with the error cancelled.
        module.cancelDownload("d2");
        assertEquals("cancelled", cancelled.await().getString("error"));
        Result torn = new Result();
        module.downloadDecrypt("d3", server.url("/slow"), spec(40), "video/mp4", torn);
        awaitReading("d3");
        // invalidate ends a download still in progress the same way cancelDownload does.
        module.invalidate();
        assertEquals("cancelled", torn.await().getString("error"));
        assertEquals(0, localFiles.list().length);
    }

    @Test
    public void eventsAreDroppedWithoutReactInstance() throws Exception {
        module.addListener("e2eeMediaDownloadProgress");
        // Adding and then removing the one listener leaves none; with the React instance also
        // inactive, the download still succeeds but emits no events.
        module.removeListeners(1);
        context.setActiveReactInstance(false);
        assertEquals(1, download("d4", server.url("/blob"), 40).getInt("status"));
        assertTrue(context.getEmittedEvents().isEmpty());
    }

    @Test
    public void selfTestPassesOnDemandAndAtStartUp() throws Exception {
        Result r = new Result();
        module.selfTest(r);
        // On demand, selfTest resolves with ok true and an empty failures list.
        assertEquals(Map.of("ok", true, "failures", List.of()), r.await().toHashMap());
        // The log may be written from another thread, so the test polls up to 100 times at 50 ms
        // for the first entry under this tag.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("BonbonE2eeMedia").isEmpty(); i++) Thread.sleep(50);
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("BonbonE2eeMedia").get(0);
        assertEquals(Log.INFO, log.type);
        assertEquals("A256GCM-CHUNK self-test PASS", log.msg);
    }

    @Test
    public void playLocalVideoStartsPlayerWithPathAndSecureFlag() throws Exception {
        localFiles.mkdirs();
        File video = new File(localFiles, "v.mp4");
        Files.write(video.toPath(), plain);
        Result r = new Result();
        module.playLocalVideo("file://" + video.getPath(), r);
        assertEquals(1, r.await().getInt("status"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(E2eeVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(video.getAbsolutePath(), started.getStringExtra("path"));
        assertFalse(started.getBooleanExtra("secure", true));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        context.onHostResume(host);
        module.playLocalVideo(video.getPath(), new Result());
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra("secure", false));

        Result missing = new Result();
        module.playLocalVideo(new File(localFiles, "none.mp4").getPath(), missing);
        // A missing file resolves with status -3 instead of starting the player.
        assertEquals(-3, missing.await().getInt("status"));
    }
}
