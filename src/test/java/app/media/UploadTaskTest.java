/*
 * Calls UploadTask through many unrelated roles, each built by a different constructor: gradients,
 * LiveData observation, reference pools, surface and recorder results, location, native-library
 * recovery, encoder quirks, stream seeking, layout bounds, camera registration, billing and
 * WorkManager. Robolectric supplies the Context, the main Looper, camera and build shadows, and
 * logs. idle() drains queued main-looper work before assertions that depend on it. The helpers
 * read shader endpoints by reflection and render log entries as priority plus message.
 */
package app.media;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.*;
import android.hardware.camera2.*;
import android.location.Location;
import android.os.*;
import android.view.View;
import androidx.camera.video.internal.compat.quirk.ExtraSupportedQualityQuirk;
import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.*;
import androidx.work.impl.model.*;
import app.dispatch.*;
import camera.MeteringPointBuilder;
import cameracompat.*;
import com.android.billingclient.api.*;
import com.facebook.react.bridge.*;
import com.facebook.soloader.*;
import com.facebook.soloader.recovery.BaseApkPathHistory;
import encoder.*;
import extractor.*;
import fragments.FragmentOperation;
import gradient.*;
import install.InstallCallback;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import kotlin.coroutines.*;
import layout.LayoutHelper;
import location.*;
import messages.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import parsing.*;
import pool.*;
import processing.*;
import quirks.QuirkSet;
import references.*;
import tasks.GateHolder;
import util.GradientSpec;
import video.EncryptionInfo;

/** UploadTask's library roles, each called directly. */
@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Registers a camera id with default characteristics in the shadow CameraManager, so opening
     * that id can succeed.
     */
    private void addCamera(String id) {
        shadowOf(ctx.getSystemService(CameraManager.class)).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    /**
     * Renders the i-th entry for a tag as "priority message", where priority is the
     * android.util.Log level: 3 is DEBUG, 6 is ERROR.
     */
    private static String log(String tag, int i) {
        ShadowLog.LogItem it = ShadowLog.getLogsForTag(tag).get(i);
        return it.type + " " + it.msg;
    }

    /**
     * Reads the private endpoint fields mX0, mY0, mX1 and mY1 of the shader by reflection and
     * compares each within 0.001.
     */
    private static void assertLine(Shader s, float... xy) {
        for (int i = 0; i < 4; i++) {
            assertEquals(xy[i], (float) ReflectionHelpers.getField(s, new String[] {"mX0", "mY0", "mX1", "mY1"}[i]), 1e-3);
        }
    }

    @Test
    public void gradientLineFromAngleOrDirection() {
        ArrayList<FocusResult> stops = new ArrayList<>(List.of(new FocusResult(Color.RED, 0f), new FocusResult(Color.BLUE, 1f)));
        Shader s = new UploadTask(0, stops, new FixedAngleGradient(45), false).buildGradient(100, 100);
        // In a 100x100 box, 45 degrees gives a line from (0,100) to (100,0), the same as the
        // top-right direction. 0 degrees gives (0,100) to (0,0).
        assertLine(s, 0, 100, 100, 0);
        assertLine(new UploadTask(0, stops, new DirectionalGradient(CameraSelector.TO_TOP_RIGHT), false).buildGradient(100, 100), 0, 100, 100, 0);
        assertLine(new UploadTask(0, stops, new FixedAngleGradient(0), false).buildGradient(100, 100), 0, 100, 0, 0);
        // A GradientSpec that is neither of the two known kinds makes buildGradient throw.
        assertThrows(UnsupportedGradientException.class, () -> new UploadTask(0, stops, new GradientSpec() {}, false).buildGradient(1, 1));
    }

    @Test
    public void observableDeliversWhileListenedAndFetchesValue() throws Exception {
        UploadTask o = new UploadTask(1);
        List<Message> got = new ArrayList<>();
        Listener l = got::add;
        o.addListener(Runnable::run, l);
        // Lets any main-looper work queued by addListener finish before a value is set.
        idle();
        var live = (MutableLiveData<Object>) o.source;
        live.setValue(Message.ACTIVE);
        assertEquals(List.of(Message.ACTIVE), got);
        // asFlow().get() yields the current value; on a fresh observable with no value, it fails
        // with an IllegalStateException cause.
        assertEquals(Message.ACTIVE, o.asFlow().get());
        o.removeListener(l);
        idle();
        assertFalse(live.hasObservers());
        var e = assertThrows(ExecutionException.class, () -> new UploadTask(1).asFlow().get());
        assertTrue(e.getCause() instanceof IllegalStateException);
    }

    @Test
    public void releaseMakesEntryEvictableAndClosesReleasedValue() {
        ReferencePool pool = new ReferencePool(10);
        PoolEntry a = new PoolEntry("a", new ReleaseAction(null));
        a.refCount = 1;
        // Releasing the only reference leaves the entry in pool.cache.entries under its key;
        // releasing the same entry again throws.
        new UploadTask(a, 0, pool).releaseReference(null);
        assertSame(a, pool.cache.entries.get("a"));
        assertThrows(IllegalStateException.class, () -> new UploadTask(a, 0, pool).releaseReference(null));
        ReleaseAction v = new ReleaseAction(null);
        PoolEntry b = new PoolEntry("b", v);
        b.released = true;
        b.refCount = 1;
        // For an entry already marked released, dropping its last reference closes the value.
        new UploadTask(b, 0, pool).releaseReference(null);
        assertTrue(v.closed);
    }

    @Test
    public void surfaceOutputRegistersOrClosesAndLogsFailures() {
        // Before the gate closes, a frame is added to gate.outputs; afterwards the next frame is
        // closed instead.
        CloseGate gate = new CloseGate(Runnable::run);
        GateHolder holder = new GateHolder();
        holder.gate = gate;
        Frame f1 = new Frame();
        Frame f2 = new Frame();
        UploadTask t = new UploadTask(4, holder, null, false);
        t.handleResult(f1);
        gate.closed.set(true);
        t.handleResult(f2);
        assertEquals(List.of(f1), gate.outputs);
        assertTrue(f2.closed.get());
        ConversationFactory out = new ConversationFactory();
        UploadTask e = new UploadTask(4, null, out, false);
        // With state 2 a CancellationException is logged at DEBUG; with state 1 any other failure
        // is logged at ERROR, naming the PREVIEW target.
        out.state = 2;
        e.onError(new CancellationException());
        out.state = 1;
        e.onError(new RuntimeException());
        assertEquals("3 Downstream VideoCapture failed to provide Surface.", log("SurfaceProcessorNode", 0));
        assertTrue(log("SurfaceProcessorNode", 1).matches("6 .*Target: PREVIEW"));
    }

    /**
     * Counts signalSourceStopped calls, so the test can see the stop signal was sent exactly once.
     */
    static class Encoder implements CodecSession, EncoderInstance {
        int stopped;

        public void signalSourceStopped() { stopped++; }
    }

    @Test
    public void recorderReleasesItsEncoder() {
        EncryptionInfo state = new EncryptionInfo();
        Encoder x = new Encoder();
        state.pendingFuture = new CompletableFuture<>();
        state.session = x;
        UploadTask t = new UploadTask(7, state, new OutputHandle(), false);
        // A null result leaves outputHandle unset. The session's result cancels the pending
        // future, signals stop once and installs t.source as the handle.
        t.handleResult(null);
        assertNull(state.outputHandle);
        t.handleResult(x);
        assertTrue(state.pendingFuture.isCancelled());
        assertEquals(1, x.stopped);
        assertSame(t.source, state.outputHandle);
        t.onError(new RuntimeException("x"));
        // Failures are logged at DEBUG; they are the third Recorder entry, hence index 2.
        assertEquals("3 Error in ReadyToReleaseFuture: java.lang.RuntimeException: x", log("Recorder", 2));
    }

    @Test
    public void cachedLocationOnlyWhenYoungEnough() {
        Location loc = new Location("gps");
        // The fix is 1 s old. With maxAgeMillis 5000 it is delivered; with 500 it is too old, so
        // requestLocation runs, as it does for a null location, each adding null.
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - 1_000_000_000L);
        List<Location> got = new ArrayList<>();
        LocationSession s = new LocationSession(ctx, (ss, l) -> got.add(l)) {
            @Override
            public void requestLocation() { got.add(null); }
        };
        LocationConfig cfg = new LocationConfig();
        UploadTask t = new UploadTask(0, s, cfg, false);
        cfg.maxAgeMillis = 5000;
        t.handleResult(loc);
        cfg.maxAgeMillis = 500;
        t.handleResult(loc);
        t.handleResult(null);
        assertEquals(Arrays.asList(loc, null, null), got);
    }

    @Test
    public void baseApkCheckThrowsOnlyWhenApkIsMissing() throws Exception {
        BaseApkPathHistory h = new BaseApkPathHistory(5);
        UnsatisfiedLinkError e = new UnsatisfiedLinkError("x");
        // A sourceDir pointing nowhere throws NoBaseApkException naming the path; an existing
        // temporary file makes recovery return false.
        ctx.getApplicationInfo().sourceDir = "/missing/base.apk";
        var ex = assertThrows(NoBaseApkException.class, () -> new UploadTask(ctx, 0, h).recoverFromLinkError(e, new SoSource[0]));
        assertTrue(ex.getMessage().startsWith("Base apk does not exist: /missing/base.apk. "));
        ctx.getApplicationInfo().sourceDir = File.createTempFile("base", ".apk").getPath();
        assertFalse(new UploadTask(ctx, 0, h).recoverFromLinkError(e, new SoSource[0]));
    }

    @Test
    public void motoCGets480pProfileFromHighQuality() {
        // The quirk applies only to this brand and model; after the brand changes, quality 1
        // returns the provider's own track.
        ShadowBuild.setBrand("motorola");
        ShadowBuild.setModel("moto c");
        Track high = EncoderProfile.of(30, 2, List.of(), List.of(new EncoderFormat(2, "video/avc", 1_000_000, 30, 640, 480, 1, 8, 0, 0)));
        TrackProvider p = new TrackProvider() {
            public boolean hasTrack(int q) { return q == 1; }
            public Track getTrack(int q) { return q == 1 ? high : null; }
        };
        QuirkSet quirks = new QuirkSet(List.of(new ExtraSupportedQualityQuirk()));
        UploadTask t = new UploadTask(quirks, () -> "1", p);
        assertTrue(t.hasTrack(4));
        EncoderFormat f = (EncoderFormat) t.getTrack(4).getFormats().get(0);
        // 1,125,000 equals the 1,000,000 bitrate scaled by the width ratio 720/640, with the
        // height kept at 480.
        assertEquals(List.of(720, 480, 1_125_000), List.of(f.width, f.height, f.bitrate));
        // Quality 4 is reported available although the provider knows only 1, and both qualities
        // return the same derived track.
        assertSame(t.getTrack(4), t.getTrack(1));
        ShadowBuild.setBrand("google");
        assertSame(high, new UploadTask(quirks, () -> "1", p).getTrack(1));
    }

    /**
     * The input always reports position 0 and peeks from the start of d, so every seek sees the
     * whole array from its first byte.
     */
    private static SeekResult seek(UploadTask s, byte[] d, long target) {
        return s.seekToTime(new ExtractorInput() {
            public long getPosition() { return 0; }
            public long getLength() { return d.length; }
            public void peekFully(int offset, int length, byte[] target) { System.arraycopy(d, 0, target, offset, length); }
        }, target);
    }

    @Test
    public void psSeekerFindsThePackAroundTheTarget() {
        // Two 36-byte packs, SCR 90 000 and 180 000 ticks, no stuffing, each with one 16-byte PES packet.
        String pes = "000001E00010" + "FF".repeat(16);
        byte[] ps = HexFormat.of().parseHex("000001BA440016FC840100000300" + pes + "000001BA44002DF9040100000300" + pes);
        UploadTask s = new UploadTask(new CameraStateType());
        long u = Long.MIN_VALUE + 1;
        // Each row is target time, expected result type, expected timestamp and expected byte
        // offset; u is the expected timestamp in rows whose type is 0.
        long[][] cases = {{1_500_000, 0, u, 4}, {500_000, -1, 1_000_000, 0}, {1_050_000, 0, u, 4}, {3_000_000, -2, 2_000_000, 72}};
        for (long[] c : cases) {
            SeekResult r = seek(s, ps, c[0]);
            assertEquals(Arrays.toString(c), List.of(c[1], c[2], c[3]), List.of((long) r.type, r.timestamp, r.offset));
        }
        // Forty zero bytes hold no pack, so NOT_FOUND comes back.
        assertSame(SeekResult.NOT_FOUND, seek(s, new byte[40], 0));
        // flush empties the parse buffer, leaving its limit at 0.
        s.flush();
        assertEquals(0, ((ParsableBytes) s.holder).limit);
    }

    @Test
    public void boundsCheckPicksPreferredThenLastAcceptable() {
        View[] v = new View[3];
        for (int i = 0; i < 3; i++) {
            v[i] = new View(ctx);
            // The children span [0,10], [5,20] and [15,30] horizontally; inside the parent [0,20],
            // v[0] and v[1] fit, and v[2] runs past the end.
            v[i].layout(new int[] {0, 5, 15}[i], 0, new int[] {10, 20, 30}[i], 1);
        }
        UploadTask b = new UploadTask(new LayoutHelper() { // parent [0, 20]
            public int getParentStart() { return 0; }
            public int getParentEnd() { return 20; }
            public View getChildAt(int i) { return v[i]; }
            public int getChildStart(View c) { return c.getLeft(); }
            public int getChildEnd(View c) { return c.getRight(); }
        });
        assertEquals(List.of(true, false), List.of(b.isViewInBounds(v[1]), b.isViewInBounds(v[2])));
        // The same flag value is passed as the preferred set in the first two calls. A forward
        // scan from 0 stops at v[0], and a backward scan from 2 stops at v[1].
        assertSame(v[0], b.findViewWithin(0, 3, 0x6003, 0));
        assertSame(v[1], b.findViewWithin(2, -1, 0x6003, 0));
        // With nothing preferred and that value as the acceptable set, v[1] is returned, the later
        // of the two in-bounds views, not the first.
        assertSame(v[1], b.findViewWithin(0, 3, 0, 0x6003));
    }

    @Test
    public void cameraManagerOpensAndKeepsOneWrapperPerCallback() throws Exception {
        addCamera("0");
        // Callbacks go through a main-thread Handler, so onOpened arrives only after idle().
        CameraRegistry reg = new CameraRegistry(new Handler(Looper.getMainLooper()));
        UploadTask m = new UploadTask(ctx, reg);
        List<CameraDevice> opened = new ArrayList<>();
        var cb = new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice d) { opened.add(d); }
            public void onDisconnected(CameraDevice d) {}
            public void onError(CameraDevice d, int e) {}
        };
        m.openCamera2("0", Runnable::run, cb);
        idle();
        assertEquals(1, opened.size());
        var k = new CameraManager.AvailabilityCallback() {};
        m.registerAvailability(Runnable::run, k);
        // Registering the same callback twice keeps a single wrapper; unregistering removes it and
        // marks it unregistered.
        m.registerAvailability(Runnable::run, k);
        AvailabilityWrapper w = (AvailabilityWrapper) reg.wrappers.get(k);
        assertEquals(1, reg.wrappers.size());
        m.unregisterAvailability(k);
        assertTrue(reg.wrappers.isEmpty() && w.unregistered);
    }

    @Test
    public void surfaceManagerBuildsOnePerCameraSharingTheCounter() throws Exception {
        addCamera("0");
        addCamera("1");
        UploadTask s = new UploadTask(ctx, new Object(), new LinkedHashSet<>(List.of("0", "1")));
        var built = (Map<String, MeteringPointBuilder>) s.source;
        assertEquals(Set.of("0", "1"), built.keySet());
        // One builder per camera id, all sharing s.holder as their counter.
        for (MeteringPointBuilder b : built.values()) assertSame(s.holder, b.counter);
    }

    @Test
    public void animatorCancelEndsTheAnimator() {
        ValueAnimator a = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        a.start();
        // Cancelling jumps the animator to its end: it stops and its value is 1.
        new UploadTask(a, 0, new FragmentOperation()).onCancel();
        assertFalse(a.isRunning());
        assertEquals(1f, (float) a.getAnimatedValue(), 0f);
    }

    @Test
    public void purchasesResumeWithOneRecordEach() throws Exception {
        List<Object> resumed = new ArrayList<>();
        var cont = new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { resumed.add(result); }
        };
        List<Purchase> bought = List.of(new Purchase("{}", ""), new Purchase("{}", ""));
        UploadTask q = new UploadTask(cont, 0, "subs");
        // 0 is BillingResponseCode.OK and yields one record per purchase, each with type "subs"; 6
        // is ERROR and resumes with an empty list.
        q.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(0).build(), bought);
        q.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(6).build(), bought);
        List<?> records = (List<?>) resumed.get(0);
        assertEquals(2, records.size());
        for (Object r : records) assertEquals("subs", ((Map<?, ?>) r).get("type"));
        assertEquals(List.of(), resumed.get(1));
    }

    @Test
    public void workTagsOfASpec() {
        WorkDatabase db = WorkDatabase.create(ctx, Runnable::run, true);
        db.workSpecDao().insertWorkSpec(new WorkSpec("w1", "W"));
        db.workTagDao().insert(new WorkTag("t1", "w1"));
        db.workTagDao().insert(new WorkTag("t2", "w1"));
        UploadTask t = new UploadTask((WorkDatabase_Impl) db);
        // Both inserted tags come back for w1, and a null id gives an empty list.
        assertEquals(Set.of("t1", "t2"), new HashSet<>(t.getTagsForWorkSpec("w1")));
        assertEquals(List.of(), t.getTagsForWorkSpec(null));
    }

    @Test
    public void installResultGoesToTheCallbackForAnyFile() {
        List<Object[]> calls = new ArrayList<>();
        // The callback receives one argument array whose first element is a map carrying the
        // InstallCallback's channel.
        new UploadTask((Callback) calls::add, 0, null).sendResult(new File("x"), new InstallCallback("ch1", "d1"));
        assertEquals(1, calls.size());
        assertEquals("ch1", ((ReadableMap) calls.get(0)[0]).getString("channel"));
    }

    @Test
    public void textHelpersAndSnapshotMap() {
        UploadTask t = new UploadTask((Object) new Object());
        t.addParameter(1, "a");
        t.addParameter(null, "b");
        // Parameters keep insertion order, and null values print as "null".
        assertEquals("Object{a=1, b=null}", t.toString());
        assertEquals("Foo(bar)", new UploadTask("Foo", 19, "bar").toString());
        UploadTask u = new UploadTask(14);
        var src = (HashMap<String, Integer>) u.source;
        src.put("a", 1);
        // The map is a read-only copy of source taken at the first call; later calls return the
        // same object, and later writes to source do not show in it.
        Map<String, Integer> m = u.getUnmodifiableMap();
        assertThrows(UnsupportedOperationException.class, () -> m.put("b", 2));
        src.put("b", 2);
        assertSame(m, u.getUnmodifiableMap());
        assertEquals(Map.of("a", 1), m);
        // clearReferences sets source to null.
        u.clearReferences();
        assertNull(u.source);
    }
}
