/*
 * Runs a camera through the imported camera library, sending preview frames into a caller-supplied
 * SurfaceTexture and exposing zoom, exposure, torch, tap-to-focus, stabilization, face detection
 * and ISO to the capture pipeline. startCapture runs on a worker thread, posts bindPreview to the
 * main looper and blocks on startLatch. The latch is released by onSurfaceRequested, by a failure
 * path or by stopCapture; after that, stored zoom, exposure and torch settings are applied again
 * to the new camera. stopCapture posts unbindPreview to the main looper, waits for it, then resets
 * per-session fields. Results of asynchronous camera calls are only logged, by listeners on the
 * main looper, while captureCallback feeds ISO and face rectangles back from every completed
 * capture.
 */
package com.tencent.liteav.videoproducer.capture.camerax;

import C.Camera;
import C.CameraInfo;
import C.CameraSelector;
import C.CameraState;
import C.ErrorType;
import C.ExposureState;
import C.FocusMeteringAction;
import C.FocusMeteringResult;
import C.L0_2;
import C.MeteringPoint;
import C.OperationCanceledException;
import C.Preview;
import C.StateError;
import C.SurfaceProvider;
import C.SurfaceRequest;
import C.ZoomState;
import C.e_2;
import C.f0_2;
import C.f_2;
import C.x_2;

import E.CameraControlInternal;
import E.CameraInfoInternal;
import E.MutableOptionsBundle;
import E.Option;
import E.OptionPriority;
import E.OptionsBundle;
import E.j0_2;

import androidx.core.util.Preconditions;

import J.d_2;

import W.ProcessCameraProvider;

import W6.Q5_2;

import androidx.core.util.Consumer;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.Observer;

import com.tencent.liteav.base.ContextUtils;
import com.tencent.liteav.base.monitor.MonitorLock;
import com.tencent.liteav.base.util.CameraRotation;
import com.tencent.liteav.base.util.LiteavLog;
import com.tencent.liteav.base.util.MathUtils;
import com.tencent.liteav.base.util.PlatformContext;
import com.tencent.liteav.base.util.Size;
import com.tencent.liteav.videoproducer.capture.CameraCaptureParams;
import com.tencent.liteav.videoproducer.capture.CameraControllerInterface;
import com.tencent.liteav.videoproducer.capture.CameraEventCallback;
import com.tencent.liteav.videoproducer.capture.CameraUtils;
import com.tencent.liteav.videoproducer.capture.FaceRect;
import com.tencent.liteav.videoproducer.capture.FaceTracker;
import com.tencent.liteav.videoproducer.common.FpsRange;
import com.tencent.liteav.videoproducer.producer.config.StabilizationMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.common.util.concurrent.ListenableFuture;

import rb.h_2;

import u.Camera2ImplConfig;

import v.Camera2CameraControlImpl;
import v.Camera2CameraInfoImpl;

/**
 * Fulfils the capture controller contract and also serves as the preview's surface provider, so
 * one object owns the camera session and hands out the output Surface.
 */
public class CameraXController extends CameraControllerInterface implements SurfaceProvider {

    private static final String TAG = "CameraXController";

    private final PlatformContext                     platformContext;
    private final Handler                             mainHandler;
    private final Executor                            mainExecutor;
    private final MonitorLock                         stateLock               = new MonitorLock();
    /**
     * Outcome of the latest bind. notifyBindResult writes it before counting the latch down, so
     * the thread waiting in startCaptureInternal reads the final value after await returns.
     */
    private final AtomicBoolean                       bindResult              = new AtomicBoolean(false);
    /**
     * A new latch is made for each start. notifyBindResult and stopCapture may both count it down;
     * extra countDown calls on a released latch have no effect.
     */
    private       CountDownLatch                      startLatch;
    private       ProcessCameraProvider               cameraProvider;
    private       SimpleLifecycleOwner                lifecycleOwner;
    /**
     * Written on the main looper by bindPreview and cleared by unbindPreview. Every reader copies
     * it to a local first, so one method call works with a single camera even if the field changes
     * meanwhile.
     */
    private volatile Camera                           camera;
    /**
     * Becomes PREVIEWING only after a fully successful start and returns to IDLE at the end of
     * stopCapture. startCapture refuses to run unless it is IDLE, and camera errors are forwarded
     * only while it is PREVIEWING.
     */
    private          CaptureState                     captureState            = CaptureState.IDLE;
    private volatile CameraEventCallback              eventCallback;
    private volatile SurfaceTexture                   surfaceTexture;
    private volatile Size                             previewSize;
    /**
     * Replaced on every start from the capture params; a null isFrontCamera keeps it true.
     */
    private volatile boolean                          frontCamera             = true;
    private volatile CameraRotation                   systemRotation          = CameraRotation.NORMAL;
    private volatile List<Size>                       supportedPreviewSizes;
    /**
     * Null means no correction, so size selection falls back to the sensor rotation read during
     * bind.
     */
    private volatile CameraRotation                   rotationCorrection      = null;
    private volatile int                              resolutionStrategy      = 1;
    private volatile boolean                          dynamicFpsEnabled       = false;
    /**
     * Zoom position in 0..1. It survives stopCapture and is mapped onto each new camera's ratio
     * range by applyZoom.
     */
    private          float                            zoomFraction            = 0f;
    /**
     * Last normalized exposure. It survives stopCapture and is applied again after every
     * successful start.
     */
    private          float                            exposureNormalization   = 0f;
    /**
     * Both ratios stay at 1.0 until a start reads the zoom state, so isZoomSupported is false with
     * no camera, or when the camera reports no maximum above 1.
     */
    private          float                            minZoomRatio            = 1.0f;
    private          float                            maxZoomRatio            = 1.0f;
    private          boolean                          torchOn                 = false;
    private          boolean                          tapToFocusEnabled       = true;
    private          boolean                          focusPositionSupported  = false;
    /**
     * Allows only one tap-to-focus request at a time. It is set by compareAndSet in
     * startAutoFocusAtPosition and cleared when the request completes, when submission throws, or
     * when capture stops.
     */
    private final    AtomicBoolean                    autoFocusing            = new AtomicBoolean(false);
    private          StabilizationMode                stabilizationMode       = StabilizationMode.OFF;
    /**
     * Makes the OIS/EIS ability check run once per session; both startCaptureInternal and
     * stopCapture clear it so a newly bound camera is checked again.
     */
    private          boolean                          stabilizationChecked    = false;
    private          boolean                          oisSupported            = false;
    private          boolean                          eisSupported            = false;
    /**
     * The user switch, read by bindPreview and by onCaptureResult.
     */
    private volatile boolean                          faceDetectionEnabled    = false;
    /**
     * Set only when bindPreview wrote face detection into the preview config. stopCapture uses it
     * to decide whether to send a request turning detection off.
     */
    private volatile boolean                          faceDetectionActive     = false;
    private final    FaceTracker                      faceTracker             = new FaceTracker();
    /**
     * Read only inside bindPreview; 0 turns face AE off, and 2 and 3 are limited to one camera
     * facing each.
     */
    private volatile int                              faceAeMode              = 0;
    /**
     * Reference frame for face bounds in onCaptureResult. While it is null, no faces are passed to
     * the tracker.
     */
    private volatile Rect                             sensorActiveArraySize;
    private volatile int                              currentIso              = 0;
    /**
     * Put into the preview config by bindPreview, so it fires for every completed capture of that
     * preview and passes the result to onCaptureResult.
     */
    private final    CameraCaptureSession.CaptureCallback captureCallback     =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                               TotalCaptureResult result) {
                    onCaptureResult(CameraXController.this, result);
                }
            };

    public CameraXController(PlatformContext platformContext) {
        this.platformContext = platformContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Every future listener in this class runs on the main looper, because this executor posts
        // each task to mainHandler.
        this.mainExecutor = mainHandler::post;
    }

    // 将 CameraX 的相机错误码转换为预览错误类型
    public static int toSurfaceRotation(int errorCode) {
        // Codes 1 and 2 give 1, 3 and 6 give 4, 5 and 7 give 2, 8 gives 5, and any other code, 4
        // included, gives 0. For example, CameraStateObserver turns error code 6 into 4 before
        // passing it to onCameraError.
        switch (errorCode) {
            case 1:
            case 2:
                return 1;
            case 3:
            case 6:
                return 4;
            case 5:
            case 7:
                return 2;
            case 8:
                return 5;
            default:
                return 0;
        }
    }

    // 是否开启动态帧率，绑定预览时用于选择 AE 目标帧率范围，默认关闭
    @Override
    public void enableCameraDynamicFps(boolean isEnable) {
        // Only bindPreview reads this value, so a change affects the next start and not the
        // running preview.
        dynamicFpsEnabled = isEnable;
        LiteavLog.i(TAG, "enableCameraDynamicFps:" + isEnable);
    }

    // 是否开启人脸检测，默认关闭
    @Override
    public void enableFaceDetection(boolean isEnable) {
        // Detection is written into the camera config only at the next bind. Switching it off
        // mid-session stops onCaptureResult from updating faces, but the camera request is
        // switched off only by stopCapture.
        faceDetectionEnabled = isEnable;
        LiteavLog.i(TAG, "enable face detection is: " + isEnable);
    }
    
    // 是否开启触摸对焦
    @Override
    public void enableTapToFocus(boolean isEnable) {
        // Acts only on a real change, so repeating the same value neither logs nor cancels
        // anything.
        if (tapToFocusEnabled != isEnable) {
            LiteavLog.i(TAG, "enableTapToFocus:" + isEnable);
            tapToFocusEnabled = isEnable;
            final Camera cam = camera;
            if (!tapToFocusEnabled && cam != null) {
                // 关闭触摸对焦时，取消当前的对焦与测光
                logFutureResult(cam.b().h(), "cancelFocusAndMetering", null);
            }
        }
    }

    // 获取人脸识别区域
    @Override
    public FaceRect getCameraFaceRect() {
        // Returns whatever onCaptureResult last gave the tracker; stopCapture resets the tracker.
        return faceTracker.getFaceRect();
    }

    // 获取相机传感器的旋转角度
    @Override
    public CameraRotation getCameraSystemRotation() {
        // NORMAL until a bind reads the sensor, and set back to NORMAL by stopCapture.
        return systemRotation;
    }

    // 获取相机传感器的旋转值
    @Override
    public int getCameraSystemRotationValue() {
        return systemRotation.mValue;
    }

    // 获取当前相机的 ISO 值
    @Override
    public int getCurrentCameraISO() {
        // Last SENSOR_SENSITIVITY from a capture result. It is 0 when a result lacks it, and
        // stopCapture also sets it back to 0.
        return currentIso;
    }

    // 获取曝光调节的步长
    @Override
    public float getExposureCompensationStep() {
        final Camera cam = camera;
        if (cam == null) {
            LiteavLog.e(TAG, "getExposureCompensationStep fail, mCameraStatus:" + captureState);
            return 0f;
        }
        Rational step = cam.d().j().e();
        // A NaN step gives 0 here instead of being passed on to callers.
        if (step.isNaN()) {
            LiteavLog.e(TAG, "getExposureCompensationStep fail, step is NaN");
            return 0f;
        }
        return step.floatValue();
    }

    // 获取最大缩放值
    @Override
    public int getMaxZoom() {
        // Rounds the maximum ratio to the nearest int, so 4.5 gives 5 and the no-camera default of
        // 1.0 gives 1.
        return Math.round(maxZoomRatio);
    }

    // 返回预览成像宽度 / 高度
    @Override
    public Size getPreviewSize() {
        // Null until the first surface request of a session, and cleared again by stopCapture.
        return previewSize;
    }

    // 返回当前打开的摄像头是否支持人脸检测
    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        final Camera cam = camera;
        // Reads the max face count characteristic on every call; the answer is false while no
        // camera is bound.
        return cam != null && isFaceDetectionSupported(cam.d());
    }

    // 返回摄像头是否支持指定位置对焦
    @Override
    public boolean isCameraFocusPositionInPreviewSupported() {
        // Computed once per start by startCaptureInternal, and false after stopCapture.
        return focusPositionSupported;
    }

    // 指定采集分辨率，判断最终预览的尺寸是否在长宽比上适配
    @Override
    public boolean isCurrentPreviewSizeAspectRatioMatch(int inputWidth, int inputHeight, boolean isFuzzyMatching) {
        // Recomputes the size bindPreview would choose for these inputs, with the same rotation
        // rule (the correction if set, else the sensor rotation) and the current strategy. It then
        // compares that size's aspect ratio with the size the camera delivered. The result is
        // false before the first surface request or when supported sizes could not be read.
        final Size actualSize = previewSize;
        final List<Size> supportedSizes = supportedPreviewSizes;
        if (actualSize == null || supportedSizes == null) {
            LiteavLog.w(TAG, "isCurrentPreviewSizeAspectRatioMatch fail, status:" + captureState);
            return false;
        }
        final CameraRotation correction = rotationCorrection;
        final CameraRotation targetRotation = correction == null ? systemRotation : correction;
        final Size expectSize = CameraUtils.findBestPreviewSize(supportedSizes, targetRotation, inputWidth,
                inputHeight, resolutionStrategy);
        return CameraUtils.isAspectRatioMatch(actualSize, expectSize, isFuzzyMatching);
    }

    // 返回当前打开的摄像头设备是否支持手电筒功能
    @Override
    public boolean isTorchSupported() {
        final Camera cam = camera;
        return cam != null && cam.d().s();
    }

    // 返回当前打开的摄像头设备是否支持缩放功能
    @Override
    public boolean isZoomSupported() {
        return maxZoomRatio > 1;
    }

    /**
     * Called when the bound preview asks for an output surface, and it completes the start: the
     * bind result is reported from here, not from bindPreview. So startCapture only succeeds once
     * a surface has actually been requested.
     */
    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
        final SurfaceTexture st = surfaceTexture;
        // With no texture, because capture was stopped or never started, the request is not served
        // and a waiting start is told the bind failed.
        if (st == null) {
            request.d();
            notifyBindResult(false);
            return;
        }
        final android.util.Size resolution = request.b;
        // previewSize, the face tracker and the texture buffer all take the requested resolution.
        // Frames, tap-to-focus normalization and face rectangles therefore share one coordinate
        // space.
        previewSize = new Size(resolution.getWidth(), resolution.getHeight());
        faceTracker.setPreviewSize(resolution.getWidth(), resolution.getHeight());
        LiteavLog.i(TAG, "request surface, size:" + resolution.getWidth() + "x" + resolution.getHeight());
        st.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
        // Each request gets a fresh Surface around the shared texture. It is handed over with its
        // own SurfaceReleaseListener, run on mainExecutor.
        final Surface surface = new Surface(st);
        request.b(surface, mainExecutor, new SurfaceReleaseListener(surface));
        notifyBindResult(true);
    }

    // 设置相机的旋转校正角度，无效值时取消校正
    @Override
    public void setCameraRotationCorrectionValue(int rotationValue) {
        // An invalid value clears the correction and restores the sensor-based rotation. The
        // change matters at the next bind and in isCurrentPreviewSizeAspectRatioMatch.
        rotationCorrection = CameraRotation.isValid(rotationValue) ? CameraRotation.fromValue(rotationValue) : null;
        LiteavLog.i(TAG, "camera rotation correction is " + rotationCorrection);
    }

    // 设置相机防抖策略（OIS + EIS），仅在相机成功启动后生效
    @Override
    public void setCameraStabilizationMode(int mode) {
        final StabilizationMode stabilizationMode = StabilizationMode.fromValue(mode);
        final Camera cam = camera;
        // Returns before storing anything when no camera is bound, so a mode set before start is
        // dropped. Because stopCapture puts the mode back to OFF, setting the same mode again on a
        // new session is applied.
        if (stabilizationMode == this.stabilizationMode || cam == null) {
            return;
        }
        LiteavLog.i(TAG, "setCameraStabilizationMode:" + stabilizationMode);
        // The ability is read once per session from the two characteristics. A missing
        // characteristic counts as unsupported, because containsOne returns false for null.
        if (!stabilizationChecked) {
            stabilizationChecked = true;
            // 检查当前摄像头的 OIS / EIS 能力
            final Camera abilityCamera = camera;
            if (abilityCamera == null) {
                LiteavLog.w(TAG, "checkCameraStabilizationAbility failed, status: " + captureState);
                oisSupported = false;
                eisSupported = false;
            } else {
                final CameraInfo cameraInfo = abilityCamera.d();
                oisSupported = containsOne(getCameraCharacteristic(cameraInfo,
                        CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION));
                eisSupported = containsOne(getCameraCharacteristic(cameraInfo,
                        CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES));
                LiteavLog.i(TAG, "Front camera:" + frontCamera + ",check camera stabilization ability, OIS supported: "
                        + oisSupported + ", EIS supported: " + eisSupported);
            }
        }
        this.stabilizationMode = stabilizationMode;
        final Camera configCamera = camera;
        if (configCamera == null) {
            LiteavLog.i(TAG, "applyStabilizationConfig skipped, camera is not ready");
            return;
        }
        try {
            StabilizationConfig config;
            // AUTO and HIGH enable whatever is supported. MEDIUM prefers OIS alone and otherwise
            // uses EIS, LOW uses EIS only, and anything else enables neither. For example, MEDIUM
            // with OIS false and EIS true gives OIS off and EIS on.
            switch (this.stabilizationMode) {
                case AUTO:
                case HIGH:
                    config = new StabilizationConfig(oisSupported, eisSupported);
                    break;
                case MEDIUM:
                    if (oisSupported) {
                        config = new StabilizationConfig(true, false);
                        break;
                    }
                    config = new StabilizationConfig(false, eisSupported);
                    break;
                case LOW:
                    config = new StabilizationConfig(false, eisSupported);
                    break;
                default:
                    config = new StabilizationConfig(false, false);
                    break;
            }
            // Both keys are written every time, 1 when enabled and 0 otherwise, so a lower mode
            // also switches off what a higher one turned on.
            MutableOptionsBundle options = MutableOptionsBundle.d();
            Integer oisMode = config.oisEnabled ? CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON : CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF;
            options.q(Camera2ImplConfig.N(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE), oisMode);
            Integer eisMode = config.eisEnabled ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON : CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF;
            options.q(Camera2ImplConfig.N(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE), eisMode);
            h_2 request = new h_2(1, OptionsBundle.c(options));
            CameraControlInternal control = configCamera.b().b();
            Preconditions.checkArgument(control instanceof Camera2CameraControlImpl,
                    "CameraControl doesn't contain Camera2 implementation.");
            logFutureResult(((Camera2CameraControlImpl) control).m.a(request), "applyStabilizationConfig",
                    "OIS:" + config.oisEnabled + ", EIS:" + config.eisEnabled);
        } catch (Throwable e) {
            LiteavLog.e(TAG, "applyStabilizationConfig failed", e);
        }
    }

    // 设置曝光补偿值（原始值）
    @Override
    public void setExposureCompensation(int value) {
        final Camera cam = camera;
        if (cam == null) {
            LiteavLog.e(TAG, "setExposureCompensation fail, mCameraStatus:" + captureState);
            return;
        }
        final ExposureState exposureState = cam.d().j();
        if (!exposureState.b()) {
            LiteavLog.i(TAG, "camera doesn't support exposure compensation");
            return;
        }
        final Range<Integer> range = exposureState.d();
        // Clamped into the camera's own range: with a range of -12..12, a value of 20 is sent as
        // 12.
        int exposure = MathUtils.clamp(value, range.getLower(), range.getUpper());
        logFutureResult(cam.b().p(exposure), "setExposureCompensation", "exposure: " + exposure);
    }

    // 设置曝光补偿值（归一化值）
    @Override
    public void setExposureCompensationNormalization(float value) {
        // Stored even without a camera, and startCaptureInternal applies it after the next
        // successful bind.
        exposureNormalization = value;
        updateExposureCompensation();
    }

    // 设置人脸自动曝光策略，绑定预览时生效
    @Override
    public void setFaceAEStrategy(int aeMode) {
        // Read only during bindPreview, so it takes effect at the next start.
        faceAeMode = aeMode;
        LiteavLog.i(TAG, "set enable camera face ae value is: " + faceAeMode);
    }

    // 设置采集分辨率匹配策略
    @Override
    public void setResolutionStrategy(int strategy) {
        // Passed to CameraUtils.findBestPreviewSize at the next bind and by
        // isCurrentPreviewSizeAspectRatioMatch.
        resolutionStrategy = strategy;
    }

    // 设置当前缩放
    // fraction：缩放值，0.f - 1.f
    @Override
    public void setZoom(float fraction) {
        // Clamped before the equality check, so 1.5 after 1.0 counts as a repeat and is skipped.
        // Skipping is harmless before a camera exists, because startCaptureInternal applies the
        // stored fraction anyway.
        fraction = MathUtils.clamp(fraction, 0f, 1f);
        if (zoomFraction == fraction) {
            return;
        }
        zoomFraction = fraction;
        applyZoom();
    }

    // 在预览坐标 (x, y) 处开始自动对焦 & 测光
    @Override
    public void startAutoFocusAtPosition(int x, int y) {
        // The cheap flag checks come first, then camera and size, then the bounds check; the busy
        // flag is taken last, so a rejected tap never leaves it set.
        if (!tapToFocusEnabled || !focusPositionSupported) {
            LiteavLog.i(TAG, "startAutoFocusAtPosition ignored, tap to focus is disabled"
                    + " or camera does not support auto focus");
            return;
        }
        final Camera cam = camera;
        if (cam == null) {
            LiteavLog.e(TAG, "startAutoFocusAtPosition fail, mCameraStatus:" + captureState);
            return;
        }
        final Size currentPreviewSize = previewSize;
        if (currentPreviewSize == null || currentPreviewSize.width <= 0 || currentPreviewSize.height <= 0) {
            LiteavLog.e(TAG, "startAutoFocusAtPosition fail, preview size is null");
            return;
        }
        // Bounds are half-open, so x equal to the width, or y equal to the height, is rejected.
        if (x < 0 || x >= currentPreviewSize.width || y < 0 || y >= currentPreviewSize.height) {
            LiteavLog.w(TAG, "startAutoFocusAtPosition invalid point (" + x + ", " + y + ")");
            return;
        }
        // The compareAndSet takes the single in-flight slot; a second tap before the first
        // completes is dropped, not queued.
        if (!autoFocusing.compareAndSet(false, true)) {
            LiteavLog.i(TAG, "startAutoFocusAtPosition ignored, is auto focusing");
            return;
        }
        try {
            // Coordinates become fractions of the preview size. In a 1280x720 preview, a tap at
            // (640, 360) gives (0.5, 0.5).
            PointF point = new PointF((float) x / currentPreviewSize.width, (float) y / currentPreviewSize.height);

            MeteringPoint meteringPoint = new MeteringPoint();
            meteringPoint.a = point.x;
            meteringPoint.b = point.y;
            meteringPoint.c = 0.15f;
            meteringPoint.d = null;
            FocusMeteringAction builder = new FocusMeteringAction(meteringPoint, 3);
            FocusMeteringAction action = new FocusMeteringAction(builder);

            final ListenableFuture future = cam.b().f(action);
            // The listener runs on the main looper and always clears autoFocusing, whether the
            // future succeeds or fails.
            future.addListener(() -> onAutoFocusResult(this, future, x, y), mainExecutor);
        } catch (Exception e) {
            LiteavLog.e(TAG, "startAutoFocusAtPosition failed, point:(" + x + ", " + y + ")", e);
            autoFocusing.set(false);
        }
    }

    // 开始采集相机内容
    @Override
    public boolean startCapture(CameraCaptureParams params, SurfaceTexture surfaceTexture, CameraEventCallback eventCallback) {
        // Must not run on the UI thread. It blocks until bindPreview, which is posted to the main
        // looper, reports back, so waiting on that looper would stall the very task it waits for.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LiteavLog.e(TAG, "startCapture must not be called on the UI thread");
            return false;
        }
        if (params == null || surfaceTexture == null) {
            LiteavLog.e(TAG, "captureParams or surfaceTexture is null");
            return false;
        }
        if (captureState != CaptureState.IDLE) {
            LiteavLog.e(TAG, "it's capturing, you should Stop first.");
            return false;
        }
        this.eventCallback = eventCallback;
        // A failed start goes through stopCapture, which unbinds anything partly bound and resets
        // session fields before returning false.
        if (!startCaptureInternal(params, surfaceTexture)) {
            stopCapture();
            return false;
        }
        // Set only after full success; until then the camera state observer drops errors.
        captureState = CaptureState.PREVIEWING;
        return true;
    }

    /**
     * Tears the session down in a fixed order. First it releases a start that may be blocked, then
     * turns off face detection while the camera is still bound. Then it waits for the main looper
     * to unbind, and only afterwards resets the per-session fields.
     */
    @Override
    public void stopCapture() {
        // Counting the pending start latch down lets a startCapture blocked on another thread
        // return; it will see bindResult false.
        final CountDownLatch latchToRelease = startLatch;
        if (latchToRelease != null) {
            latchToRelease.countDown();
        }
        startLatch = null;
        // Only sent when bindPreview actually enabled detection. Failures are logged as warnings
        // and do not stop the teardown.
        if (faceDetectionActive) {
            faceDetectionActive = false;
            final Camera cam = camera;
            if (cam != null) {
                try {
                    MutableOptionsBundle options = MutableOptionsBundle.d();
                    Integer faceDetectMode = CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF;
                    options.q(Camera2ImplConfig.N(CaptureRequest.STATISTICS_FACE_DETECT_MODE), faceDetectMode);
                    h_2 request = new h_2(1, OptionsBundle.c(options));
                    CameraControlInternal control = cam.b().b();
                    Preconditions.checkArgument(control instanceof Camera2CameraControlImpl,
                            "CameraControl doesn't contain Camera2 implementation.");
                    logFutureResult(
                            ((Camera2CameraControlImpl) control).m.a(request),
                            "stopFaceDetection", null);
                } catch (Throwable e) {
                    LiteavLog.w(TAG, "stopFaceDetection failed", e);
                }
            }
        }
        bindResult.set(false);

        // Unbinding must happen on the main looper, like binding, so the work is posted there and
        // this thread waits. Fields are reset only after that, so main-looper code does not see
        // half-cleared state while the camera is still bound.
        CountDownLatch latch = new CountDownLatch(1);
        mainHandler.post(() -> unbindPreview(this, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            LiteavLog.e(TAG, "stopCapture interrupted while waiting unbind preview", e);
        }

        // Per-session values go back to defaults. zoomFraction, exposureNormalization,
        // tapToFocusEnabled, rotationCorrection, resolutionStrategy, dynamic fps and face settings
        // are kept for the next start.
        surfaceTexture = null;
        previewSize = null;
        supportedPreviewSizes = null;
        systemRotation = CameraRotation.NORMAL;
        torchOn = false;
        minZoomRatio = 1.0f;
        maxZoomRatio = 1.0f;
        focusPositionSupported = false;
        autoFocusing.set(false);
        stabilizationChecked = false;
        oisSupported = false;
        eisSupported = false;
        stabilizationMode = StabilizationMode.OFF;
        sensorActiveArraySize = null;
        currentIso = 0;
        faceTracker.reset();

        captureState = CaptureState.IDLE;
        LiteavLog.i(TAG, "stopCapture success");
    }

    // 开启或关闭当前打开的摄像头设备的手电筒功能
    @Override
    public void turnOnTorch(boolean turnOn) {
        // Skips repeats; torchOn is reset to false by stopCapture, so a new session starts with
        // the torch off.
        if (torchOn == turnOn) {
            return;
        }
        LiteavLog.i(TAG, "turnOnTorch:" + turnOn);
        torchOn = turnOn;
        updateTorch();
    }

    /**
     * Maps exposureNormalization into the camera's integer compensation range through
     * CameraUtils.toExposureCompensation and submits the result. It returns quietly when no camera
     * is bound, so the normalized setter works before start.
     */
    private void updateExposureCompensation() {
        final Camera cam = camera;
        if (cam == null) {
            return;
        }
        final ExposureState exposureState = cam.d().j();
        if (!exposureState.b()) {
            LiteavLog.i(TAG, "camera doesn't support exposure compensation");
            return;
        }
        final Range<Integer> range = exposureState.d();
        final int exposure = CameraUtils.toExposureCompensation(exposureNormalization, range.getLower(),
                range.getUpper());
        logFutureResult(cam.b().p(exposure), "setExposureCompensation", "exposure: " + exposure);
    }

    /**
     * Sends the stored torch flag to the camera. With no flash unit the flag stays stored but
     * nothing is sent.
     */
    private void updateTorch() {
        final Camera cam = camera;
        if (cam == null) {
            LiteavLog.e(TAG, "updateTorch fail, mCameraStatus:" + captureState);
            return;
        }
        if (!cam.d().s()) {
            LiteavLog.w(TAG, "updateTorch fail, current camera no support flash unit.");
            return;
        }
        final boolean enableTorch = torchOn;
        logFutureResult(cam.b().m(enableTorch), "updateTorch", "enabled: " + enableTorch);
    }

    /**
     * Does the blocking part of a start. It records the texture and facing, triggers the bind on
     * the main looper and waits for its outcome. Then it reads the zoom range, applies the stored
     * zoom, exposure and torch, and probes focus support.
     */
    private boolean startCaptureInternal(CameraCaptureParams captureParams,
                                         SurfaceTexture surfaceTexture) {
        Context context = ContextUtils.getApplicationContext();
        if (context == null) {
            LiteavLog.e(TAG, "startCaptureInternal failed, application context is null");
            return false;
        }
        this.surfaceTexture = surfaceTexture;
        final Boolean isFrontCamera = captureParams.isFrontCamera;
        this.frontCamera = isFrontCamera == null || isFrontCamera;
        // Cleared so the stabilization ability of the newly chosen camera is read, not the
        // previous one's.
        this.stabilizationChecked = false;

        try {
            bindResult.set(false);
            // The latch must exist before bindPreview is scheduled, so that notifyBindResult,
            // called from the main looper, always finds it.
            CountDownLatch latch = startLatch = new CountDownLatch(1);
            ProcessCameraProvider providerCompanion = ProcessCameraProvider.b;
            final d_2 future = Q5_2.a(context);
            future.addListener(() -> bindPreview(this, future, captureParams), mainExecutor);
            // Waits with no timeout. It returns only when onSurfaceRequested or a bindPreview
            // failure reports a result, or when stopCapture on another thread releases the latch.
            latch.await();
        } catch (InterruptedException e) {
            LiteavLog.e(TAG, "startCapture interrupted while waiting bind preview", e);
            notifyBindResult(false);
            return false;
        }
        // False here covers both a failed bind and a start released by stopCapture.
        if (!bindResult.get()) {
            return false;
        }

        // 更新缩放倍数范围
        final Camera cam = camera;
        if (cam != null) {
            // Read after binding, because the range belongs to the chosen camera. If the zoom
            // state is null, both ratios stay at 1.0, so zoom reports unsupported.
            final ZoomState zoomState = cam.d().y().getValue();
            if (zoomState == null) {
                LiteavLog.w(TAG, "updateZoomLevelRange fail, zoom state is null");
            } else {
                minZoomRatio = zoomState.b();
                maxZoomRatio = zoomState.a();
                LiteavLog.i(TAG, "updateZoomLevelRange, minZoomLevel:" + minZoomRatio
                        + ", maxZoomLevel:" + maxZoomRatio);
            }
        }

        // Runs after the range is known, so the stored fraction maps onto the real ratios;
        // exposure and torch are applied in the same pass.
        applyZoom();
        updateExposureCompensation();
        updateTorch();

        // 判断是否支持指定位置对焦
        final Camera focusCamera = camera;
        if (focusCamera == null) {
            LiteavLog.w(TAG, "checkFocusMeteringAbility failed, status: " + captureState);
            focusPositionSupported = false;
        } else {
            // Support is judged from a metering action at the normalized centre (0.5, 0.5). The
            // stored answer gates every later startAutoFocusAtPosition until the next start.
            PointF point = new PointF(0.5f, 0.5f);

            MeteringPoint meteringPoint = new MeteringPoint();
            meteringPoint.a = point.x;
            meteringPoint.b = point.y;
            meteringPoint.c = 0.15f;
            meteringPoint.d = null;
            FocusMeteringAction builder = new FocusMeteringAction(meteringPoint, 1);
            FocusMeteringAction action = new FocusMeteringAction(builder);
            focusPositionSupported = focusCamera.d().u(action);
            if (!focusPositionSupported) {
                LiteavLog.w(TAG, "Current " + (frontCamera ? "front camera" : "back camera")
                        + " is not support focus position in preview.");
            }
        }

        LiteavLog.i(TAG, "startCaptureInternal success, zoomRange: (" + minZoomRatio + "," + maxZoomRatio
                + "), supportFocusMetering: " + focusPositionSupported);
        return true;
    }

    private void applyZoom() {
        final Camera cam = camera;
        if (cam == null) {
            return;
        }

        // Linear interpolation across the ratio range: with min 1.0, max 8.0 and fraction 0.5, the
        // ratio is 1 + 7 * 0.5 = 4.5. The clamp keeps float rounding inside the range.
        final float zoomRatio = minZoomRatio + (maxZoomRatio - minZoomRatio) * zoomFraction;
        final float zoom = MathUtils.clamp(zoomRatio, minZoomRatio, maxZoomRatio);
        logFutureResult(cam.b().i(zoom), "setZoom", "zoomRatio: " + zoom);
    }

    /**
     * Any failure, including a null info or an exception from CameraRotation.fromValue, falls back
     * to NORMAL so binding can go on.
     */
    private static CameraRotation getSensorRotation(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            LiteavLog.w(TAG, "getSensorRotation fail, cameraInfo is null");
            return CameraRotation.NORMAL;
        }
        try {
            return CameraRotation.fromValue(cameraInfo.e());
        } catch (Exception e) {
            LiteavLog.e(TAG, "getSensorRotation failed", e);
        }
        return CameraRotation.NORMAL;
    }

    /**
     * Lists the output sizes the camera offers for SurfaceTexture targets, converted to the
     * library's Size type. It returns null when the info, the map or the size array is missing, or
     * when anything throws.
     */
    private static List<Size> getSupportedPreviewSizes(CameraInfo cameraInfo) {
        if (cameraInfo == null) {
            LiteavLog.e(TAG, "getSupportedPreviewSizes fail, cameraInfo is null");
            return null;
        }
        try {
            StreamConfigurationMap map = getCameraCharacteristic(cameraInfo,
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                LiteavLog.e(TAG, "getSupportedPreviewSizes fail, StreamConfigurationMap is null");
                return null;
            }

            android.util.Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
            if (sizes == null) {
                LiteavLog.e(TAG, "getSupportedPreviewSizes fail, output sizes is null");
                return null;
            }
            ArrayList<Size> result = new ArrayList<>(sizes.length);
            for (android.util.Size s : sizes) {
                result.add(new Size(s.getWidth(), s.getHeight()));
            }
            return result;
        } catch (Exception e) {
            LiteavLog.e(TAG, "getSupportedPreviewSizes failed", e);
        }
        return null;
    }

    /**
     * Drops null, incomplete or inverted entries, so [30, 15] is skipped while [15, 30] is kept. A
     * null or empty input gives an empty array, never null.
     */
    private static FpsRange[] toFpsRanges(Range<Integer>[] fpsRanges) {
        if (fpsRanges == null || fpsRanges.length == 0) {
            return new FpsRange[0];
        }
        ArrayList<FpsRange> result = new ArrayList<>(fpsRanges.length);
        for (Range<Integer> fpsRange : fpsRanges) {
            if (fpsRange == null || fpsRange.getLower() == null || fpsRange.getUpper() == null
                    || fpsRange.getLower() > fpsRange.getUpper()) {
                continue;
            }
            result.add(new FpsRange(fpsRange.getLower(), fpsRange.getUpper()));
        }
        return result.toArray(new FpsRange[0]);
    }

    /**
     * The latch is read into a local first, so a concurrent stopCapture setting the field to null
     * cannot cause a null dereference. The result is written before the count down, so the
     * released waiter sees it.
     */
    private void notifyBindResult(boolean isSuccess) {
        CountDownLatch startLatch = this.startLatch;
        bindResult.set(isSuccess);
        if (startLatch != null) {
            startLatch.countDown();
        }
    }

    /**
     * Runs on the main looper. Each teardown step has its own try with a finally that clears its
     * field, so a failing step neither blocks the next one nor leaves stale references. The latch
     * is counted down at the end so stopCapture can go on.
     */
    public static void unbindPreview(CameraXController controller, CountDownLatch latch) {
        try {
            ProcessCameraProvider provider = controller.cameraProvider;
            if (provider != null) {
                provider.a.i();
            }
        } catch (Exception e) {
            LiteavLog.w(TAG, "unbindAll failed", e);
        } finally {
            controller.cameraProvider = null;
        }
        try {
            SimpleLifecycleOwner owner = controller.lifecycleOwner;
            if (owner != null) {
                owner.destroy();
            }
        } catch (Exception e) {
            LiteavLog.w(TAG, "destroy lifecycleOwner failed", e);
        } finally {
            controller.lifecycleOwner = null;
        }
        controller.camera = null;
        latch.countDown();
    }

    /**
     * Logs the outcome of a tap-to-focus request. The finally always clears autoFocusing, so a
     * failed or cancelled request does not block later taps.
     */
    public static void onAutoFocusResult(CameraXController controller, ListenableFuture future, int x, int y) {
        try {
            LiteavLog.i(TAG, "startAutoFocusAtPosition result:" + ((FocusMeteringResult) future.get()).a
                    + ", point:(" + x + ", " + y + ")");
        } catch (Exception e) {
            LiteavLog.e(TAG, "startAutoFocusAtPosition failed, point:(" + x + ", " + y + ")", e);
        } finally {
            controller.autoFocusing.set(false);
        }
    }

    /**
     * True only when the camera reports a maximum face count above 0. A missing characteristic
     * counts as unsupported.
     */
    private static boolean isFaceDetectionSupported(CameraInfo cameraInfo) {
        Integer maxFaceCount = getCameraCharacteristic(cameraInfo, CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        return maxFaceCount != null && maxFaceCount > 0;
    }

    /**
     * Returns the first camera that matches the selector, or null when none matches or the lookup
     * throws. Downstream helpers treat a null info as a default or unsupported case.
     */
    private static CameraInfo selectCameraInfo(ProcessCameraProvider provider, CameraSelector selector) {
        try {
            List cameraInfos = selector.a(provider.a.a());
            if (!cameraInfos.isEmpty()) {
                return (CameraInfo) cameraInfos.get(0);
            }
        } catch (Exception e) {
            LiteavLog.e(TAG, "selectCameraInfo failed", e);
        }
        LiteavLog.w(TAG, "selectCameraInfo fail, no camera matches the selector");
        return null;
    }

    /**
     * Reads a raw camera2 characteristic through the Camera2 implementation behind the info. Any
     * Throwable, including an info without that implementation, is logged and gives null, which
     * callers treat as unsupported.
     */
    private static <T> T getCameraCharacteristic(CameraInfo cameraInfo, CameraCharacteristics.Key<T> key) {
        if (cameraInfo == null) {
            LiteavLog.w(TAG, "getCameraCharacteristic fail, cameraInfo is null, key:" + key);
            return null;
        }
        try {
            CameraInfoInternal info = ((CameraInfoInternal) cameraInfo).b();
            Preconditions.checkArgument(info instanceof Camera2CameraInfoImpl,
                    "CameraInfo doesn't contain Camera2 implementation.");
            return ((Camera2CameraInfoImpl) info).c.b.b.a(key);
        } catch (Throwable e) {
            LiteavLog.e(TAG, "getCameraCharacteristic failed, key:" + key, e);
            return null;
        }
    }

    // 判断模式列表中是否包含取值为 1 的模式
    private static boolean containsOne(int[] modes) {
        // A null list counts as not containing the value.
        if (modes == null) {
            return false;
        }
        for (int mode : modes) {
            if (mode == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only observes the future; the operation and detail strings are captured for the log line,
     * and the listener runs on the main looper.
     */
    private void logFutureResult(ListenableFuture future, String operation, String detail) {
        future.addListener(() -> onFutureCompleted(this, detail, future, operation), mainExecutor);
    }

    /**
     * Splits outcomes into three kinds. Plain cancellation is logged at info level, a failure
     * caused by OperationCanceledException is logged as replaced by a newer request, and any other
     * failure is logged as an error. A null detail becomes an empty string.
     */
    public static void onFutureCompleted(CameraXController controller, String detail, ListenableFuture future,
                                         String operation) {
        if (detail == null) {
            detail = "";
        }
        try {
            future.get();
        } catch (CancellationException e) {
            LiteavLog.i(TAG, operation + " cancelled, " + detail);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof OperationCanceledException) {
                LiteavLog.i(controller.stateLock.get(operation), TAG, "%s cancelled by a newer request, %s",
                        operation, detail);
                return;
            }
            LiteavLog.e(TAG, operation + " failed, " + detail, e);
        } catch (Exception e) {
            LiteavLog.e(TAG, operation + " failed, " + detail, e);
        }
    }

    /**
     * Runs on the main looper once the provider future completes. It chooses the camera and
     * preview resolution, builds the preview config, binds it to a private lifecycle owner and
     * publishes the session fields. Success is not reported here but later by onSurfaceRequested;
     * every exception is reported as a failed bind.
     */
    public static void bindPreview(CameraXController controller, ListenableFuture future,
                                   CameraCaptureParams params) {
        OptionPriority priority = OptionPriority.ALWAYS_OVERRIDE;
        Integer zero = 0;
        try {
            // Waits at most 5000 ms for the provider; a timeout ends in the catch below as a
            // failed bind.
            controller.cameraProvider = (ProcessCameraProvider) future.get(5000L, TimeUnit.MILLISECONDS);
            SimpleLifecycleOwner owner = new SimpleLifecycleOwner();
            controller.lifecycleOwner = owner;
            ProcessCameraProvider provider = controller.cameraProvider;
            // The thread check comes after the provider and owner are stored, so a failure here
            // still leaves them for unbindPreview to clean up.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                LiteavLog.e(TAG, "bindPreview must be called on UI thread");
                controller.notifyBindResult(false);
                return;
            }
            provider.a.i();
            boolean frontCamera = controller.frontCamera;
            CameraSelector selector;
            if (frontCamera) {
                selector = CameraSelector.b;
            } else {
                selector = CameraSelector.c;
            }
            CameraInfo cameraInfo = selectCameraInfo(provider, selector);
            CameraRotation sensorRotation = getSensorRotation(cameraInfo);
            // The rotation correction wins over the sensor rotation; the same rule is used later
            // in isCurrentPreviewSizeAspectRatioMatch.
            CameraRotation cameraRotation = controller.rotationCorrection;
            if (cameraRotation == null) {
                cameraRotation = sensorRotation;
            }
            List<Size> sizes = getSupportedPreviewSizes(cameraInfo);
            Size expectSize = CameraUtils.findBestPreviewSize(sizes, cameraRotation, params.width, params.height,
                    controller.resolutionStrategy);
            android.util.Size targetResolution;
            // For 90 or 270 degrees the width and height are swapped: an expected 1280x720 becomes
            // a target of 720x1280. Other rotations keep the expected size as is.
            if (cameraRotation != CameraRotation.ROTATION_90 && cameraRotation != CameraRotation.ROTATION_270) {
                targetResolution = new android.util.Size(expectSize.width, expectSize.height);
            } else {
                targetResolution = new android.util.Size(expectSize.height, expectSize.width);
            }
            int fps = params.fps;
            f0_2 builder = new f0_2(1);
            MutableOptionsBundle config = builder.b;
            config.q(j0_2.k0, zero);
            config.q(j0_2.l0, zero);
            builder.b.q(j0_2.n0, targetResolution);
            builder.b.q(Camera2ImplConfig.g, controller.captureCallback);
            // The AE target fps range is chosen by CameraUtils from the camera's advertised
            // ranges, the requested fps and the dynamic fps flag. When no range is chosen, nothing
            // is written and the camera keeps its default.
            FpsRange fpsRange = CameraUtils.selectFpsRange(toFpsRanges(getCameraCharacteristic(cameraInfo,
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)), fps, controller.dynamicFpsEnabled);
            if (fpsRange != null) {
                Range<Integer> range = new Range<>(fpsRange.min, fpsRange.max);
                Option option = Camera2ImplConfig.N(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
                builder.b.p(option, priority, range);
            }
            // Detection needs both the user switch and a camera that reports at least one face.
            boolean faceDetection = controller.faceDetectionEnabled && isFaceDetectionSupported(cameraInfo);
            int aeMode = controller.faceAeMode;
            boolean faceAe;
            // A nonzero mode applies to both cameras, except that 2 applies only to the front
            // camera and 3 only to the back camera. Even then, face AE is used only if the
            // camera's scene mode list contains 1.
            if (aeMode != 0 && (aeMode != 2 || controller.frontCamera) && (aeMode != 3 || !controller.frontCamera)) {
                faceAe = containsOne(getCameraCharacteristic(cameraInfo, CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES));
                if (!faceAe) {
                    LiteavLog.w(TAG, "enable face ae, but device not support.");
                }
            } else {
                faceAe = false;
            }
            if (faceDetection) {
                Option option = Camera2ImplConfig.N(CaptureRequest.STATISTICS_FACE_DETECT_MODE);
                builder.b.p(option, priority, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                // Only this branch marks detection active, and both onCaptureResult and
                // stopCapture depend on that flag.
                controller.faceDetectionActive = true;
            }
            if (faceAe) {
                Option faceDetectOption = Camera2ImplConfig.N(CaptureRequest.STATISTICS_FACE_DETECT_MODE);
                // Face AE writes the face detect mode too, plus the control mode and scene mode,
                // all with ALWAYS_OVERRIDE priority.
                builder.b.p(faceDetectOption, priority, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
                Integer controlMode = CaptureRequest.CONTROL_MODE_USE_SCENE_MODE;
                Option controlModeOption = Camera2ImplConfig.N(CaptureRequest.CONTROL_MODE);
                builder.b.p(controlModeOption, priority, controlMode);
                Option sceneModeOption = Camera2ImplConfig.N(CaptureRequest.CONTROL_SCENE_MODE);
                builder.b.p(sceneModeOption, priority, CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY);
            }
            LiteavLog.i(TAG, "createPreview, targetResolution:" + targetResolution + ", aeFpsRange:" + fpsRange
                    + ", faceDetection:" + faceDetection + ", faceAE:" + faceAe);
            Preview preview = builder.e();
            preview.I(controller);
            // The camera is bound to the fresh owner, and the state observer is registered before
            // the owner is started, so state changes from the start are seen.
            controller.camera = provider.b(owner, selector, preview);
            controller.camera.d().c().observe(owner, controller.new CameraStateObserver());
            owner.start();
            FaceTracker tracker = controller.faceTracker;
            // The tracker learns the sensor rotation and facing so it can map sensor face bounds
            // into preview coordinates.
            tracker.sensorRotation = sensorRotation.mValue;
            boolean isFront = tracker.frontCamera = frontCamera;
            // Session fields are published only after a successful bind, so a failed bind leaves
            // the reset values from stopCapture.
            controller.systemRotation = sensorRotation;
            controller.supportedPreviewSizes = sizes;
            controller.sensorActiveArraySize = getCameraCharacteristic(cameraInfo,
                    CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            LiteavLog.i(TAG, "bindPreview success, front:" + isFront + ", sensorRotation:" + sensorRotation
                    + ", cameraRotation:" + cameraRotation + ", expectSize:" + expectSize
                    + ", targetResolution:" + targetResolution);
        } catch (Exception e) {
            // Every failure, from the provider wait to binding, ends here, and the bind is
            // reported as failed.
            LiteavLog.e(TAG, "bindPreview failed.", e);
            controller.notifyBindResult(false);
        }
    }

    /**
     * Runs for every completed capture. ISO is always updated, falling back to 0 when absent.
     * Faces are passed on only while detection is both enabled and active, the active array is
     * known and at least one face is present. A missing crop region falls back to the full active
     * array.
     */
    public static void onCaptureResult(CameraXController controller, CaptureResult result) {
        Integer iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
        controller.currentIso = iso != null ? iso : 0;
        if (controller.faceDetectionEnabled && controller.faceDetectionActive) {
            Rect activeArray = controller.sensorActiveArraySize;
            if (activeArray != null) {
                Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
                if (faces != null && faces.length != 0) {
                    ArrayList<Rect> faceBounds = new ArrayList<>(faces.length);
                    for (Face face : faces) {
                        faceBounds.add(face.getBounds());
                    }
                    Rect cropRegion = result.get(CaptureResult.SCALER_CROP_REGION);
                    controller.faceTracker.updateFaces(faceBounds, activeArray,
                            cropRegion == null ? activeArray : cropRegion);
                }
            }
        }
    }

    /**
     * Gives the camera binding a lifecycle that this controller drives itself: bindPreview calls
     * start after binding, and unbindPreview calls destroy during teardown.
     */
    public static class SimpleLifecycleOwner implements LifecycleOwner {

        private final LifecycleRegistry mRegistry = new LifecycleRegistry(this);

        public SimpleLifecycleOwner() {
            mRegistry.setCurrentState(Lifecycle.State.CREATED);
        }

        public void start() {
            mRegistry.setCurrentState(Lifecycle.State.STARTED);
        }

        public void destroy() {
            mRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        }

        @Override
        public Lifecycle getLifecycle() {
            return mRegistry;
        }
    }

    /**
     * Holds the Surface made for one surface request and releases it when the result callback
     * arrives, so each request's Surface is released once.
     */
    public class SurfaceReleaseListener implements Consumer<L0_2> {

        private final Surface mSurface;

        public SurfaceReleaseListener(Surface surface) {
            mSurface = surface;
        }

        @Override
        public void accept(L0_2 result) {
            mSurface.release();
        }
    }

    /**
     * Watches camera state changes. Error-free changes are only logged; errors are classified,
     * mapped through toSurfaceRotation and forwarded to the event callback.
     */
    public class CameraStateObserver implements Observer<CameraState> {

        private CameraStateObserver() {
        }

        @Override
        public void onChanged(CameraState cameraState) {
            if (cameraState == null) {
                return;
            }
            e_2 stateValue = (e_2) cameraState;
            x_2 cameraStateType = stateValue.a;
            StateError cameraStateError = stateValue.b;
            if (cameraStateError == null) {
                LiteavLog.i(TAG, "camera state changed, type:" + cameraStateType);
                return;
            }
            f_2 stateErrorValue = (f_2) cameraStateError;
            int errorCode = stateErrorValue.a;
            // Codes 1, 2 and 3 are logged as RECOVERABLE and any other code as CRITICAL; the
            // classification is only logged and does not change what is forwarded.
            ErrorType errorType = errorCode != 2 && errorCode != 1 && errorCode != 3
                    ? ErrorType.CRITICAL : ErrorType.RECOVERABLE;
            LiteavLog.e(TAG, "camera state changed, type:%s, errorCode:%d, errorType:%s, cause:%s",
                    cameraStateType, Integer.valueOf(errorCode), errorType, stateErrorValue.b);
            final int previewError = toSurfaceRotation(errorCode);
            // The check runs later, on platformContext. An error that arrives after stopCapture,
            // or during a start that has not finished, is dropped, as is one arriving with no
            // callback set.
            platformContext.post(() -> {
                if (captureState != CaptureState.PREVIEWING) {
                    LiteavLog.w(TAG, "camera occur error, but camera is not previewing.");
                    return;
                }
                CameraEventCallback callback = eventCallback;
                if (callback == null) {
                    LiteavLog.w(TAG, "notify camera error ignored, callback is null, error:" + previewError);
                    return;
                }
                callback.onCameraError(CameraXController.this, previewError);
            });
        }
    }
}
