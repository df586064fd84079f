/*
 * Covers the many cases DispatchRunnable handles. Each runnable is built from a target, a value
 * and two ints, then run synchronously with run() on the test thread. Targets include a
 * frame-processor proxy, an activity result registry, a listener set, toast and video modules, a
 * DRM listener holder, receivers and result handlers, an exposure request, and camera2 callback
 * holders. The last int differs by kind of dispatch, from 0 for frame processors up to 15 for
 * device callbacks. Cases whose effect goes through the main looper idle it before asserting.
 */
package com.zalterio.camera.frameprocessors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import activity.HostResultRegistry;
import android.app.Application;
import android.content.IntentSender;
import android.hardware.camera2.*;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSource;
import camera2.*;
import com.brentvatne.react.VideoManagerModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.toast.ToastModule;
import common.ExposureCounter;
import concurrent.Job;
import delegate.Delegate;
import dispatch.*;
import exposure.ExposureRequest;
import java.util.*;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import listeners.Dispatcher;
import session.SessionHolder;
import stream.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything queued on the main looper; the video-view and camera2 cases need it before
     * their callbacks have fired.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Request code 5 maps to key "k", whose callback appends each result to got under the given
     * contract, and "k" is marked as launched.
     */
    private static HostResultRegistry registry(List<Object> got, ActivityResultContract<?, ?> contract) {
        HostResultRegistry r = new HostResultRegistry();
        r.requestCodeToKey.put(5, "k");
        r.keyToCallback.put("k", new HostResultRegistry.Holder(got::add, contract));
        r.launchedKeys.add("k");
        return r;
    }

    @Test
    public void frameProcessorIsSetForItsViewTag() {
        VisionCameraProxy proxy = new VisionCameraProxy();
        FrameProcessor processor = new FrameProcessor();
        // The third argument, 7, is the view tag the processor is stored under.
        new DispatchRunnable(proxy, processor, 7, 0).run();
        assertSame(processor, proxy.frameProcessors.get(7));
    }

    @Test
    public void activityResultGoesToTheLaunchedCallbackOrWaits() {
        List<Object> got = new ArrayList<>();
        HostResultRegistry r = registry(got, new ActivityResultContracts.StartActivityForResult());
        // Request code 5 resolves to key k; with a callback present the result is delivered and k
        // is no longer marked launched.
        new DispatchRunnable(r, new ActivityResultContract.SynchronousResult<>("v"), 5, 1).run();
        assertEquals(Arrays.asList("v"), got);
        assertFalse(r.launchedKeys.contains("k"));

        // With no callback registered, the result is stored in parsedPendingResults under k
        // instead.
        r.keyToCallback.clear();
        new DispatchRunnable(r, new ActivityResultContract.SynchronousResult<>("w"), 5, 1).run();
        assertEquals("w", r.parsedPendingResults.get("k"));
    }

    @Test
    public void failedIntentSenderLaunchIsACancelledResult() {
        List<Object> got = new ArrayList<>();
        HostResultRegistry r = registry(got, new ActivityResultContracts.StartIntentSenderForResult());
        IntentSender.SendIntentException error = new IntentSender.SendIntentException("x");
        // A SendIntentException becomes a result with code 0 (Activity.RESULT_CANCELED) whose data
        // carries the exception under the contract's extra key.
        new DispatchRunnable(r, error, 5, 2).run();
        ActivityResult result = (ActivityResult) got.get(0);
        assertEquals(0, result.getResultCode());
        assertSame(error, result.getData().getSerializableExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION"));
    }

    @Test
    public void listenerEventSkipsReleasedHolders() {
        Dispatcher live = new Dispatcher("live");
        Dispatcher released = new Dispatcher("released");
        // A holder marked cancelled is skipped: its listener gets no event and it is not notified.
        released.cancelled = true;
        List<Object> invoked = new ArrayList<>();
        ListenerSet.Event<Object> event = invoked::add;
        new DispatchRunnable(new CopyOnWriteArraySet<>(Arrays.asList(live, released)), event, 3, 5).run();
        assertEquals(Arrays.asList("live"), invoked);
        // Only the live holder runs the event and records its flag 3.
        assertTrue(live.handler.build().contains(3));
        assertTrue(live.notified);
        assertFalse(released.notified);
    }

    @Test
    public void toastShowsTheText() {
        // The string value is shown as the toast text.
        new DispatchRunnable(new ToastModule(new ReactApplicationContext(app)), "hello", 0, 6).run();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoViewCallbackGetsTheViewOfItsTag() {
        VideoManagerModule module = new VideoManagerModule(new ReactApplicationContext(app));
        View view = new View(app);
        module.views.put(9, view);
        List<Object> got = new ArrayList<>();
        Function1<Object, Unit> callback = v -> {
            got.add(v);
            return Unit.INSTANCE;
        };
        new DispatchRunnable(module, callback, 9, 7).run();
        // Tag 8 has no view, so the callback gets null; neither callback has run until the main
        // looper is idled.
        new DispatchRunnable(module, callback, 8, 7).run();
        idle();
        assertEquals(Arrays.asList(view, null), got);
    }

    @Test
    public void drmSessionAcquiredIsForwarded() {
        List<Object> got = new ArrayList<>();
        MediaSource.MediaPeriodId id = new MediaSource.MediaPeriodId("p");
        DrmSessionEventListener listener = new DrmSessionEventListener() {
            @Override
            public void onDrmSessionAcquired(int windowIndex, MediaSource.MediaPeriodId periodId, int state) {
                got.addAll(Arrays.asList(windowIndex, periodId, state));
            }
        };
        // The pair supplies the window index and period id and the third argument becomes the
        // state, giving (0, id, 2) and then (2, null, 4).
        new DispatchRunnable(new SessionHolder(listener), Pair.create(0, id), 2, 8).run();
        new DispatchRunnable(new SessionHolder(listener), Pair.create(2, null), 4, 8).run();
        assertEquals(Arrays.asList(0, id, 2, 2, null, 4), got);
    }

    @Test
    public void valuesReachTheirReceiversAndHandlers() {
        List<Object> got = new ArrayList<>();
        // The Request's two fields reach the receiver together with the int 1; the Delegate then
        // gets the int 2 as what and "o" as obj.
        new DispatchRunnable(new Request("a", "b"), (stream.Receiver) (x, y, v) -> got.addAll(Arrays.asList(x, y, v)), 1, 9).run();
        new DispatchRunnable(new Delegate((what, obj) -> got.addAll(Arrays.asList(what, obj))), "o", 2, 10).run();
        SuccessResult success = new SuccessResult();
        FailureResult failure = new FailureResult();
        CallbackHandler handler = new CallbackHandler() {
            @Override
            public void onSuccess(int id, SuccessResult result) {
                got.addAll(Arrays.asList(id, result));
            }

            @Override
            public void onFailure(int id, FailureResult result) {
                got.addAll(Arrays.asList(id, result));
            }
        };
        // The same handler gets onSuccess or onFailure according to the last argument, with id 7
        // both times.
        new DispatchRunnable(handler, success, 7, 11).run();
        new DispatchRunnable(handler, failure, 7, 12).run();
        assertEquals(Arrays.asList("a", "b", 1, 2, "o", 7, success, 7, failure), got);
    }

    @Test
    public void exposureCompensationRunsOnAnActiveCameraOnly() {
        CaptureControl control = new CaptureControl();
        ExposureCounter counter = new ExposureCounter();
        ExposureRequest request = new ExposureRequest(control, counter);
        request.active = true;
        Job previous = new Job();
        request.runningCompleter = previous;
        Job job = new Job();
        // Index 2 reaches a new listener on the control and the session is updated once. job
        // replaces the running completer, and the previous completer fails with a cancellation
        // message.
        new DispatchRunnable(request, job, 2, 13).run();
        assertEquals(2, control.listeners.get(0).index);
        assertEquals(1, control.sessionUpdates);
        assertSame(job, request.runningCompleter);
        ExecutionException cancelled = assertThrows(ExecutionException.class, previous.future::get);
        assertEquals("Cancelled by another setExposureCompensationIndex()", cancelled.getCause().getMessage());

        // Inactive camera: the counter drops from 4 to 0 and the job fails with
        // OperationCanceledException, wrapped in ExecutionException by get().
        request.active = false;
        counter.count = 4;
        Job inactive = new Job();
        new DispatchRunnable(request, inactive, 3, 13).run();
        assertEquals(0, counter.count);
        ExecutionException e = assertThrows(ExecutionException.class, inactive.future::get);
        assertTrue(e.getCause() instanceof camera.OperationCanceledException);
        assertEquals("Camera is not active.", e.getCause().getMessage());
    }

    @Test
    public void camera2CallbacksAreForwarded() throws Exception {
        CameraManager manager = app.getSystemService(CameraManager.class);
        // Empty characteristics suffice, because the camera is opened only to get real
        // CameraDevice and session objects.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        List<Object> got = new ArrayList<>();
        CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice camera) {
                got.add(camera);
            }

            @Override
            public void onDisconnected(CameraDevice camera) {
            }

            @Override
            public void onError(CameraDevice camera, int error) {
                got.add(error);
            }
        };
        Handler main = new Handler(Looper.getMainLooper());
        // onOpened is delivered through the main-looper handler, so got holds the device only
        // after idling.
        manager.openCamera("0", deviceCallback, main);
        idle();
        CameraDevice device = (CameraDevice) got.get(0);
        // Even with an empty output list, onConfigured arrives after idling and supplies the
        // session.
        device.createCaptureSession(new ArrayList<>(), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                got.add(session);
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
            }
        }, main);
        idle();
        CameraCaptureSession session = (CameraCaptureSession) got.get(1);
        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureSequenceAborted(CameraCaptureSession s, int sequenceId) {
                got.addAll(Arrays.asList(s, sequenceId));
            }
        };
        // Sequence id 4 reaches onCaptureSequenceAborted along with the session.
        new DispatchRunnable(new CaptureHolder(captureCallback), session, 4, 14).run();
        // Only the int 2 is appended, which matches onError(device, 2); onOpened would have
        // appended the device.
        new DispatchRunnable(new DeviceHolder(deviceCallback), device, 2, 15).run();
        assertEquals(Arrays.asList(device, session, session, 4, 2), got);
    }
}
