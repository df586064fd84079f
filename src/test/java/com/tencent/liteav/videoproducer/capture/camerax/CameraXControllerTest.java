/*
 * Drives CameraXController through start, setting changes and stop on Robolectric, with two shadow
 * cameras registered through CameraManager. Camera 0 faces back and carries zoom, exposure, flash,
 * focus, face and stabilization characteristics; camera 1 faces front and sets only facing and
 * orientation. startCapture and stopCapture run on a single worker thread via onWorker, which
 * keeps idling the main looper the controller was built with until the task ends. Results are read
 * from the controller's getters and also from the Camera2CameraControlImpl and preview
 * SurfaceRequest objects reachable through ProcessCameraProvider, so each check confirms that a
 * setting reached the camera objects.
 */
package com.tencent.liteav.videoproducer.capture.camerax;

import static android.hardware.camera2.CameraCharacteristics.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import androidx.lifecycle.Lifecycle;

import C.Camera;
import C.SurfaceRequest;
import C.e_2;
import C.f_2;
import C.x_2;
import W.ProcessCameraProvider;
import v.Camera2CameraControlImpl;
import v.Camera2CameraInfoImpl;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.liteav.base.util.CameraRotation;
import com.tencent.liteav.base.util.PlatformContext;
import com.tencent.liteav.videoproducer.capture.CameraCaptureParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CameraXControllerTest {
    /**
     * One thread keeps start and stop in order and off the main thread; tearDown shuts it down
     * after each test.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Collects the error values the controller passes to the startCapture callback.
     */
    private final List<Integer> errors = new ArrayList<>();
    /**
     * Texture name 0 is enough: the tests only check that the preview surface wraps this same
     * object.
     */
    private final SurfaceTexture texture = new SurfaceTexture(0);
    private CameraXController c;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtils.initApplicationContext(app);
        // Built on the main looper, which Robolectric runs on the test thread, so anything it
        // posts there runs only when a test idles that looper.
        c = new CameraXController(new PlatformContext(Looper.getMainLooper()));
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    /**
     * Back camera 0 has a 4000×3000 sensor, zoom ratios 1–8, exposure indexes -12..12 in 1/3
     * steps, fps ranges (15,30) and (30,30) and output sizes 1280×720 and 640×480. Front camera 1
     * sets no FLASH_INFO_AVAILABLE, and the tests show it reports no torch.
     */
    private void addCameras() {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics b = shadowOf(back);
        // LENS_FACING 1 is the back lens and 0 the front lens, per the platform constants.
        b.set(LENS_FACING, 1);
        b.set(SENSOR_ORIENTATION, 90);
        b.set(CONTROL_ZOOM_RATIO_RANGE, new Range<>(1f, 8f));
        b.set(CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        b.set(CONTROL_AE_COMPENSATION_STEP, new Rational(1, 3));
        b.set(FLASH_INFO_AVAILABLE, true);
        b.set(CONTROL_MAX_REGIONS_AF, 1);
        b.set(STATISTICS_INFO_MAX_FACE_COUNT, 5);
        b.set(SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        b.set(LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION, new int[] {0, 1});
        b.set(CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {0, 1});
        b.set(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30), new Range<>(30, 30)});
        b.set(SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        shadowOf(manager).addCamera("0", back);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(LENS_FACING, 0);
        shadowOf(front).set(SENSOR_ORIENTATION, 270);
        shadowOf(manager).addCamera("1", front);
    }

    /**
     * The test thread is the main looper's thread, so it idles that looper in a loop while the
     * worker runs. Anything the task posts there, or waits on there, can then finish, and the loop
     * does not exit before the task does.
     */
    private <T> T onWorker(Callable<T> task) throws Exception {
        Future<T> f = worker.submit(task);
        while (!f.isDone()) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(1);
        }
        // One last idle runs anything posted as the task finished, before its result or exception
        // is returned.
        shadowOf(getMainLooper()).idle();
        return f.get();
    }

    private boolean start(boolean front) throws Exception {
        CameraCaptureParams p = new CameraCaptureParams();
        p.isFrontCamera = front;
        // A portrait 720×1280 request at 30 fps; the tests expect the landscape 1280×720 output
        // size to be chosen for it.
        p.width = 720;
        p.height = 1280;
        p.fps = 30;
        return onWorker(() -> c.startCapture(p, texture, (ctl, e) -> errors.add(e)));
    }

    private void stop() throws Exception {
        onWorker(() -> {
            c.stopCapture();
            return null;
        });
    }

    private static Camera camera(String id) {
        // Finds the camera object for a camera id among ProcessCameraProvider.b.a.cameras; an
        // unknown id fails the test with that id as the message.
        for (Camera cam : ProcessCameraProvider.b.a.cameras) {
            if (((Camera2CameraInfoImpl) cam.d()).cameraId.equals(id)) return cam;
        }
        throw new AssertionError(id);
    }

    private static Camera2CameraControlImpl control(String id) {
        return (Camera2CameraControlImpl) camera(id).b();
    }

    @Test
    public void startPreviewsAtChosenSizeAndRefusesUiThreadAndRepeats() throws Exception {
        addCameras();
        // Called on the test thread, which is the main looper thread here, startCapture returns
        // false; the worker-thread call that follows succeeds.
        assertFalse(c.startCapture(new CameraCaptureParams(), texture, null));
        assertTrue(start(false));
        // Of 1280×720 and 640×480, the 16:9 size that matches the swapped 720×1280 request is
        // picked.
        assertEquals(new com.tencent.liteav.base.util.Size(1280, 720), c.getPreviewSize());
        assertEquals(CameraRotation.ROTATION_90, c.getCameraSystemRotation());
        assertEquals(8, c.getMaxZoom());
        assertTrue(c.isZoomSupported() && c.isTorchSupported() && c.isCameraFocusPositionInPreviewSupported());
        // 720×1280 swapped is the preview's 16:9 shape; 480×640 is 4:3, so it does not match.
        assertTrue(c.isCurrentPreviewSizeAspectRatioMatch(720, 1280, false));
        assertFalse(c.isCurrentPreviewSizeAspectRatioMatch(480, 640, false));
        assertSame(texture, shadowOf(camera("0").preview.request.surface).getSurfaceTexture());
        // For a 30 fps request, (30,30) is chosen over (15,30).
        assertEquals(new Range<>(30, 30), control("0").requestOptions.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        // A second start while already capturing returns false.
        assertFalse(start(false));
    }

    @Test
    public void startWithoutCameraFails() throws Exception {
        // With no camera registered, start fails and no preview size is set. The later start
        // succeeds once cameras exist, so the failed start left nothing that blocks a new one.
        assertFalse(start(false));
        assertNull(c.getPreviewSize());
        addCameras();
        assertTrue(start(false));
    }

    @Test
    public void stopReleasesSurfaceClosesCameraAndAllowsRestart() throws Exception {
        addCameras();
        assertTrue(start(false));
        // The request is kept so that after stop the test can check its result and surface.
        SurfaceRequest req = camera("0").preview.request;
        stop();
        // stop resets the derived values: no preview size, max zoom 1 and rotation value 0.
        assertNull(c.getPreviewSize());
        assertEquals(1, c.getMaxZoom());
        assertEquals(0, c.getCameraSystemRotationValue());
        assertEquals(0, req.result.code);
        assertFalse(req.surface.isValid());
        assertNull(camera("0").preview);
        // The camera's state value ends at x_2.CLOSED, and a fresh start still succeeds
        // afterwards.
        assertEquals(x_2.CLOSED, ((e_2) camera("0").d().c().getValue()).a);
        assertTrue(start(false));
    }

    @Test
    public void zoomExposureTorchAndFocusReachCamera() throws Exception {
        addCameras();
        // Zoom set before start is applied on start: 0.5 maps onto the 1–8 ratio range as 1 + 0.5
        // × 7 = 4.5.
        c.setZoom(0.5f);
        assertTrue(start(false));
        Camera2CameraControlImpl ctl = control("0");
        assertEquals(4.5f, ctl.zoomRatio, 0.001f);
        // 1.5 lies past the top of the range and ends at the maximum ratio, 8.
        c.setZoom(1.5f);
        assertEquals(8f, ctl.zoomRatio, 0.001f);
        // 20 is clamped to the largest index, 12; the 1/3 step reads back as 0.333.
        c.setExposureCompensation(20);
        assertEquals(12, ctl.exposureIndex);
        assertEquals(0.333f, c.getExposureCompensationStep(), 0.001f);
        // A normalized -0.5 scales the 12-index half range to index -6.
        c.setExposureCompensationNormalization(-0.5f);
        assertEquals(-6, ctl.exposureIndex);
        c.turnOnTorch(true);
        assertTrue(ctl.torch);
        // With a 1280×720 preview, a tap at (640, 360) becomes the point (0.5, 0.5); the main
        // looper is idled before the focus action is read.
        c.startAutoFocusAtPosition(640, 360);
        shadowOf(getMainLooper()).idle();
        assertEquals(0.5f, ctl.focusAction.points.get(0).a, 0.001f);
        assertEquals(0.5f, ctl.focusAction.points.get(0).b, 0.001f);
        assertEquals(3, ctl.focusAction.flags);
        // No idle follows this tap, and the check expects the earlier point's a value to be
        // unchanged.
        c.startAutoFocusAtPosition(1280, 0);
        assertEquals(0.5f, ctl.focusAction.points.get(0).a, 0.001f);
        // Turning tap-to-focus off clears the control's focus action.
        c.enableTapToFocus(false);
        assertNull(ctl.focusAction);
    }

    @Test
    public void frontCameraWithoutFlashGetsNoTorch() throws Exception {
        addCameras();
        assertTrue(start(true));
        // Without flash on the front camera, the torch request is not applied: isTorchSupported is
        // false and the control's torch stays off. Sensor orientation 270 gives ROTATION_270.
        c.turnOnTorch(true);
        assertFalse(c.isTorchSupported());
        assertFalse(control("1").torch);
        assertEquals(CameraRotation.ROTATION_270, c.getCameraSystemRotation());
    }

    @Test
    public void stabilizationModesReachCamera() throws Exception {
        addCameras();
        assertTrue(start(false));
        // Mode 3 sets both optical and video stabilization to 1; mode 1 sets optical to 0 and
        // keeps video stabilization at 1.
        c.setCameraStabilizationMode(3);
        assertEquals(1, control("0").requestOptions.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        assertEquals(1, control("0").requestOptions.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
        c.setCameraStabilizationMode(1);
        assertEquals(0, control("0").requestOptions.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        assertEquals(1, control("0").requestOptions.get(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE));
    }

    @Test
    public void faceDetectionTracksFacesAndIsoUntilStop() throws Exception {
        addCameras();
        // Face detection requested before start is applied on start as face-detect mode 1, and
        // stop sets it back to 0.
        c.enableFaceDetection(true);
        assertTrue(start(false));
        assertEquals(1, control("0").requestOptions.get(CaptureRequest.STATISTICS_FACE_DETECT_MODE));
        assertTrue(c.isCameraAutoFocusFaceModeSupported());
        CaptureResult r = ShadowCaptureResult.newCaptureResult();
        shadowOf(r).set(CaptureResult.SENSOR_SENSITIVITY, 400);
        shadowOf(r).set(CaptureResult.STATISTICS_FACES,
                new Face[] {new Face.Builder().setBounds(new Rect(1000, 750, 2000, 1500)).setScore(90).build()});
        // Feeds the capture result straight into the static hook, with no capture session
        // delivering it.
        CameraXController.onCaptureResult(c, r);
        assertEquals(400, c.getCurrentCameraISO());
        // Face bounds in the 4000×3000 sensor array are scaled to the 1280×720 preview, x by 0.32
        // and y by 0.24, so (1000, 750, 2000, 1500) becomes (320, 180, 640, 360).
        assertEquals(List.of(new Rect(320, 180, 640, 360)), c.getCameraFaceRect().rects);
        stop();
        assertEquals(0, control("0").requestOptions.get(CaptureRequest.STATISTICS_FACE_DETECT_MODE));
        // stop also clears the recorded ISO back to 0.
        assertEquals(0, c.getCurrentCameraISO());
    }

    @Test
    public void cameraErrorReachesCallbackOnlyWhilePreviewing() throws Exception {
        addCameras();
        assertTrue(start(false));
        Camera2CameraInfoImpl info = (Camera2CameraInfoImpl) camera("0").d();
        // Pushes an e_2 with x_2.CLOSING and f_2(6, null) into the camera's state value; after
        // idling, the callback has received the single value 4.
        info.c().setValue(new e_2(x_2.CLOSING, new f_2(6, null)));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(4), errors);
        stop();
        // The same state change after stop reaches no callback, so errors still holds one entry.
        info.c().setValue(new e_2(x_2.CLOSING, new f_2(6, null)));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(4), errors);
    }

    @Test
    public void lifecycleOwnerMovesThroughStates() {
        // A new owner starts in CREATED; start() and destroy() move it to STARTED and then
        // DESTROYED.
        CameraXController.SimpleLifecycleOwner owner = new CameraXController.SimpleLifecycleOwner();
        assertEquals(Lifecycle.State.CREATED, owner.getLifecycle().getCurrentState());
        owner.start();
        assertEquals(Lifecycle.State.STARTED, owner.getLifecycle().getCurrentState());
        owner.destroy();
        assertEquals(Lifecycle.State.DESTROYED, owner.getLifecycle().getCurrentState());
    }
}
