/*
 * Robolectric tests for ReactiveTask, a Runnable built from a target object, an integer and an
 * argument; each test runs one or more tasks and then checks what happened to the target or to
 * collaborators the test controls. Most tests use DIRECT or idle so every callback has finished
 * before the assertions run. Other tests use platform or library classes directly
 * (ReentrantRunner, ReactHostImpl, JobInfoSchedulerService). Sink, session, OnePeriod, snapshot
 * and record build the codec and player fixtures, and only the player tests share them.
 */
package runner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.*;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import androidx.activity.OnBackPressedDispatcher;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.ConditionVariable;
import androidx.media3.exoplayer.source.MediaSource;
import app.dispatch.Listener;
import app.webview.Envelope;
import camera.PendingSurface;
import codec.*;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.facebook.react.defaults.DefaultReactHostDelegate;
import com.facebook.react.runtime.ReactHostImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import common.NetworkMonitor;
import common.Worker;
import db.Holder;
import emitters.Emitter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.*;
import jobs.Job;
import kotlin.Unit;
import messages.Message;
import player.*;
import preview.Binding;
import preview.SurfaceRequestHost;
import receivers.ShareOutReceiver;
import referrer.InstallReferrerHelper;
import render.Renderer;
import serial.ReentrantRunner;
import tasks.Result;
import timelines.MediaTimeline;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ReactiveTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Runs each task on the calling thread, so sink and listener callbacks finish before the next
     * line.
     */
    private static final Executor DIRECT = Runnable::run;

    /**
     * Runs everything queued on the main looper, such as broadcast delivery and posted callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps what a codec session hands its sink. */
    static final class Sink implements OutputSink {
        /**
         * post stores only the envelope's value; onEvent keeps whole events so code and cause can
         * be checked.
         */
        final List<Object> formats = new ArrayList<>();
        final List<Event> events = new ArrayList<>();

        @Override
        public void post(Envelope config) {
            formats.add(config.value);
        }

        @Override
        public void onEvent(Event event) {
            events.add(event);
        }
    }

    /**
     * Builds a session named "Encoder" in the given state, with a direct sink executor. The tests
     * use state 2 as active, 1 as ignoring errors, and 10 as an unknown state.
     */
    private static CodecSession session(int state, Sink sink) {
        CodecSession s = new CodecSession("Encoder");
        s.state = state;
        s.sink = sink;
        s.sinkExecutor = DIRECT;
        return s;
    }

    @Test
    public void backDispatcherTakesTheActivitysInvokedDispatcherOnCreate() throws Exception {
        ActivityController<Dispatcher> controller = Robolectric.buildActivity(Dispatcher.class);
        OnBackPressedDispatcher dispatcher = new OnBackPressedDispatcher();
        // The task runs before create, so the link to the activity's back dispatcher is made when
        // the activity is created; the private field is read through reflection.
        new ReactiveTask(controller.get(), 0, dispatcher).run();
        controller.create();
        Field invoked = OnBackPressedDispatcher.class.getDeclaredField("invokedDispatcher");
        invoked.setAccessible(true);
        assertSame(controller.get().getOnBackInvokedDispatcher(), invoked.get(dispatcher));
    }

    @Test
    public void encodeStartIsPostedToTheExecutor() {
        List<Runnable> queued = new ArrayList<>();
        CodecCallback cb = new CodecCallback(session(2, new Sink()));
        // The executor only queues, so the session is not started until the queued runnable runs.
        new ReactiveTask((Executor) queued::add, 1, cb).run();
        assertFalse(cb.session.started);
        queued.get(0).run();
        assertTrue(cb.session.started);
    }

    @Test
    public void entriesAreRemovedAndValuesForwarded() {
        CodecSession s = session(2, new Sink());
        Job job = new Job();
        FrameListener frames = new FrameListener() { };
        s.pendingJobs.add(job);
        s.frameListeners.add(frames);
        // With integer 2 the job is removed from pendingJobs, with 3 the frame listener from
        // frameListeners, and with 5 the listener from the registry.
        new ReactiveTask(s, 2, job).run();
        new ReactiveTask(s, 3, frames).run();
        SessionRegistry registry = new SessionRegistry();
        List<Object> got = new ArrayList<>();
        Listener listener = got::add;
        registry.listeners.put(listener, DIRECT);
        new ReactiveTask(registry, 5, listener).run();
        assertTrue(s.pendingJobs.isEmpty() && s.frameListeners.isEmpty() && registry.listeners.isEmpty());

        // Integers 4, 6, 11 and 22 each forward their argument to a listener or holder; the shared
        // list checks both delivery and order.
        new ReactiveTask(Map.entry(listener, DIRECT), 4, Message.ACTIVE).run();
        new ReactiveTask(listener, 6, Message.INACTIVE).run();
        Surface surface = new Surface(new SurfaceTexture(0));
        new ReactiveTask((SurfaceHolder) got::add, 11, surface).run();
        SurfaceRequestHost host = new SurfaceRequestHost();
        host.listener = got::add;
        PendingSurface request = new PendingSurface(new Size(640, 480));
        new ReactiveTask(new Renderer(host), 22, request).run();
        assertEquals(List.of(Message.ACTIVE, Message.INACTIVE, surface, request), got);
    }

    @Test
    public void codecErrorIsReportedOnlyInActiveStates() {
        // CodecException has no public constructor, so it is built through reflection with two
        // ints and a message.
        MediaCodec.CodecException error = ReflectionHelpers.callConstructor(MediaCodec.CodecException.class,
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "boom"));
        Sink sink = new Sink();
        CodecSession started = session(2, sink);
        new ReactiveTask(new CodecCallback(started), 7, error).run();
        // In state 2 an error moves the session to state 8 and sends the sink one event with code
        // 1 and the original exception.
        assertEquals(8, started.state);
        assertEquals(1, sink.events.get(0).code);
        assertSame(error, sink.events.get(0).cause);

        // In state 1 the error is dropped, so the sink still has one event.
        new ReactiveTask(new CodecCallback(session(1, sink)), 7, error).run();
        assertEquals(1, sink.events.size());
        IllegalStateException e = assertThrows(IllegalStateException.class,
                new ReactiveTask(new CodecCallback(session(10, sink)), 7, error)::run);
        // State 10 is not a known state; the error message shows null where a state name would be.
        assertEquals("Unknown state: null", e.getMessage());
    }

    @Test
    public void outputFormatReachesTheSinkUntilTheCodecIsReset() {
        Sink sink = new Sink();
        CodecCallback cb = new CodecCallback(session(2, sink));
        MediaFormat format = new MediaFormat();
        // The new format is posted to the sink until codecReset is set.
        new ReactiveTask(cb, 8, format).run();
        assertEquals(List.of(format), sink.formats);

        cb.codecReset = true;
        new ReactiveTask(cb, 8, format).run();
        assertEquals(1, sink.formats.size());
        // After a reset the format is dropped and a message is logged under the session's name.
        assertEquals("Receives onOutputFormatChanged after codec is reset.", ShadowLog.getLogsForTag("Encoder").get(0).msg);
    }

    @Test
    public void audioManagerIsHeldThenTheConditionOpens() {
        ConditionVariable ready = new ConditionVariable();
        // Integer 12 stores the system audio manager in a static holder, then opens the condition.
        new ReactiveTask(app, 12, ready).run();
        assertNotNull(audio.AudioHolder.audioManager);
        assertTrue(ready.isOpen());
    }

    @Test
    public void darkContentTurnsOnTheLightStatusBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "dark-content" turns on the light-status-bar flag on the decor view.
        new ReactiveTask(activity, 13, "dark-content").run();
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void stateIsDeliveredWhileTheWorkerThreadLives() throws Exception {
        HandlerThread thread = new HandlerThread("worker");
        thread.start();
        // The holder starts with state 1, and its worker posts to a separate HandlerThread.
        Holder holder = new Holder(new Worker(new Handler(thread.getLooper())), 1);
        player.Transform increment = s -> (Integer) s + 1;
        new ReactiveTask(holder, 19, increment).run();
        shadowOf(thread.getLooper()).idle();
        // The transform raises state from 1 to 2, and shown picks up 2 once the worker looper has
        // run.
        assertEquals(2, holder.state);
        assertEquals(2, holder.shown);

        thread.quit();
        thread.join();
        // After the worker thread ends, state still changes to 3 but shown stays 2, since a
        // Handler on a quit looper accepts no more messages.
        new ReactiveTask(holder, 19, increment).run();
        assertEquals(3, holder.state);
        assertEquals(2, holder.shown);
    }

    @Test
    public void connectivityChangesUpdateTheNetworkType() {
        NetworkMonitor monitor = new NetworkMonitor(DIRECT);
        // Integer 20 registers a ShareOutReceiver for connectivity broadcasts.
        new ReactiveTask(monitor, 20, app).run();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver instanceof ShareOutReceiver
                && w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // A connected Wi-Fi network gives network type 2; no active network gives 1.
        assertEquals(2, monitor.networkType);

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, monitor.networkType);
    }

    @Test
    public void bindingForgetsOnlyItsOwnRequestAndDisposesTheOutput() {
        PendingSurface request = new PendingSurface(new Size(640, 480));
        Binding binding = new Binding();
        binding.request = request;
        binding.requestCallback = new Object();
        Binding.Output output = new Binding.Output();
        binding.output = output;
        // When the binding's own request is passed, request, callback and output are cleared and
        // the output is disposed.
        new ReactiveTask(binding, 23, request).run();
        assertNull(binding.request);
        assertNull(binding.requestCallback);
        assertNull(binding.output);
        assertTrue(output.disposed);

        binding.request = request;
        Binding.Output next = new Binding.Output();
        binding.output = next;
        // A different request leaves the stored request in place, but the current output is still
        // disposed.
        new ReactiveTask(binding, 23, new PendingSurface(new Size(1, 1))).run();
        assertSame(request, binding.request);
        assertTrue(next.disposed);
    }

    @Test
    public void installReferrerClientConnectsThroughAProxyListener() {
        InstallReferrerHelper helper = new InstallReferrerHelper(app);
        // Integer 24 creates the referrer client and connects it with a listener built as a
        // dynamic proxy of listenerClass.
        new ReactiveTask(helper, 24, app).run();
        idle();
        assertNotNull(helper.client);
        assertTrue(Proxy.isProxyClass(helper.listener.getClass()));
        assertTrue(InstallReferrerHelper.listenerClass.isInstance(helper.listener));
        // Without a store service nothing is saved, and the client ends in state 3.
        assertFalse(app.getSharedPreferences("react-native-device-info", 0).contains("installReferrer"));
        // No store on the device: the setup fails and the connection is only ended (closed).
        assertEquals(3, (int) ReflectionHelpers.getField(helper.client, "clientState"));

        ComponentName store = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        // Registers a fake store service with the bind action and a set version code, so a second
        // helper can bind to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(store.getPackageName()).versionCode = 80837300;
        shadowOf(app).setComponentNameAndServiceForBindService(store, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                // The fake service returns a referrer built from the request's package_name, so
                // the stored value shows the package was sent.
                details.putString("install_referrer", "utm_source=" + request.getString("package_name"));
                return details;
            }
        });
        new ReactiveTask(new InstallReferrerHelper(app), 24, app).run();
        idle();
        assertEquals("utm_source=" + app.getPackageName(),
                app.getSharedPreferences("react-native-device-info", 0).getString("installReferrer", null));
        // After the referrer is read, the service connection is unbound once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void serialRunnerGoesOnAfterAFailingTask() {
        ReentrantRunner runner = new ReentrantRunner(DIRECT);
        List<String> ran = new ArrayList<>();
        // The task's exception reaches the caller of execute, and the runner still accepts and
        // runs the next task.
        assertThrows(IllegalStateException.class, () -> runner.execute(() -> {
            ran.add("a");
            throw new IllegalStateException();
        }));
        runner.execute(() -> ran.add("b"));
        assertEquals(List.of("a", "b"), ran);
    }

    @Test
    public void hostErrorReachesTheExceptionHandler() {
        List<Exception> handled = new ArrayList<>();
        ReactHostImpl host = new ReactHostImpl(app, new DefaultReactHostDelegate("index", null, new ArrayList<>(), null,
                e -> {
                    handled.add(e);
                    return Unit.INSTANCE;
                }, null), null);
        Result failed = new Result();
        IOException error = new IOException("x");
        failed.setError(error);
        // Integer 26 passes a failed result's error to the host's exception handler. A result with
        // no error throws IllegalStateException.
        new ReactiveTask(host, 26, failed).run();
        assertEquals(List.of(error), handled);
        assertThrows(IllegalStateException.class, new ReactiveTask(host, 26, new Result())::run);
    }

    @Test
    public void transportJobFinishesWithoutReschedule() {
        JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        // Uses the hidden JobParameters constructor through its full argument list, with job id 1.
        JobParameters params = new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);
        // onStartJob returns true, and after the main looper runs, the job finishes without asking
        // for a reschedule.
        assertTrue(service.onStartJob(params));
        idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void continuationGetsTheTaskOutcome() {
        Result done = new Result();
        done.setResult(5);
        Emitter first = new Emitter();
        // Integer 28 calls the callable and sends the outcome to the emitter: a finished result at
        // once, a pending one when it completes later.
        new ReactiveTask((Callable<Object>) () -> done, 28, first).run();
        assertEquals(5, first.result);

        Result later = new Result();
        Emitter second = new Emitter();
        new ReactiveTask((Callable<Object>) () -> later, 28, second).run();
        assertNull(second.result);
        later.setResult(6);
        assertEquals(6, second.result);

        Emitter failed = new Emitter();
        // A thrown exception becomes the emitter's error, while a CancellationException marks it
        // cancelled instead.
        new ReactiveTask((Callable<Object>) () -> {
            throw new IOException("x");
        }, 28, failed).run();
        assertTrue(failed.error instanceof IOException);
        Emitter cancelled = new Emitter();
        new ReactiveTask((Callable<Object>) () -> {
            throw new CancellationException();
        }, 28, cancelled).run();
        assertTrue(cancelled.cancelled);
    }

    /** One period, "p", at offset 500 in its window. */
    static final class OnePeriod extends MediaTimeline {
        /**
         * Lets one fixture act as either an empty or a non-empty timeline.
         */
        final boolean empty;

        OnePeriod(boolean empty) {
            this.empty = empty;
        }

        @Override
        public boolean isEmpty() {
            return empty;
        }

        @Override
        public Timeline.Period lookup(Object uid, Timeline.Period period) {
            // Only uid "p" resolves. The given period is filled in with offset 500 and returned,
            // and any other uid gives null.
            if (!"p".equals(uid)) {
                return null;
            }
            period.positionInWindowUs = 500;
            return period;
        }
    }

    private static Snapshot snapshot(MediaTimeline timeline, String periodUid, long position) {
        Snapshot s = new Snapshot();
        s.timeline = timeline;
        s.mediaId = new MediaSource.MediaPeriodId(periodUid);
        s.position = position;
        return s;
    }

    /**
     * Builds an update that counts as count pending operations and carries reason 2.
     */
    private static ExoRecord record(int count, Snapshot snapshot) {
        ExoRecord r = new ExoRecord();
        r.count = count;
        r.hasReason = true;
        r.reason = 2;
        r.snapshot = snapshot;
        return r;
    }

    @Test
    public void playbackUpdateIsAppliedWhenAllPendingUpdatesArrive() {
        OnePeriod child = new OnePeriod(false);
        PlayerImpl player = new PlayerImpl(snapshot(new PlaylistTimeline(child), "q", 0));
        player.items.add(new PlaylistItem());
        player.pendingCount = 1;
        Snapshot next = snapshot(new PlaylistTimeline(child), "p", 2000);
        // One pending update and a record counting 1 means the update is applied. The snapshot is
        // replaced, the playlist item takes the child timeline, and reason 2 is reported.
        new ReactiveTask(player, 99, record(1, next)).run();
        assertSame(next, player.snapshot);
        assertSame(child, ((PlaylistItem) player.items.get(0)).timeline);
        assertTrue(player.changed);
        assertEquals(2, player.reason);
        // The position is the snapshot position plus the period's window offset: 2000 + 500 =
        // 2500.
        assertEquals(2500, player.position);
        assertFalse(player.hasPendingReason);
    }

    @Test
    public void partialOrEmptyingUpdates() {
        Snapshot current = snapshot(new PlaylistTimeline(new OnePeriod(false)), "p", 0);
        PlayerImpl player = new PlayerImpl(current);
        player.items.add(new PlaylistItem());
        player.pendingCount = 2;
        player.maskIndex = 3;
        Snapshot emptied = snapshot(new OnePeriod(true), "p", 0);
        // With two pending updates, the first record is not enough, so the current snapshot and
        // maskIndex 3 are kept.
        new ReactiveTask(player, 99, record(1, emptied)).run();
        assertSame(current, player.snapshot);
        assertEquals(3, player.maskIndex);

        // The second record brings the pending count to zero. The empty snapshot is applied and
        // maskIndex is reset to -1.
        new ReactiveTask(player, 99, record(1, emptied)).run();
        assertSame(emptied, player.snapshot);
        assertEquals(-1, player.maskIndex);
    }
}
