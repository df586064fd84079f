/*
 * Exercises LocalFileModule under Robolectric against a local PartUploadServer and a
 * MediaStoreProvider registered under the media authority. It covers whole-file and multipart
 * uploads with retries, encryption and cancel, the photo and document pickers, album and thumbnail
 * queries, imports, confined chunk reads, outgoing and incoming shares, and invalidate. Each test
 * gets a fresh context and module bound to a resumed Activity. Results come back through the P
 * promise, whose await pumps the main looper until the call settles. Picker and chooser launches
 * are read from the activity shadow and answered by calling onActivityResult with the request code
 * the module used.
 */
package com.cyvelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import app.upload.CipherSelfTest;
import app.upload.ShareIntentHandler;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.MediaStoreProvider;
import standin.PartUploadServer;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LocalFileModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started before each test and stopped after it; the requests it records are what bodies() and
     * the upload assertions inspect.
     */
    private final PartUploadServer server = new PartUploadServer();
    private ReactApplicationContext ctx;
    private LocalFileModule module;
    private Activity activity;

    /**
     * Promise that stores the resolved value, or the rejection code and message, and opens a
     * latch. Rejections given a Throwable keep only its message, and reject(Throwable) leaves the
     * code null. A second settlement would overwrite the fields while the latch stays open.
     */
    static final class P implements Promise {
        final CountDownLatch done = new CountDownLatch(1);
        volatile Object value;
        volatile String code, message;

        public void resolve(Object v) { value = v; done.countDown(); }
        public void reject(String c, String m) { code = c; message = m; done.countDown(); }
        public void reject(String c, Throwable t) { reject(c, t.getMessage()); }
        public void reject(String c, String m, Throwable t) { reject(c, m); }
        public void reject(Throwable t) { reject(null, t.getMessage()); }

        /**
         * Alternates draining the main looper with 10 ms waits for up to 1000 rounds. This lets
         * results posted to the main thread and results from worker threads both arrive. If the
         * latch is still closed after that, it fails with the message settled.
         */
        P await() throws InterruptedException {
            for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(10, TimeUnit.MILLISECONDS);
            }
            assertEquals("settled", 0, done.getCount());
            return this;
        }

        /**
         * Only for calls that resolve with a map; after a rejection value is null, so this returns
         * null.
         */
        ReadableMap map() throws InterruptedException { return (ReadableMap) await().value; }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        ctx = new ReactApplicationContext(app);
        module = new LocalFileModule(ctx);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctx.onHostResume(activity);
    }

    @After
    public void tearDown() {
        module.invalidate();
        server.stop();
    }

    // JS numbers arrive as doubles.
    private static ReadableMap map(Object... kv) {
        WritableMap m = Arguments.createMap();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof String) m.putString((String) kv[i], (String) v);
            else if (v instanceof Number) m.putDouble((String) kv[i], ((Number) v).doubleValue());
            else m.putArray((String) kv[i], (ReadableArray) v);
        }
        return m;
    }

    /**
     * Compares as plain hash maps, so the resolved map must hold exactly these keys, in any order.
     * A status the module resolves must equal the double built here, e.g. 1.0 for 1.
     */
    private static void is(P p, Object... kv) throws InterruptedException {
        assertEquals(map(kv).toHashMap(), p.map().toHashMap());
    }

    private static ReadableArray list(Object... items) { return Arguments.fromList(Arrays.asList(items)); }

    /**
     * A part covers bytes from start up to end, not including end. For example, parts (0, 600) and
     * (600, 1000) together send all 1000 bytes of the file.
     */
    private static ReadableMap part(int n, String url, int start, int end) {
        return map("partNumber", n, "url", url, "start", start, "end", end);
    }

    /**
     * Picker results are handed back as ClipData, one item per picked uri.
     */
    private static Intent picked(ClipData clip) {
        Intent intent = new Intent();
        intent.setClipData(clip);
        return intent;
    }

    /**
     * Fills the file with a repeating pattern so copies and ranges can be compared byte for byte:
     * byte 0 is 7 and byte 1 is 38. Creates the directory if needed.
     */
    private File file(File dir, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + 7);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    /**
     * The cache subdirectory that imports and picks are copied into and that readChunk is confined
     * to.
     */
    private File localDir() { return new File(app.getCacheDir(), "LocalFiles"); }

    /**
     * Drains the main looper first, so a launch posted there has happened before the shadow is
     * asked. Returns null when nothing was started.
     */
    private IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Concatenates the received bodies ordered by request path rather than arrival order, so /p1
     * before /p2, or /c1, /c2, /c3, reassemble the whole payload.
     */
    private byte[] bodies() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        server.requests().stream().sorted((a, b) -> a.path.compareTo(b.path)).forEach(r -> out.write(r.body, 0, r.body.length));
        return out.toByteArray();
    }

    /**
     * Lowercase, two hex digits per byte, so the result can be compared with CipherSelfTest's
     * expectedHex.
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void uploadFileSendsTheWholeFileWithHeadersAndProgress() throws Exception {
        File f = file(app.getFilesDir(), "a.bin", 1000);
        P p = new P(), missing = new P();
        // The header X-N is given as a number here and must reach the server as the string 5.
        module.uploadFile("u1", f.getPath(), server.url("/whole"), map("Content-Type", "application/octet-stream", "X-N", 5), p);
        is(p, "status", 1);
        assertArrayEquals(Files.readAllBytes(f.toPath()), server.requests().get(0).body);
        assertEquals("5", server.requests().get(0).header("X-N"));
        Object last = null;
        // Keeps the payload of the last progress event, which must report all 1000 of 1000 bytes
        // for upload u1.
        for (Object[] e : ctx.getEmittedEvents()) if (e[0].equals("localFileUploadProgress")) last = e[1];
        assertEquals(map("uploadId", "u1", "loaded", 1000, "total", 1000).toHashMap(), ((ReadableMap) last).toHashMap());
        // A source path that does not exist resolves status -3 with an error string instead of
        // rejecting.
        module.uploadFile("u2", f.getPath() + "x", server.url("/whole"), map(), missing);
        is(missing, "status", -3, "error", "file not found");
    }

    @Test
    public void uploadRetriesTimeoutsThrottlingAndServerErrorsButNoOtherClientError() throws Exception {
        String path = file(app.getFilesDir(), "a.bin", 10).getPath();
        // These paths answer 403, 429 and 500 until clearFailures is called.
        server.failWith("/denied", 403);
        server.failWith("/busy", 429);
        server.failWith("/down", 500);
        P denied = new P(), busy = new P(), down = new P();
        module.uploadFile("d", path, server.url("/denied"), map(), denied);
        module.uploadFile("b", path, server.url("/busy"), map(), busy);
        module.uploadFile("s", path, server.url("/down"), map(), down);
        // A 403 settles after one request, with status -1, the HTTP code and the error http 403.
        is(denied, "status", -1, "httpStatus", 403, "error", "http 403");
        // Once at least three requests have arrived, clearing the failures lets the retried 429
        // and 500 uploads succeed. Five requests in all counts the one 403 attempt plus the
        // repeated attempts of the two retried uploads.
        assertTrue(server.awaitRequests(3, 5000));
        server.clearFailures();
        is(busy, "status", 1);
        is(down, "status", 1);
        assertEquals(5, server.requests().size());
    }

    @Test
    public void uploadPartsSendsRangesAndReturnsEtagsByPartNumber() throws Exception {
        File f = file(app.getFilesDir(), "a.bin", 1000);
        P p = new P(), bad = new P();
        // The parts are listed out of order; the etags come back ordered by part number, so index
        // 1 is part 2.
        module.uploadParts("m", f.getPath(), list(part(2, server.url("/p2"), 600, 1000), part(1, server.url("/p1"), 0, 600)), p);
        ReadableMap second = p.map().getArray("etags").getMap(1);
        assertArrayEquals(Files.readAllBytes(f.toPath()), bodies());
        byte[] tail = Arrays.copyOfRange(Files.readAllBytes(f.toPath()), 600, 1000);
        // The server's etag is the quoted MD5 hex of the part body, so part 2's etag matches the
        // digest of bytes 600 to 999.
        assertEquals("2 \"" + PartUploadServer.md5Hex(tail) + "\"", second.getInt("partNumber") + " " + second.getString("etag"));
        // An empty range, with start and end both 5, resolves status -1 with invalid parts.
        module.uploadParts("m2", f.getPath(), list(part(1, server.url("/x"), 5, 5)), bad);
        is(bad, "status", -1, "error", "invalid parts");
    }

    /**
     * Parameters for the A256GCM-CHUNK scheme with 16-byte chunks; size is the plaintext length
     * the parts must cover.
     */
    private static ReadableMap encrypt(int size) {
        return map("alg", "A256GCM-CHUNK", "key", "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=",
                "noncePrefix", "oKGio6Slpqc=", "chunkSize", 16, "size", size);
    }

    @Test
    public void uploadPartsEncryptedSendsCipherChunksAndChecksTheLayout() throws Exception {
        String path = file(app.getFilesDir(), "plain.bin", 40).getPath();
        P p = new P(), mismatch = new P(), extra = new P();
        // 40 plaintext bytes in 16-byte chunks are laid out as parts 0-16, 16-32 and 32-40. The
        // joined cipher bodies must equal the fourth entry of CipherSelfTest.TEST_VECTORS.
        module.uploadPartsEncrypted("e", path, list(part(1, server.url("/c1"), 0, 16), part(2, server.url("/c2"), 16, 32),
                part(3, server.url("/c3"), 32, 40)), encrypt(40), p);
        assertEquals(3, p.map().getArray("etags").size());
        assertEquals(CipherSelfTest.TEST_VECTORS.get(3).expectedHex, hex(bodies()));
        // The declared size and the last part both say 41, but the file holds 40 bytes, so the
        // call resolves size mismatch.
        module.uploadPartsEncrypted("e2", path, list(part(1, "u", 0, 16), part(2, "u", 16, 32), part(3, "u", 32, 41)), encrypt(41), mismatch);
        is(mismatch, "status", -1, "error", "size mismatch");
        // Part 4 at 48-48 skips part 3 and lies beyond a 40-byte layout, so the list is rejected
        // as invalid parts.
        module.uploadPartsEncrypted("e3", path, list(part(1, "u", 0, 16), part(4, "u", 48, 48)), encrypt(40), extra);
        is(extra, "status", -1, "error", "invalid parts");
    }

    // A cancel that lands between the body and the response makes the JDK's HTTP client (not Android's)
    // send the request again without its body; it then settles only at its read timeout (60 s).
    @Test
    public void cancelUploadResolvesStatusZero() throws Exception {
        // Holding requests open makes the cancel arrive while the upload is in flight.
        server.hold();
        P p = new P();
        module.uploadFile("c", file(app.getFilesDir(), "a.bin", 100).getPath(), server.url("/held"), map(), p);
        assertTrue(server.awaitRequests(1, 5000));
        module.cancelUpload("c");
        // The 70 s wait outlasts the 60 s read timeout after which a resent request settles.
        assertTrue(p.done.await(70, TimeUnit.SECONDS));
        is(p, "status", 0);
    }

    @Test
    public void pickSystemMediaLaunchesThePhotoPickerAndResolvesAssets() throws Exception {
        P p = new P(), busy = new P(), cancelled = new P();
        module.pickSystemMedia(2, list("image"), p);
        IntentForResult launch = started();
        assertEquals("42202 " + MediaStore.ACTION_PICK_IMAGES + " image/* 2", launch.requestCode + " " + launch.intent.getAction() + " "
                + launch.intent.getType() + " " + launch.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        // A second pick while one is open rejects with message busy, and the first promise stays
        // pending.
        module.pickSystemMedia(1, list(), busy);
        assertEquals("busy", busy.map().getString("message"));
        // Items 7 and 8 are looked up through the registered media provider; the first must report
        // name a.png and mime image/png.
        ClipData clip = ClipData.newRawUri(null, Uri.parse("content://media/external/images/media/7"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/external/images/media/8")));
        ctx.onActivityResult(activity, 42202, Activity.RESULT_OK, picked(clip));
        ReadableMap result = p.map();
        ReadableMap first = result.getArray("assets").getMap(0);
        assertEquals("2 a.png image/png", result.getArray("assets").size() + " " + first.getString("name") + " " + first.getString("mime"));
        module.pickSystemMedia(1, list(), cancelled);
        started();
        // A cancelled picker resolves status 0 with empty items and assets.
        ctx.onActivityResult(activity, 42202, Activity.RESULT_CANCELED, null);
        is(cancelled, "status", 0, "items", list(), "assets", list());
        P none = new P(), gone = new P();
        // With activity checking on, nothing handles the picker intent, so the launch fails with
        // no_picker.
        shadowOf(app).checkActivities(true);
        module.pickSystemMedia(1, list(), none);
        assertEquals("no_picker", none.map().getString("message"));
        // Once the host is destroyed there is no current activity, which gives no_activity.
        ctx.onHostDestroy();
        module.pickSystemMedia(1, list(), gone);
        assertEquals("no_activity", gone.map().getString("message"));
    }

    @Test
    public void pickDocumentsCopiesEachPickIntoTheLocalDir() throws Exception {
        P p = new P(), missing = new P();
        // Documents use ACTION_OPEN_DOCUMENT under request code 42201.
        module.pickDocuments(5, p);
        IntentForResult launch = started();
        assertEquals("42201 " + Intent.ACTION_OPEN_DOCUMENT, launch.requestCode + " " + launch.intent.getAction());
        Uri a = Uri.parse("content://test.docs/a.txt"), b = Uri.parse("content://test.docs/b.txt");
        // Each uri gets its own content so the copies can be told apart; item 1 must be a copy of
        // b in the local dir holding beta.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(a, () -> new ByteArrayInputStream("alpha".getBytes()));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(b, () -> new ByteArrayInputStream("beta".getBytes()));
        ClipData clip = ClipData.newRawUri(null, a);
        clip.addItem(new ClipData.Item(b));
        ctx.onActivityResult(activity, 42201, Activity.RESULT_OK, picked(clip));
        File copy = new File(p.map().getArray("items").getMap(1).getString("path"));
        assertEquals(localDir().getCanonicalFile(), copy.getParentFile().getCanonicalFile());
        assertEquals("beta", new String(Files.readAllBytes(copy.toPath())));
        module.pickDocuments(1, missing);
        started();
        // A file uri to a file that does not exist resolves status -1 with message asset_missing
        // rather than rejecting.
        ctx.onActivityResult(activity, 42201, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), "none"))));
        is(missing, "status", -1, "items", list(), "assets", list(), "message", "asset_missing");
    }

    @Test
    public void cancelPickerSettlesOnceAndIgnoresALaterResult() throws Exception {
        P p = new P();
        module.pickDocuments(1, p);
        started();
        // cancelPicker settles the pending pick as cancelled. The later result for the same
        // request code must leave the promise holding that same cancelled map.
        module.cancelPicker();
        is(p, "status", 0, "items", list(), "assets", list());
        ctx.onActivityResult(activity, 42201, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.docs/a")));
        is(p, "status", 0, "items", list(), "assets", list());
    }

    @Test
    public void pickerConfigAlbumsAssetsAndCachedThumbnails() throws Exception {
        P config = new P(), albums = new P(), page = new P(), thumbs = new P(), again = new P();
        module.getPickerConfig(config);
        // The picker config reports custom album mode and the SDK level 35 set by @Config.
        is(config, "albumMode", "custom", "sdkInt", 35);
        module.listAlbums(list("image", "video"), albums);
        ReadableArray found = (ReadableArray) albums.await().value;
        // The first album found holds 2 items and the second 1.
        assertEquals("2/1", found.getMap(0).getInt("count") + "/" + found.getMap(1).getInt("count"));
        // Asking album b1 for a single asset returns one, with hasMore true since more remain.
        module.listAssets("b1", list(), 0, 1, page);
        ReadableMap assets = page.map();
        assertEquals("1 true", assets.getArray("assets").size() + " " + assets.getBoolean("hasMore"));
        assertTrue(assets.getArray("assets").getMap(0).getString("uri").startsWith("content://media/external/images/media/"));

        String uri = "content://media/external/images/media/7";
        // Asking for size 1000 writes the thumbnail to picker_thumbs as i7_600_1700000300.jpg and
        // resolves its file uri keyed by the content uri.
        module.thumbnails(list(uri), 1000, thumbs);
        File cached = new File(new File(app.getCacheDir(), "picker_thumbs"), "i7_600_1700000300.jpg");
        assertEquals(Uri.fromFile(cached).toString(), thumbs.map().getString(uri));
        // Backdating the file and asking again at 600 returns the same uri and leaves the time at
        // 1000, so the cached file is reused, not rewritten.
        assertTrue(cached.setLastModified(1000));
        module.thumbnails(list(uri), 600, again);
        assertEquals(Uri.fromFile(cached).toString(), again.map().getString(uri));
        assertEquals(1000, cached.lastModified());
    }

    @Test
    public void importFileAndImportPickedCopyOrRejectWithTheirCodes() throws Exception {
        File src = file(app.getFilesDir(), "a.txt", 30);
        P p = new P(), missing = new P(), picked = new P();
        // importFile copies the source into the local dir and resolves its path. A missing source
        // rejects with import_failed, while importPicked rejects the same case with asset_missing.
        module.importFile(src.getPath(), "a.txt", "text/plain", false, p);
        File copy = new File(p.map().getString("path"));
        assertEquals(localDir().getCanonicalFile(), copy.getParentFile().getCanonicalFile());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));
        module.importFile(src.getPath() + "x", "a.txt", "text/plain", false, missing);
        assertEquals("import_failed", missing.await().code);
        module.importPicked(src.getPath() + "x", "a.txt", "text/plain", false, true, picked);
        assertEquals("asset_missing", picked.await().code);
    }

    @Test
    public void readChunkReadsOnlyInsideTheLocalDir() throws Exception {
        P dir = new P(), p = new P();
        module.getLocalDir(dir);
        assertEquals(localDir().getAbsolutePath(), dir.await().value);
        File f = file(localDir(), "c.bin", 100);
        // Asking for 50 bytes at offset 90 of a 100-byte file reads only the 10 that remain,
        // returned as base64.
        module.readChunk(f.getPath(), 90, 50, p);
        ReadableMap chunk = p.map();
        assertEquals(10, chunk.getInt("bytesRead"));
        assertArrayEquals(Arrays.copyOfRange(Files.readAllBytes(f.toPath()), 90, 100), Base64.decode(chunk.getString("base64"), 0));
        file(app.getCacheDir(), "secret.bin", 10);
        // Both a file outside the local dir and a path that climbs out with .. are refused with
        // read_failed. The second starts with the local dir's path, so a plain string prefix check
        // would let it through.
        for (String path : new String[] {file(app.getFilesDir(), "o.bin", 10).getPath(), localDir() + "/../secret.bin"}) {
            P out = new P();
            module.readChunk(path, 0, 10, out);
            assertEquals("read_failed: path outside local dir", out.await().code + ": " + out.message);
        }
    }

    @Test
    public void shareToSystemReportsAChosenTargetOrADismissal() throws Exception {
        // The only test sharing a file: FileProvider keeps the roots of the first data dir it sees.
        File f = file(localDir(), "s.txt", 10);
        P p = new P(), dismissed = new P(), missing = new P(), empty = new P();
        // Sharing one file must launch a chooser under 42301. Its wrapped intent carries a content
        // uri from the com.cyvelor.shareout authority, the text hi and the read-grant flag (bit
        // 1).
        module.shareToSystem(list(map("path", f.getPath())), "hi", "text/plain", p);
        IntentForResult launch = started();
        assertEquals("42301 " + Intent.ACTION_CHOOSER, launch.requestCode + " " + launch.intent.getAction());
        Intent base = launch.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(base.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class).toString().startsWith("content://com.cyvelor.shareout/"));
        assertEquals("hi " + Intent.FLAG_GRANT_READ_URI_PERMISSION, base.getStringExtra(Intent.EXTRA_TEXT) + " " + (base.getFlags() & 1));
        // Sending SHARE_OUT_CHOSEN to this package resolves the pending share with status 1.
        app.sendBroadcast(new Intent("com.cyvelor.SHARE_OUT_CHOSEN").setPackage(app.getPackageName()));
        is(p, "status", 1);

        module.shareToSystem(list(), "text", "", dismissed);
        started();
        ctx.onActivityResult(activity, 42301, Activity.RESULT_CANCELED, null);
        // The clock is advanced 600 ms after the cancelled result before status 0 is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        is(dismissed, "status", 0);
        // A listed file that does not exist gives file_missing; no files and no text give empty.
        module.shareToSystem(list(map("path", f.getPath() + "x")), "", "", missing);
        is(missing, "status", -1, "message", "file_missing");
        module.shareToSystem(list(), "", "", empty);
        is(empty, "status", -1, "message", "empty");
    }

    @Test
    public void setShareEntryEnabledTogglesTheShareTarget() {
        ComponentName alias = new ComponentName(app, "com.cyvelor.ShareTargetAlias");
        // Enabling puts the alias in PackageManager's enabled state (1), and disabling puts it in
        // the disabled state (2).
        module.setShareEntryEnabled(true);
        assertEquals(1, app.getPackageManager().getComponentEnabledSetting(alias));
        module.setShareEntryEnabled(false);
        assertEquals(2, app.getPackageManager().getComponentEnabledSetting(alias));
    }

    @Test
    public void aShareIntoTheAppIsImportedAndTakenOnce() throws Exception {
        Uri uri = Uri.parse("content://test.docs/pic.png");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // Starting MainActivity with an ACTION_SEND intent carrying a stream and text hands the
        // share to ShareIntentHandler.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TEXT, "look https://example.com/x")).setup();
        // Blocks until an empty task on ShareIntentHandler's executor has run, which the test
        // relies on to order the import before its checks.
        ShareIntentHandler.executor.submit(() -> { }).get();
        // The host's own module hears the share.
        ReactContext host = ((ReactApplication) app).getReactHost().getCurrentReactContext();
        LocalFileModule hostModule = (LocalFileModule) host.getNativeModule("BonbonLocalFile");
        // The last event emitted on the host context must be shareInbound.
        assertEquals("shareInbound", host.getEmittedEvents().get(host.getEmittedEvents().size() - 1)[0]);
        P p = new P(), again = new P();
        hostModule.takePendingShare(p);
        ReadableMap share = p.map();
        // The shared text is returned whole as text, and the link inside it separately as url.
        assertEquals("look https://example.com/x", share.getString("text") + " " + share.getString("url"));
        assertTrue(new File(share.getArray("items").getMap(0).getString("path")).isFile());
        // takePendingShare hands the share out once; a second call resolves null.
        hostModule.takePendingShare(again);
        assertNull(again.await().value);
    }

    @Test
    public void invalidateSettlesEveryPendingCallAndDropsTheShareListener() throws Exception {
        P pick = new P(), share = new P(), upload = new P();
        // Leaves a pick, a chooser and a held upload all pending at once.
        module.pickDocuments(1, pick);
        module.shareToSystem(list(), "text", "", share);
        started();
        server.hold();
        module.uploadFile("h", file(app.getFilesDir(), "a.bin", 10).getPath(), server.url("/held"), map(), upload);
        assertTrue(server.awaitRequests(1, 5000));
        int events = ctx.getEmittedEvents().size();
        // The listener and staging calls here must emit no events.
        module.addListener("e");
        module.removeListeners(1);
        module.clearStaging();
        module.cancelStage("x");
        assertEquals(events, ctx.getEmittedEvents().size());
        // invalidate must settle all three pending calls as cancelled (status 0) and clear the
        // static share listener. The server is released so the held upload request can finish.
        module.invalidate();
        server.release();
        is(pick, "status", 0, "items", list(), "assets", list());
        is(share, "status", 0);
        assertTrue(upload.done.await(70, TimeUnit.SECONDS));
        is(upload, "status", 0);
        assertNull(ShareIntentHandler.shareListener);
    }
}
