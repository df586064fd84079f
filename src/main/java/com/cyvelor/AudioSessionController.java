/*
 * Arbitrates the app's audio session. applyCall and applyListen take audio focus, set mode and
 * route, and move the arbiter state machine; releaseAll undoes all three. Phone-call and
 * focus-loss callbacks move the arbiter to "yielded", and matching end events move it back. A
 * request made while yielded only records currentMode and sets pending, and endInterruption later
 * transitions to that mode. Every event is appended to a bounded log buffer, which a delayed
 * main-thread flush hands to the sink in batches along with a count of the entries evicted on
 * overflow.
 */
package com.cyvelor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.upload.ArbiterStateMachine;
import app.upload.ArbiterTransition;
import app.upload.AudioFocusListener;
import app.upload.AudioLogEntry;
import app.upload.AudioModeListener;
import app.upload.BootTask;
import app.upload.CallStateCallback;
import app.upload.CommunicationDeviceListener;
import app.upload.LegacyCallStateListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's audio arbiter. It holds audio focus, the audio mode and the call route for the
 * "call" and "listen" modes, yields to phone calls and focus loss, and keeps a bounded log of
 * native audio events for JS. Every member runs under the lock of {@link #INSTANCE}.
 */
public final class AudioSessionController {

    /**
     * The single instance; the static callbacks and attach act on it, and the synchronized members
     * lock on it.
     */
    public static final AudioSessionController INSTANCE = new AudioSessionController();

    private static final String TAG = "AudioSessionController";
    /**
     * At most 200 entries are buffered; adding a 201st evicts the oldest and counts it in dropped.
     */
    private static final int LOG_CAPACITY = 200;
    private static final long FLUSH_DELAY_MS = 1000;

    /** Receives arbiter state, interruptions and log batches; AudioSessionSinkAdapter forwards them to JS. */
    public interface Sink {
        void emitState(ArbiterSnapshot snapshot);

        void emitInterruption(String phase, String reason);

        /**
         * When this returns false, flushLog keeps the buffer for a later flush.
         */
        boolean canEmitLog();

        /**
         * dropped is the number of entries evicted since the last successful emit.
         */
        void emitLog(List<AudioLogEntry> entries, int dropped);
    }

    /** The arbiter's state, the reason it was entered (nullable), since when (epoch ms) and its sequence number. */
    public static final class ArbiterSnapshot {
        private final String state;
        private final String reason;
        private final long since;
        private final int seq;

        public ArbiterSnapshot(String state, String reason, long since, int seq) {
            this.state = state;
            this.reason = reason;
            this.since = since;
            this.seq = seq;
        }

        public String getState() { return state; }
        public String getReason() { return reason; }
        public long getSince() { return since; }
        public int getSeq() { return seq; }
    }

    /** APPLIED at once, DEFERRED until an interruption ends, or IGNORED. */
    public enum Outcome { APPLIED, DEFERRED, IGNORED }

    /**
     * Thrown by requestFocus before any mode or route change; by then the earlier focus request
     * has already been abandoned, so focusRequest is null afterwards.
     */
    public static final class FocusDeniedException extends RuntimeException {
        public FocusDeniedException(String message) {
            super(message);
        }
    }

    /**
     * Each use reads it once into a local, so a concurrent setSink cannot null it between the
     * check and the call.
     */
    private volatile Sink sink;
    private Context appContext;
    private final ArbiterStateMachine arbiter = new ArbiterStateMachine();
    /**
     * The last requested mode, set even when the request is deferred; endInterruption returns the
     * arbiter to it.
     */
    private String currentMode = "idle";
    /**
     * The route applyCall last used; it is reused when a later call gives neither route nor
     * speaker.
     */
    private String preferredRoute;
    private String appState = "background";
    private AudioFocusRequest focusRequest;
    /**
     * These two flags record what applyCall changed, so restoreModeAndDevice resets only those.
     */
    private boolean modeApplied;
    private boolean deviceApplied;
    /**
     * Cleared whenever a different application context attaches, so the listeners are registered
     * again on it.
     */
    private boolean modeListenerRegistered;
    private boolean commDeviceListenerRegistered;
    private boolean telephonyRegistered;
    private final ArrayDeque<AudioLogEntry> logBuffer = new ArrayDeque<>();
    /**
     * Pre-incremented, so the first entry gets 1.
     */
    private int logSeq;
    private int dropped;
    /**
     * Ensures at most one delayed flush is pending.
     */
    private boolean flushScheduled;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is reused for every postDelayed call.
     */
    private final Runnable flush = this::flushLog;

    private AudioSessionController() {}

    // ---- Listener registration -------------------------------------------

    /**
     * Registers the mode, communication-device and call-state listeners once per application
     * context. Off the main looper the registration is posted there.
     */
    public static void attach(Context ctx) {
        // The application context is also the identity that register compares against appContext.
        Context app = ctx.getApplicationContext();
        // Off the main looper this returns without registering anything on the calling thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            INSTANCE.main.post(new BootTask(app, 0));
            return;
        }
        synchronized (INSTANCE) {
            INSTANCE.register(app);
        }
    }

    private void register(Context app) {
        // A new context resets all three flags so that registration is redone.
        if (app != appContext) {
            appContext = app;
            modeListenerRegistered = false;
            commDeviceListenerRegistered = false;
            telephonyRegistered = false;
        }
        AudioManager am = audioManager(app);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // On API 31+ executor-based listeners are used; below that only the legacy call-state
        // listener is registered, and mode and device changes are not observed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!modeListenerRegistered) {
                try {
                    am.addOnModeChangedListener(app.getMainExecutor(), new AudioModeListener());
                    modeListenerRegistered = true;
                } catch (Exception e) {
                    Log.w(TAG, "mode listener", e);
                }
            }
            if (!commDeviceListenerRegistered) {
                try {
                    am.addOnCommunicationDeviceChangedListener(app.getMainExecutor(), new CommunicationDeviceListener());
                    commDeviceListenerRegistered = true;
                } catch (Exception e) {
                    Log.w(TAG, "communication device listener", e);
                }
            }
            // Retried on each attach until READ_PHONE_STATE is granted.
            if (!telephonyRegistered
                    && app.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    tm.registerTelephonyCallback(app.getMainExecutor(), new CallStateCallback());
                    telephonyRegistered = true;
                } catch (Exception e) {
                    Log.w(TAG, "telephony callback", e);
                }
            }
        } else if (!telephonyRegistered) {
            try {
                tm.listen(new LegacyCallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
                telephonyRegistered = true;
            } catch (Exception e) {
                Log.w(TAG, "call state listener", e);
            }
        }
        // Logs which registrations have succeeded so far, so JS can see any listener that is
        // missing.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("modeListener", modeListenerRegistered);
        data.put("commDeviceListener", commDeviceListenerRegistered);
        data.put("telephony", telephonyRegistered);
        log("attach", data);
    }

    // ---- Observed changes ------------------------------------------------

    public static void onFocusChange(int change) {
        synchronized (INSTANCE) {
            INSTANCE.log("focus", one("change", change));
            String state = INSTANCE.arbiter.state;
            String reason = INSTANCE.arbiter.reason;
            // Only "call" or "listen" yield; focus loss while idle or already yielded is only
            // logged, and other loss kinds such as ducking are ignored.
            if ((change == AudioManager.AUDIOFOCUS_LOSS || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
                    && (state.equals("call") || state.equals("listen"))) {
                INSTANCE.beginInterruption(change == AudioManager.AUDIOFOCUS_LOSS ? "focus_loss" : "focus_loss_transient");
            } else if (change == AudioManager.AUDIOFOCUS_GAIN && state.equals("yielded")
                    && reason != null && reason.startsWith("focus_loss")) {
                // A gain ends only a yield caused by focus loss; a yield caused by a phone call
                // waits for CALL_STATE_IDLE.
                INSTANCE.endInterruption();
            }
        }
    }

    /**
     * Mode and communication-device changes are only logged and never move the arbiter.
     */
    public static void onAudioModeChanged(int mode) {
        INSTANCE.log("audio_mode", one("mode", mode));
    }

    public static void onCommDeviceChanged(AudioDeviceInfo device) {
        INSTANCE.log("comm_device", one("type", device == null ? null : device.getType()));
    }

    public synchronized void onTelephonyCallState(int state) {
        log("telephony", one("state", state));
        String current = arbiter.state;
        if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
                && (current.equals("call") || current.equals("listen"))) {
            // Both ringing and off-hook interrupt an active call or listen session.
            beginInterruption("phone_call");
        } else if (state == TelephonyManager.CALL_STATE_IDLE && current.equals("yielded")
                && "phone_call".equals(arbiter.reason)) {
            // Only a yield whose reason is "phone_call" ends here; a focus-loss yield is not ended
            // by the phone going idle.
            endInterruption();
        }
    }

    private void beginInterruption(String reason) {
        // emitTransition skips a null transition, but the "began" event is still sent.
        emitTransition(arbiter.transition("yielded", reason));
        Sink s = sink;
        if (s != null) s.emitInterruption("began", reason);
    }

    private void endInterruption() {
        // Read before the transition overwrites it, so the "ended" event carries the reason the
        // interruption began with.
        String reason = arbiter.reason;
        arbiter.pending = false;
        // Returns to the last requested mode, including one recorded by a request deferred during
        // the interruption.
        emitTransition(arbiter.transition(currentMode, "interruption_ended"));
        Sink s = sink;
        if (s != null) s.emitInterruption("ended", reason);
    }

    // ---- Modes -----------------------------------------------------------

    public synchronized Outcome applyCall(Context c, Boolean speaker, boolean resume, boolean force, String route) {
        // attach locks INSTANCE again, which is reentrant because this method already holds that
        // lock.
        attach(c);
        // While yielded, a resume is dropped and a fresh request is deferred by recording "call"
        // and pending; force skips this check and applies at once.
        if (arbiter.state.equals("yielded") && !force) {
            if (resume) return Outcome.IGNORED;
            currentMode = "call";
            arbiter.pending = true;
            return Outcome.DEFERRED;
        }
        AudioManager am = audioManager(c);
        // A denied request throws here, before mode or route change.
        requestFocus(am, AudioAttributes.USAGE_VOICE_COMMUNICATION);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        modeApplied = true;
        // Priority is explicit route, then the speaker flag, then preferredRoute, then earpiece.
        // Example: route null, speaker null, and an earlier call on "speaker" gives "speaker". Any
        // route other than "speaker" selects the earpiece device.
        String target = route != null ? route
                : speaker != null ? (speaker ? "speaker" : "earpiece")
                : preferredRoute != null ? preferredRoute : "earpiece";
        boolean deviceSet = false;
        // On API 31+ the first available device of the wanted type is set; if none matches or
        // setting fails, the speakerphone fallback below runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            int type = target.equals("speaker")
                    ? AudioDeviceInfo.TYPE_BUILTIN_SPEAKER : AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
            for (AudioDeviceInfo device : am.getAvailableCommunicationDevices()) {
                if (device.getType() == type) {
                    deviceSet = am.setCommunicationDevice(device);
                    break;
                }
            }
        }
        if (!deviceSet) am.setSpeakerphoneOn(target.equals("speaker"));
        // Set even when the fallback ran, so restoreModeAndDevice always undoes the route.
        deviceApplied = true;
        preferredRoute = target;
        currentMode = "call";
        arbiter.pending = false;
        arbiter.active = true;
        // The reason is "force" over "resume" over "request".
        emitTransition(arbiter.transition("call", force ? "force" : resume ? "resume" : "request"));
        return Outcome.APPLIED;
    }

    public synchronized Outcome applyListen(Context c) {
        attach(c);
        // Listen has no force option; it is deferred while yielded and ignored during a call, so
        // it never replaces a call.
        if (arbiter.state.equals("yielded")) {
            currentMode = "listen";
            arbiter.pending = true;
            return Outcome.DEFERRED;
        }
        if (arbiter.state.equals("call")) return Outcome.IGNORED;
        AudioManager am = audioManager(c);
        requestFocus(am, AudioAttributes.USAGE_MEDIA);
        // Listening runs in normal mode, so any mode or route a previous call left set is undone.
        restoreModeAndDevice(am);
        // The next call without a route or speaker flag therefore starts on the earpiece.
        preferredRoute = null;
        currentMode = "listen";
        arbiter.active = true;
        emitTransition(arbiter.transition("listen", "request"));
        return Outcome.APPLIED;
    }

    /** Gives back focus, mode and route, stops the arbiter and the call service. */
    public synchronized void releaseAll(Context c, String reason) {
        AudioManager am = audioManager(c);
        if (focusRequest != null) {
            am.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
        restoreModeAndDevice(am);
        currentMode = "idle";
        preferredRoute = null;
        arbiter.active = false;
        emitTransition(arbiter.stop());
        // The running flag decides whether the call foreground service is stopped.
        if (CallForegroundService.running) c.stopService(new Intent(c, CallForegroundService.class));
        log("release", one("reason", reason));
    }

    private void requestFocus(AudioManager am, int usage) {
        // Both modes request full gain with speech content type; focus changes reach
        // AudioFocusListener on the main handler.
        AudioFocusRequest request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(usage)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build())
                .setOnAudioFocusChangeListener(new AudioFocusListener(), main)
                .build();
        // The old request is abandoned before asking, so at most one is held, and none is held if
        // the new one is denied.
        if (focusRequest != null) {
            am.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
        // Any result other than GRANTED, including a delayed one, throws.
        if (am.requestAudioFocus(request) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            throw new FocusDeniedException("audio focus denied");
        }
        focusRequest = request;
    }

    private void restoreModeAndDevice(AudioManager am) {
        if (modeApplied) {
            am.setMode(AudioManager.MODE_NORMAL);
            modeApplied = false;
        }
        if (deviceApplied) {
            // API 31+ clears the communication device; older versions turn the speakerphone off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                am.clearCommunicationDevice();
            } else {
                am.setSpeakerphoneOn(false);
            }
            deviceApplied = false;
        }
    }

    // ---- State -----------------------------------------------------------

    public void setSink(Sink sink) { this.sink = sink; }

    public Sink getSink() { return sink; }

    /**
     * The stored state is copied into every later log entry.
     */
    public synchronized void onAppState(String state) {
        appState = state;
        log("app_state", one("state", state));
    }

    public AudioManager audioManager(Context c) {
        return (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized String getPreferredRoute() { return preferredRoute; }

    /** Type of the communication device in use (API 31+), or null. */
    public Number currentOutputType(Context c) {
        // Below API 31 there is no communication device API, so the result is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return null;
        AudioDeviceInfo device = audioManager(c).getCommunicationDevice();
        return device == null ? null : device.getType();
    }

    public synchronized ArbiterSnapshot arbiterSnapshot() {
        return new ArbiterSnapshot(arbiter.state, arbiter.reason, arbiter.since, arbiter.seq);
    }

    public synchronized String getCurrentMode() { return currentMode; }

    /**
     * Runs with the lock held, so the snapshot sent to the sink matches the transition just
     * logged.
     */
    private void emitTransition(ArbiterTransition t) {
        if (t == null) return;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("from", t.fromState);
        data.put("to", t.toState);
        data.put("reason", t.reason);
        data.put("seq", t.seq);
        log("arbiter", data);
        Sink s = sink;
        if (s != null) s.emitState(arbiterSnapshot());
    }

    // ---- Native audio log ------------------------------------------------

    public synchronized void log(String kind, Map<String, Object> data) {
        // Each entry captures time, sequence, app state and arbiter state, and copies data so
        // later changes by the caller do not alter it.
        logBuffer.addLast(new AudioLogEntry(System.currentTimeMillis(), ++logSeq, kind, appState, arbiter.state,
                data == null ? new LinkedHashMap<>() : new LinkedHashMap<>(data)));
        // Example: with 200 entries buffered, adding one gives 201, so the oldest is removed and
        // dropped becomes 1.
        if (logBuffer.size() > LOG_CAPACITY) {
            logBuffer.removeFirst();
            dropped++;
        }
        // Every log call schedules a flush, which batches events that arrive within one second.
        requestLogFlush(false);
    }

    /** Flushes now when forced, otherwise once within {@link #FLUSH_DELAY_MS}. */
    public synchronized void requestLogFlush(boolean force) {
        // A forced flush runs synchronously on the caller's thread; otherwise the flush is posted
        // to the main looper.
        if (force) {
            flushLog();
        } else if (!flushScheduled) {
            flushScheduled = true;
            main.postDelayed(flush, FLUSH_DELAY_MS);
        }
    }

    private synchronized void flushLog() {
        // Cleared first so that an entry logged after this point can schedule another flush.
        flushScheduled = false;
        if (logBuffer.isEmpty() && dropped == 0) return;
        Sink s = sink;
        // Without a listener the entries wait for the next flush.
        if (s == null || !s.canEmitLog()) return;
        // The buffer is copied and cleared and the dropped count is reset before emitting, so each
        // entry is sent once.
        List<AudioLogEntry> entries = new ArrayList<>(logBuffer);
        logBuffer.clear();
        int lost = dropped;
        dropped = 0;
        s.emitLog(entries, lost);
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }
}
