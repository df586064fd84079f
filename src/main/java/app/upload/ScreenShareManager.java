/*
 * Tracks one process-wide screen-share session in static fields and moves it through IDLE, CONSENT
 * and STARTING. onConsentResult acts only in CONSENT: a granted result moves to STARTING and
 * starts ScreenShareService with the projection data, while any other result returns to IDLE and
 * reports a cancel. stopSession is the shared teardown for stop, failed starts and room-entry
 * errors. It releases the TRTC engine, the MediaProjection and the service, then resets state and
 * calls callback with status, reason and an optional detail, for example ("failed", "user_cancel",
 * null).
 */
package app.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import callbacks.CallbackRunnable;

import com.cyvelor.ScreenShareService;
import com.tencent.trtc.TRTCCloud;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class ScreenShareManager {
    public static Function3<String, String, String, Unit> callback;
    /**
     * Supplies the notification text and stop text passed to the service; cleared whenever the
     * session ends or is cancelled.
     */
    public static ScreenShareStartParams pendingRequest;
    public static Context appContext;
    public static TRTCCloud trtcCloud;
    public static MediaProjection mediaProjection;
    public static boolean stopped;
    public static Long enterRoomError;
    /**
     * volatile, so a change made on one thread is seen by reads on other threads.
     */
    public static volatile ScreenShareStatus state = ScreenShareStatus.IDLE;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * stopSession and failEnterRoom remove this task so it cannot run after the session has ended.
     */
    public static final CallbackRunnable timeoutTask = new CallbackRunnable(4);
    public static final ProjectionStopCallback projectionCallback = new ProjectionStopCallback();
    public static final ScreenShareListener trtcListener = new ScreenShareListener();

    /**
     * The timeout is cancelled and enterRoomError cleared even when the state is no longer STARTING, so
     * a late failure after a stop reports nothing.
     */
    public static void failEnterRoom(long code, String message) {
        mainHandler.removeCallbacks(timeoutTask);
        enterRoomError = null;
        if (state != ScreenShareStatus.STARTING) {
            return;
        }
        // Example: code -3 with message "timeout" gives "enter_room_-3|timeout"; a message over
        // 120 characters is cut, and a blank one is left out.
        String detail = "enter_room_" + code;
        if (message != null && !StringsKt.isBlank(message)) {
            detail = detail + "|" + StringsKt.take(message, 120);
        }
        stopSession("failed", "error", detail);
    }

    public static void onConsentResult(Context context, int resultCode, Intent intent) {
        if (state != ScreenShareStatus.CONSENT) {
            return;
        }
        // A success without a data Intent is treated as a cancel.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // Set before the service starts, so a repeated result no longer sees CONSENT and is
            // ignored.
            state = ScreenShareStatus.STARTING;
            ScreenShareStartParams screenShareStartParams = pendingRequest;
            String text = screenShareStartParams == null ? null : screenShareStartParams.notificationText;
            String stopText = screenShareStartParams == null ? null : screenShareStartParams.notificationStopText;
            ScreenShareService.Companion.getClass();
            Intent putExtra = new Intent(context, ScreenShareService.class).putExtra("resultCode", resultCode).putExtra("data", intent).putExtra("text", text).putExtra("stopText", stopText);
            Intrinsics.checkNotNullExpressionValue(putExtra, "putExtra(...)");
            try {
                // From Android 8.0 a service started with startService while the app is in the
                // background can be refused, so the foreground start is used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannels.startForegroundServiceCompat(context, putExtra);
                    return;
                } else {
                    context.startService(putExtra);
                    return;
                }
            } catch (Exception e) {
                Log.w("ScreenShareService", "start service failed", e);
                // A failed start goes through stopSession, which reports
                // failed/error/service_start_failed and resets state.
                stopSession("failed", "error", "service_start_failed");
                return;
            }
        }
        // Cancel path: nothing has been started yet, so only the state and the request are cleared
        // before reporting.
        state = ScreenShareStatus.IDLE;
        pendingRequest = null;
        Function3<String, String, String, Unit> screenShareStateHandler = callback;
        if (screenShareStateHandler == null) {
            return;
        }
        screenShareStateHandler.invoke("failed", "user_cancel", null);
    }

    /** Main thread only. */
    public static void stop() {
        if (state != ScreenShareStatus.IDLE) {
            stopSession("stopped", "user_stop", null);
        }
    }

    public static void stopSession(String status, String reason, String detail) {
        mainHandler.removeCallbacks(timeoutTask);
        enterRoomError = null;
        stopped = true;
        final TRTCCloud tRTCCloud = trtcCloud;
        if (tRTCCloud != null) {
            try {
                // System audio capture exists only from Android 10, so its stop is skipped below
                // that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    tRTCCloud.stopSystemAudioLoopback();
                }
                tRTCCloud.stopScreenCapture();
                tRTCCloud.exitRoom();
            } catch (Exception e) {
                Log.w("ScreenShare", "trtc stop failed", e);
            }
            // Outside the try, so the listener is removed even when a stop call threw.
            tRTCCloud.removeListener(trtcListener);
        }
        trtcCloud = null;
        MediaProjection mediaProjection = ScreenShareManager.mediaProjection;
        if (mediaProjection != null) {
            try {
                // Unregistering first keeps stop() from delivering onStop to projectionCallback
                // during this teardown.
                mediaProjection.unregisterCallback(projectionCallback);
                mediaProjection.stop();
            } catch (Exception e2) {
                Log.w("ScreenShare", "projection stop failed", e2);
            }
        }
        ScreenShareManager.mediaProjection = null;
        Context context = ScreenShareManager.appContext;
        if (context != null) {
            ScreenShareService.Companion.getClass();
            context.stopService(new Intent(context, ScreenShareService.class));
        }
        // State and request are reset before callback runs, so the callback already sees IDLE.
        state = ScreenShareStatus.IDLE;
        pendingRequest = null;
        Function3<String, String, String, Unit> screenShareStateHandler = callback;
        if (screenShareStateHandler == null) {
            return;
        }
        screenShareStateHandler.invoke(status, reason, detail);
    }
}
