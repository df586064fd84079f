/*
 * Connects JS to the shared AudioSessionController singleton. The constructor installs a sink
 * adapter, attaches the controller and reports the starting app state. setMode sends each mode to
 * the controller, builds a result map from the controller's state afterwards, starts the call
 * foreground service for call mode, and logs the request with its result through logH5. Host
 * lifecycle callbacks report "active" or "background" to the controller, and controller events
 * come back through emit and emitInterruption. invalidate detaches the sink and releases all audio
 * state.
 */
package com.cyvelor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.upload.NotificationChannels;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Native audio-session manager for calls (Android).
 *
 * JS selects a mode ("idle", "call" or "listen") through setMode; the module
 * applies it via {@link AudioSessionController}, starts the call foreground
 * service for call mode, and forwards interruption and state events to JS.
 */
public final class AudioSessionModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "AudioSessionModule";

    public static final AudioBridgeConverters Companion = new AudioBridgeConverters();

    public static final String INTERRUPTED_EVENT = "audioSessionInterrupted";
    public static final String STATE_EVENT       = "audioArbiterState";
    public static final String LOG_EVENT         = "nativeAudioLog";

    /**
     * Forwards controller events to React Native. Registered on the
     * controller while this module is alive.
     */
    private final AudioSessionSinkAdapter sink;

    /**
     * Number of JS listeners. addListener raises it and removeListeners lowers it, and it never
     * goes below zero.
     */
    volatile int listenerCount = 0;

    public AudioSessionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.sink = new AudioSessionSinkAdapter(this);
        // The sink is installed before attach and onAppState run, so the controller already holds
        // this module's adapter during those calls.
        AudioSessionController.INSTANCE.setSink(sink);
        reactContext.addLifecycleEventListener(this);
        AudioSessionController controller = AudioSessionController.INSTANCE;
        controller.attach(reactContext);
        // Only the RESUMED state counts as "active". Any other state, such as BEFORE_CREATE, is
        // reported as "background".
        controller.onAppState(reactContext.getLifecycleState() == LifecycleState.RESUMED ? "active" : "background");
    }

    @NonNull
    @Override
    public String getName() {
        return "AudioSessionModule";
    }

    // ---- JS -> native ------------------------------------------------------

    @ReactMethod
    public void setMode(@NonNull String mode, @Nullable ReadableMap options, @NonNull Promise promise) {
        ReactApplicationContext ctx = getReactApplicationContext();
        Map<String, Object> h5Options;
        // The plain-map copy of options is used only for logging. If the conversion throws, the
        // log records null options and the request still goes ahead.
        try {
            h5Options = options != null ? options.toHashMap() : null;
        } catch (Exception e) {
            h5Options = null;
        }
        // Each request is logged together with its outcome.
        AudioSessionController.Outcome outcome = AudioSessionController.Outcome.APPLIED;
        // For "idle", the outcome stays APPLIED because releaseAll returns none.
        try {
            switch (mode) {
                case "idle":
                    AudioSessionController.INSTANCE.releaseAll(ctx, "idle");
                    break;
                case "call": {
                    // Unlike optBool, this keeps "no preference" (key absent or null) separate
                    // from an explicit false. The controller receives null in that case.
                    Boolean wantSpeaker = null;
                    if (options != null && options.hasKey("speaker") && !options.isNull("speaker")) {
                        wantSpeaker = options.getBoolean("speaker");
                    }
                    boolean resume = optBool(options, "resume");
                    boolean force = optBool(options, "force");
                    String route = null;
                    // Only "earpiece" and "speaker" are passed on. Any other value, for example
                    // "bluetooth", becomes null and is not rejected.
                    if (options != null && options.hasKey("route") && !options.isNull("route")) {
                        String requestedRoute = options.getString("route");
                        if ("earpiece".equals(requestedRoute)
                                || "speaker".equals(requestedRoute)) {
                            route = requestedRoute;
                        }
                    }
                    outcome = AudioSessionController.INSTANCE.applyCall(ctx, wantSpeaker, resume, force, route);
                    break;
                }
                case "listen":
                    outcome = AudioSessionController.INSTANCE.applyListen(ctx);
                    break;
                // An unknown mode is logged as invalid_mode and rejected before any controller
                // call. The return stops a result from also being resolved.
                default:
                    logH5(mode, h5Options, "invalid_mode");
                    promise.reject("invalid_mode", "invalid mode: " + mode);
                    return;
            }

            WritableMap result = Arguments.createMap();
            result.putString("mode", mode);
            AudioSessionController controller = AudioSessionController.INSTANCE;
            // The result reports the controller's state after the request: the AudioManager mode
            // int, plus a route and output port only when the controller returns them.
            result.putInt("audioMode", controller.audioManager(ctx).getMode());
            String currentRoute = controller.getPreferredRoute();
            if (currentRoute != null) result.putString("route", currentRoute);
            Number currentOutputType = controller.currentOutputType(ctx);
            if (currentOutputType != null) result.putInt("outputPort", currentOutputType.intValue());
            result.putString("arbiterState", controller.arbiterSnapshot().getState());
            // DEFERRED marks the result as deferred with arbiter "yielded". IGNORED also adds
            // ignored=true and reason "yielded". APPLIED adds no fields.
            switch (outcome) {
                case DEFERRED:
                    result.putBoolean("deferred", true);
                    result.putString("arbiter", "yielded");
                    break;
                case IGNORED:
                    result.putBoolean("deferred", true);
                    result.putBoolean("ignored", true);
                    result.putString("reason", "yielded");
                    result.putString("arbiter", "yielded");
                    break;
                case APPLIED:
                    break;
            }
            // Call mode also starts the call foreground service.
            if ("call".equals(mode)) {
                // This runs even when the outcome was DEFERRED or IGNORED. A failure to start the
                // service does not reject the promise; it only sets foregroundServiceStarted=false
                // and gives the reason.
                String fgFault = ensureForegroundService();
                result.putBoolean("foregroundServiceStarted", fgFault == null);
                if (fgFault != null) result.putString("foregroundServiceReason", fgFault);
            }
            // ROOT locale makes the logged result independent of the device language, e.g.
            // DEFERRED becomes "deferred".
            logH5(mode, h5Options, outcome.name().toLowerCase(java.util.Locale.ROOT));
            promise.resolve(result);
        } catch (Exception e) {
            // FocusDeniedException maps to "focus_denied" and every other exception to
            // "audio_error". When the exception has no message, its simple class name is used as
            // the rejection message.
            String code = e instanceof AudioSessionController.FocusDeniedException
                    ? "focus_denied"
                    : "audio_error";
            Log.w(TAG, "setMode(" + mode + ") failed", e);
            logH5(mode, h5Options, "error:" + code);
            String msg = e.getMessage();
            promise.reject(code, msg != null ? msg : e.getClass().getSimpleName(), e);
        }
    }

    /**
     * Return the arbiter snapshot converted for React Native.
     */
    @ReactMethod
    public void getArbiterState(@NonNull Promise promise) {
        // The snapshot is converted through the static Companion converter instance.
        promise.resolve(AudioBridgeConverters.snapshotToMap(Companion, AudioSessionController.INSTANCE.arbiterSnapshot()));
    }

    @ReactMethod
    public void markLog(@NonNull String label) {
        AudioSessionController.INSTANCE.log("mark", Collections.<String, Object>singletonMap("label", label));
    }

    @ReactMethod
    public void flushLog() {
        AudioSessionController.INSTANCE.requestLogFlush(true);
    }

    @ReactMethod
    public void addListener(@NonNull String eventName) {
        listenerCount += 1;
        // Adding a listener requests a non-forced log flush, whereas flushLog forces one.
        AudioSessionController.INSTANCE.requestLogFlush(false);
    }

    @ReactMethod
    public void removeListeners(int count) {
        // Clamped at zero, so removing 3 when the count is 1 leaves 0 rather than -2.
        listenerCount = Math.max(0, listenerCount - count);
    }

    @Override
    public void invalidate() {
        getReactApplicationContext().removeLifecycleEventListener(this);
        // Detach the sink if it is still ours and release all audio state.
        AudioSessionController controller = AudioSessionController.INSTANCE;
        // The sink is cleared only if it is still this module's adapter, so a sink registered by a
        // newer module instance is left in place.
        if (controller.getSink() == sink) controller.setSink(null);
        controller.releaseAll(getReactApplicationContext(), "rn_invalidate");
        super.invalidate();
    }

    // ---- Internals ---------------------------------------------------------

    /**
     * Emit an event to JS, dropping it (with a log line) if there is no
     * active React instance.
     *
     * @return true if the event was handed to the JS bridge.
     */
    boolean emit(@NonNull String eventName, @NonNull WritableMap params) {
        ReactApplicationContext ctx = getReactApplicationContext();
        // Without an active React instance the event is dropped and false is returned, so callers
        // can tell the event was not delivered.
        if (!ctx.hasActiveReactInstance()) {
            Log.i(TAG, eventName + " dropped: no active react instance");
            return false;
        }
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        return true;
    }

    /** Build and emit an interruption event, recording the current mode. */
    void emitInterruption(@NonNull String phase, @Nullable String reason) {
        WritableMap event = Arguments.createMap();
        event.putString("phase", phase);
        event.putString("reason", reason);
        event.putString("mode", AudioSessionController.INSTANCE.getCurrentMode());
        // shouldResume is added only for the "ended" phase. reason may be null and is stored as
        // null.
        if ("ended".equals(phase)) event.putBoolean("shouldResume", true);
        emit(INTERRUPTED_EVENT, event);
    }

    /**
     * Start the CallForegroundService if it isn't already running.
     *
     * <p>It can start only while the app is resumed and RECORD_AUDIO is
     * granted; otherwise a reason string is returned. Returns null when the
     * service is running or was started.
     */
    @Nullable
    private String ensureForegroundService() {
        // The checks run in order: already running returns null at once, then the app must be
        // RESUMED, then RECORD_AUDIO must be granted.
        if (CallForegroundService.running) return null;
        if (getReactApplicationContext().getLifecycleState() != LifecycleState.RESUMED) {
            return "app_in_background";
        }
        if (getReactApplicationContext().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return "record_audio_not_granted";
        }
        try {
            ReactApplicationContext ctx = getReactApplicationContext();
            Intent intent = new Intent(ctx, CallForegroundService.class);
            // On API 26 and above the start goes through
            // NotificationChannels.startForegroundReact; older versions use a plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannels.startForegroundReact(ctx, intent);
            } else {
                ctx.startService(intent);
            }
            return null;
        } catch (Exception e) {
            Log.w(TAG, "start CallForegroundService failed", e);
            // The exception is matched by its simple class name. That name yields
            // "start_not_allowed"; any other exception, for example SecurityException, yields
            // "start_failed:SecurityException".
            if (e.getClass().getSimpleName().equals("ForegroundServiceStartNotAllowedException")) {
                return "start_not_allowed";
            }
            return "start_failed:" + e.getClass().getSimpleName();
        }
    }

    /**
     * Record a setAudioSessionMode request with its options and result.
     */
    private void logH5(@NonNull String mode,
                       @Nullable java.util.Map<String, Object> options,
                       @NonNull String phase) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("type", "setAudioSessionMode");
        entry.put("mode", mode);
        entry.put("options", options);
        entry.put("result", phase);
        AudioSessionController.INSTANCE.log("h5_request", entry);
    }

    private boolean optBool(@Nullable ReadableMap map, @NonNull String key) {
        // An absent key, a null value or a value that cannot be read as a boolean all give false.
        if (map == null || !map.hasKey(key) || map.isNull(key)) return false;
        try {
            return map.getBoolean(key);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Resume reports "active". Both pause and destroy report "background".
     */
    @Override public void onHostResume() {
        AudioSessionController.INSTANCE.onAppState("active");
    }
    @Override public void onHostPause() { AudioSessionController.INSTANCE.onAppState("background"); }
    @Override public void onHostDestroy() { AudioSessionController.INSTANCE.onAppState("background"); }
}
