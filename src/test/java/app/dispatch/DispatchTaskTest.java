/*
 * Runs DispatchTask, a Runnable whose action is picked by an integer selector or by the
 * constructor's shape, against many unrelated targets from Android media, camera, Fresco,
 * transport and activity code. Each test checks the state or callbacks that one run leaves behind.
 * Most tests pass DIRECT so posted work finishes inline. encoderEvents and intentService build
 * recording callbacks that write into got, and logged inspects Robolectric's ShadowLog.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.*;
import android.os.Bundle;
import android.util.Size;
import android.view.SurfaceView;
import androidx.activity.ComponentActivity;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.react.bridge.Callback;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.StagingArea;
import com.facebook.imagepipeline.image.EncodedImage;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import messages.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Executes each runnable immediately on the caller's thread, which keeps every callback
     * synchronous.
     */
    private static final Executor DIRECT = Runnable::run;
    /**
     * Shared recording list; a fresh one exists per test because JUnit 4 instantiates the class
     * for each method.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * True when any message logged under tag starts with prefix, so messages that append details
     * after a fixed lead still match.
     */
    private static boolean logged(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(prefix));
    }

    /**
     * Stores errors as objects and onEncodeStart as the string "start", so one list shows both
     * kinds of event in order.
     */
    private e0.m_2 encoderEvents() {
        return new e0.m_2() {
            @Override
            public void f(e0.g_2 error) {
                got.add(error);
            }

            @Override
            public void onEncodeStart() {
                got.add("start");
            }
        };
    }

    private I7.g_2 intentService(boolean fail) {
        return new I7.g_2() {
            @Override
            public void b(Intent i) {
                got.add(i);
                if (fail) throw new IllegalStateException();
            }
        };
    }

    @Test
    public void videoInputFormatReachesThePlayerAndItsAnalyticsListeners() {
        // The collector holds one AnalyticsListener that records each video input Format it
        // receives.
        n1.w_2.Collector collector = new n1.w_2.Collector();
        collector.listeners.add(new AnalyticsListener() {
            @Override
            public void onVideoInputFormatChanged(EventTime t, Format f, DecoderReuseEvaluation e) {
                got.add(f);
            }
        });
        n1.w_2 listener = new n1.w_2(new n1.w_2.Player(collector));
        Format format = new Format.Builder().setWidth(640).build();
        new DispatchTask(1, new V2.e_2(listener), format, null).run();
        // The format must be both stored on the player side, read through listener.a, and
        // forwarded once to the analytics listener.
        assertSame(format, listener.a.S);
        assertEquals(List.of(format), got);
    }

    @Test
    public void intentTaskCompletesEvenWhenHandlingThrows() {
        Intent intent = new Intent("x");
        TaskCompletionSource<Object> done = new TaskCompletionSource<>(), failed = new TaskCompletionSource<>();
        // The completion source ends up complete whether handling returns or throws, and the
        // exception still escapes run; got therefore holds the intent twice.
        new DispatchTask(2, intentService(false), intent, done).run();
        assertTrue(done.getTask().isComplete());
        assertThrows(IllegalStateException.class, new DispatchTask(2, intentService(true), intent, failed)::run);
        assertTrue(failed.getTask().isComplete());
        assertEquals(List.of(intent, intent), got);
    }

    @Test
    public void flagSelectsTheRunnable() {
        O.f_2 o = new O.f_2();
        P.e_2 p = new P.e_2();
        Runnable set = () -> got.add("s"), otherwise = () -> got.add("o");
        // Setting o.j picks the first runnable; p at its default state makes selector 7 run the
        // second one.
        o.j = true;
        new DispatchTask(3, o, set, otherwise).run();
        new DispatchTask(7, p, set, otherwise).run();
        assertEquals(List.of("s", "o"), got);
    }

    @Test
    public void submittedRequestCompletesTheCompleter() throws Exception {
        List<CallbackToFutureAdapter.Completer<Object>> completers = new ArrayList<>();
        // getFuture calls the resolver synchronously, so both completers are in the list as soon
        // as the two futures exist.
        CallbackToFutureAdapter.Resolver<Object> resolver = completers::add;
        ListenableFuture<Object> done = CallbackToFutureAdapter.getFuture(resolver);
        ListenableFuture<Object> failed = CallbackToFutureAdapter.getFuture(resolver);
        O.f_2 o = new O.f_2();
        C.G_2 request = new C.G_2();
        new DispatchTask(o, request, completers.get(0)).run();
        assertSame(request, o.a.current);
        // A successful submission completes the future with null.
        assertNull(done.get());
        P.e_2 p = new P.e_2();
        // Replacing p.a with a Requests that throws makes the exception become the future's
        // failure, surfacing as the cause of ExecutionException.
        p.a = new O.f_2.Requests() {
            @Override
            public void f(C.G_2 r) {
                throw new IllegalStateException("closed");
            }
        };
        new DispatchTask(p, request, completers.get(1)).run();
        assertEquals("closed", assertThrows(ExecutionException.class, failed::get).getCause().getMessage());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mapEntryConsumerGetsTheValue() {
        O.o_2 value = new O.o_2();
        // Map.entry pairs the consumer with the executor it runs on; with DIRECT, the value
        // reaches got during run.
        new DispatchTask(5, new B1.d_2(), value, Map.entry((Consumer<Object>) got::add, DIRECT)).run();
        assertEquals(List.of(value), got);
    }

    @Test
    public void emojiFontLoadFailsWithoutAProviderAndShutsTheExecutorDown() {
        // The executor is handed in so the test can see that run shuts it down after reporting the
        // failure.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new DispatchTask(8, new rb.h_2(0, RuntimeEnvironment.getApplication()), new W6.h5_2() {
            @Override
            public void a(Throwable t) {
                got.add(t.getMessage());
            }

            @Override
            public void onLoaded(Object repo) {
                got.add(repo);
            }
        }, executor).run();
        // No font provider is found in this environment, so only the failure callback fires, with
        // this message, and onLoaded never runs.
        assertEquals(List.of("EmojiCompat font provider not available on this device."), got);
        assertTrue(executor.isShutdown());
    }

    @Test
    public void alertIsShown() {
        Bundle args = new Bundle();
        // The dialog title comes from the bundle's "title" entry.
        args.putString("title", "Title");
        new DispatchTask(9, new U4.d_2(Robolectric.buildActivity(Activity.class).setup().get()), args,
                (Callback) x -> got.add(x)).run();
        assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void recorderDropsTheUnservicedRequestAndConfiguresTheNewOne() {
        X.E_2 recorder = new X.E_2(DIRECT, new X.e_2(), DIRECT);
        C.N0_2 old = new C.N0_2(new Size(640, 480)), request = new C.N0_2(new Size(1280, 720));
        // old is installed first; after the run it is marked through a(), and the new request
        // replaces it both in y and in a0.h.
        recorder.y = old;
        new DispatchTask(10, recorder, request, E.Y0_2.UPTIME).run();
        assertTrue(old.a());
        assertSame(request, recorder.y);
        assertSame(request, recorder.a0.h);
    }

    @Test
    public void encoderSessionIsKeptForItsRequestUnlessARecordingPersists() {
        X.E_2 recorder = new X.E_2(DIRECT, new X.e_2(), DIRECT);
        C.N0_2 request = new C.N0_2(new Size(1280, 720));
        // The same task runs three times. The first run creates a session, the second, with
        // nothing changed, keeps it and logs "Ignore the SurfaceRequest", and once
        // persistentRecording is true the third replaces it.
        DispatchTask configure = new DispatchTask(11, new X.C_2(recorder), request, null);
        configure.run();
        O.h_2 session = recorder.a0;
        // Values of session.c and the encoder type are checked only to show that the first run
        // built a complete session.
        assertEquals(4, session.c);
        assertTrue(session.encoder instanceof e0.z_2);
        configure.run();
        assertSame(session, recorder.a0);
        assertTrue(logged("Recorder", "Ignore the SurfaceRequest"));
        recorder.persistentRecording = true;
        configure.run();
        assertNotSame(session, recorder.a0);
    }

    @Test
    public void surfaceUpdateIsCancelledOnlyOnTheMainThread() {
        AtomicBoolean cancelled = new AtomicBoolean();
        E.N0_2 edge = new E.N0_2();
        X.J_2 listener = new X.J_2();
        edge.b.f.add(listener);
        edge.e.add(listener);
        DispatchTask cancel = new DispatchTask(12, cancelled, edge, listener);
        // Robolectric treats the test thread as the main thread, so this run succeeds, sets the
        // flag and removes the listener from both edge.b.f and edge.e.
        cancel.run();
        assertTrue(cancelled.get() && edge.b.f.isEmpty() && edge.e.isEmpty());
        // Run on a new thread, the same task throws IllegalStateException; FutureTask catches it
        // and get rethrows it as the cause of ExecutionException.
        FutureTask<Object> offMain = new FutureTask<>(cancel, null);
        new Thread(offMain).start();
        assertTrue(assertThrows(ExecutionException.class, offMain::get).getCause() instanceof IllegalStateException);
    }

    /** An in-memory pooled buffer, as Fresco's pools hand out. */
    static final class Bytes implements PooledByteBuffer {
        final byte[] data = {1, 2, 3};
        boolean closed;

        public int size() { return data.length; }

        public byte read(int i) { return data[i]; }

        /**
         * Clamps n to the bytes left after at; with at 1 and n 5, min(5, 3 - 1) copies 2 bytes and
         * returns 2.
         */
        public int read(int at, byte[] b, int off, int n) {
            n = Math.min(n, data.length - at);
            System.arraycopy(data, at, b, off, n);
            return n;
        }

        public long getNativePtr() { return 0; }

        public ByteBuffer getByteBuffer() { return ByteBuffer.wrap(data); }

        /**
         * close only sets a flag, so the test can check whether the image's buffer was released.
         */
        public void close() { closed = true; }

        public boolean isClosed() { return closed; }
    }

    @Test
    public void encodedImageIsWrittenThenLeavesTheStagingAreaAndIsClosed() throws Exception {
        File dir = tmp.newFolder();
        StagingArea staging = StagingArea.getInstance();
        SimpleCacheKey key = new SimpleCacheKey("http://host/a.jpg");
        Bytes bytes = new Bytes();
        CloseableReference<PooledByteBuffer> ref = CloseableReference.of(bytes);
        EncodedImage image = new EncodedImage(ref);
        ref.close();
        staging.put(key, image);
        // The run writes the image's bytes into dir and removes the key from staging; the single
        // file created is compared byte for byte with data.
        new DispatchTask(13, new Y3.b_2(dir, staging), key, image).run();
        assertArrayEquals(bytes.data, Files.readAllBytes(dir.listFiles()[0].toPath()));
        assertNull(staging.get(key));
        assertTrue(bytes.closed);
    }

    @Test
    public void audioSourceCallbackRegistersOnlyBeforeStart() {
        a0.c_2 source = new a0.c_2();
        X3.a_2 callback = new X3.a_2() { };
        // With the source at its default state, the executor and callback are stored in j and k.
        // After g is set to 2, the same call fails with AssertionError carrying the message.
        new DispatchTask(14, source, DIRECT, callback).run();
        assertSame(DIRECT, source.j);
        assertSame(callback, source.k);
        source.g = 2;
        assertEquals("The audio recording callback must be registered before the audio source is started.",
                assertThrows(AssertionError.class, new DispatchTask(14, source, DIRECT, callback)::run).getMessage());
    }

    @Test
    public void audioStreamCallbackIsSetBeforeStartAndRegisteredOnTheRecord() {
        // A real AudioRecord through Robolectric: microphone, 44100 Hz, mono 16-bit PCM, with a
        // 4096-byte buffer.
        a0.m_2 controller = new a0.m_2(new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 4096));
        B0.j_2 callback = got::add;
        I.j_2 executor = new I.j_2(DIRECT);
        new DispatchTask(15, controller, callback, executor).run();
        assertSame(callback, controller.g.h);
        assertSame(executor, controller.g.i);
        assertNotNull(controller.g.k);
        // Once controller.g.d is true, selector 15 refuses to set the callback and throws
        // IllegalStateException with this message.
        controller.g.d.set(true);
        assertEquals("AudioStream can not be started when setCallback.", assertThrows(IllegalStateException.class,
                new DispatchTask(15, controller, callback, executor)::run).getMessage());
    }

    @Test
    public void applicationServiceRunsItsRunnable() {
        com.onesignal.core.internal.application.impl.a_2 service = new com.onesignal.core.internal.application.impl.a_2();
        // The service serves as both the first and the third argument; its runnable runs during
        // run, so got holds "ran" at once.
        new DispatchTask(16, service, (Runnable) () -> got.add("ran"), service).run();
        assertEquals(List.of("ran"), got);
    }

    @Test
    public void encodeErrorCarriesMessageAndCause() {
        Throwable cause = new IllegalStateException();
        // This constructor shape delivers one error object to encoderEvents, carrying "m" as its
        // message and the given throwable as its cause.
        new DispatchTask(encoderEvents(), 0, "m", cause).run();
        e0.g_2 error = (e0.g_2) got.get(0);
        assertEquals("m", error.getMessage());
        assertSame(cause, error.getCause());
    }

    @Test
    public void stoppedEncoderGoesToItsPendingState() throws Exception {
        e0.z_2 encoder = new e0.z_2("Encoder");
        // Traced state changes of D: with no codec, 8 runs the runnable and becomes 1; with a
        // started codec, 6 becomes 3 and 7 becomes 9.
        encoder.D = 8;
        new DispatchTask(18, encoder, new ArrayList<>(), (Runnable) () -> got.add("stopped")).run();
        assertEquals(List.of("stopped"), got);
        assertEquals(1, encoder.D);

        String aac = MediaFormat.MIMETYPE_AUDIO_AAC;
        // Registers a fake AAC encoder with 64-byte input and output buffers and a no-op codec, so
        // createEncoderByType succeeds under Robolectric.
        ShadowMediaCodec.addEncoder(aac, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        encoder.e = MediaCodec.createEncoderByType(aac);
        encoder.e.configure(MediaFormat.createAudioFormat(aac, 44100, 1), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.e.start();
        encoder.D = 6;
        new DispatchTask(18, encoder, new ArrayList<>(), (Runnable) got::clear).run();
        assertEquals(3, encoder.D);
        encoder.D = 7;
        new DispatchTask(18, encoder, new ArrayList<>(), (Runnable) got::clear).run();
        assertEquals(9, encoder.D);
    }

    @Test
    public void newInputObserverGetsTheCurrentState() {
        e0.v_2 registry = new e0.v_2();
        // registry.b holds the current value; registration stores the executor in registry.a under
        // the observer and immediately sends the current value through it.
        registry.b = Message.ACTIVE;
        E.t0_2 observer = got::add;
        new DispatchTask(19, registry, observer, DIRECT).run();
        assertSame(DIRECT, registry.a.get(observer));
        assertEquals(List.of(Message.ACTIVE), got);
    }

    @Test
    public void encodeStartIsPostedUnlessTheEncoderFailed() {
        e0.z_2 encoder = new e0.z_2("Encoder");
        e0.x_2 holder = new e0.x_2(encoder);
        // With D at its default the start event is posted; with D 8 nothing is posted, so got
        // holds a single "start".
        new DispatchTask(20, holder, DIRECT, encoderEvents()).run();
        encoder.D = 8;
        new DispatchTask(20, holder, DIRECT, encoderEvents()).run();
        assertEquals(List.of("start"), got);
        encoder.D = 1;
        // With D 1 and an executor that refuses work, run does not throw; it logs under "Encoder"
        // instead.
        Executor rejecting = r -> {
            throw new RejectedExecutionException();
        };
        new DispatchTask(20, holder, rejecting, encoderEvents()).run();
        assertTrue(logged("Encoder", "Unable to post to the supplied executor."));
    }

    @Test
    public void surfaceViewTakesTheRequestOrRefusesItOnce() {
        h0.s_2 view = new h0.s_2(new SurfaceView(RuntimeEnvironment.getApplication()));
        C.N0_2 request = new C.N0_2(new Size(640, 480)), next = new C.N0_2(new Size(640, 480));
        // The first request is stored in view.f.b together with its 640x480 size, and the view
        // logs that it waits for a new Surface.
        new DispatchTask(27, view, request, null).run();
        assertSame(request, view.f.b);
        assertEquals(new Size(640, 480), view.f.a);
        assertTrue(logged("SurfaceViewImpl", "Wait for new Surface creation."));
        // With f.g true, a second request marks both requests through a(), completes
        // next.invalidated, and resets f.g to false.
        view.f.g = true;
        new DispatchTask(27, view, next, null).run();
        assertTrue(request.a() && next.a() && next.invalidated.isDone());
        assertFalse(view.f.g);
    }

    @Test
    public void transportEventIsStoredForARegisteredBackendOnly() {
        i6.a_2 scheduler = new i6.a_2(new k6.h_2());
        // Backends are looked up by the context's name; "cct" returns the event unchanged, so it
        // gets stored.
        scheduler.c.backends.put("cct", event -> event);
        d6.j_2 context = new d6.j_2("cct");
        d6.i_2 event = new d6.i_2();
        c2.d_2 callback = new c2.d_2(0);
        // callback.outcomes records one entry per run: null after success, then an exception
        // carrying the logged message for each failure.
        new DispatchTask(scheduler, context, callback, event).run();
        assertArrayEquals(new Object[] {context, event}, scheduler.stored.get(0));
        // A java.util.logging handler on the static logger i6.a_2.f captures messages; it is
        // removed once the runs are over.
        Handler handler = new Handler() {
            public void publish(LogRecord record) { got.add(record.getMessage()); }

            public void flush() { }

            public void close() { }
        };
        i6.a_2.f.addHandler(handler);
        new DispatchTask(scheduler, new d6.j_2("x"), callback, event).run();
        scheduler.c.backends.put("bad", e -> { throw new IllegalStateException("no"); });
        // A backend that throws is logged as "Error scheduling event" plus the exception message,
        // and the event is not stored.
        new DispatchTask(scheduler, new d6.j_2("bad"), callback, event).run();
        i6.a_2.f.removeHandler(handler);
        assertEquals(1, scheduler.stored.size());
        assertEquals(List.of("Transport backend 'x' is not registered", "Error scheduling event no"), got);
        assertNull(callback.outcomes.get(0));
        assertEquals("Transport backend 'x' is not registered", callback.outcomes.get(1).getMessage());
        assertEquals("no", callback.outcomes.get(2).getMessage());
    }

    @Test
    public void activityListenersAreRemoved() {
        // create() brings the activity far enough for listener registration; userLeaving then
        // fires any user-leave-hint listeners.
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        ComponentActivity activity = controller.get();
        Consumer<PictureInPictureModeChangedInfo> pip = got::add;
        Runnable leave = () -> got.add("leave");
        activity.addOnPictureInPictureModeChangedListener(pip);
        activity.addOnUserLeaveHintListener(leave);
        // Selector 99 removes both listeners, so neither the PiP change nor leaving adds anything
        // to got.
        new DispatchTask(99, activity, pip, leave).run();
        activity.onPictureInPictureModeChanged(true, new Configuration());
        controller.userLeaving();
        assertTrue(got.isEmpty());
    }
}
