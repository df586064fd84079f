/*
 * Robolectric tests for AudioSessionModule and the shared AudioSessionController singleton, which
 * together arbitrate between the idle, listen and call audio states. A request made through
 * setMode switches the audio mode, the communication route and audio focus, and on a call starts
 * CallForegroundService. State changes, interruptions and a batched native log reach JavaScript as
 * emitted events. Phone calls and focus loss make the session yield, and requests made meanwhile
 * are deferred until the interruption ends. Because the controller outlives each test, setUp
 * releases it and empties the log before a new module is made.
 */
package com.cyvelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.upload.CallStateCallback;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * All fields are rebuilt in setUp, except that controller is the same singleton in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSessionModuleTest {
    private final AudioSessionController controller = AudioSessionController.INSTANCE;
    private Application app;
    private ReactApplicationContext ctx;
    private AudioManager am;
    private AudioDeviceInfo speaker;
    private AudioSessionModule module;
    private ServiceController<CallForegroundService> service;
    private Result last;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Audio and phone-state permissions are granted so that the telephony observer and the
        // microphone foreground service are allowed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        ctx = new ReactApplicationContext(app);
        // A resumed host with a real activity makes the app count as in the foreground, which a
        // call needs before it can start its foreground service.
        ctx.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        am = app.getSystemService(AudioManager.class);
        speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        // With an earpiece and a speaker both available, a speaker route can be chosen and checked
        // by device type.
        shadowOf(am).setAvailableCommunicationDevices(List.of(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build(), speaker));
        // Resetting the singleton stops state from an earlier test, such as an active call, from
        // leaking into this one.
        controller.releaseAll(app, "test");
        module = new AudioSessionModule(ctx);
        // Flushing once at this point throws away log entries from setup, so each test sees only
        // its own entries.
        logEntries("");
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps the resolved map, or the rejection code and message, so that a test can read both
     * after the call returns.
     */
    private static final class Result implements Promise {
        ReadableMap value;
        String code;
        String message;

        public void resolve(Object v) { value = (ReadableMap) v; }
        public void reject(String c, String m) { code = c; message = m; }
        public void reject(String c, Throwable t) { code = c; }
        public void reject(String c, String m, Throwable t) { code = c; message = m; }
        /**
         * A bare Throwable rejection has no code of its own, so "?" marks it.
         */
        public void reject(Throwable t) { code = "?"; }
    }

    private ReadableMap setMode(String mode, ReadableMap options) {
        last = new Result();
        module.setMode(mode, options, last);
        // The module finishes part of its work through posted main-looper messages, so the looper
        // is idled before the result is read.
        idle();
        return last.value;
    }

    private static JavaOnlyMap options(String key, Object value) {
        JavaOnlyMap map = new JavaOnlyMap();
        // Booleans and strings are the only option types the tests pass; anything else goes
        // through as a string cast.
        if (value instanceof Boolean) map.putBoolean(key, (Boolean) value); else map.putString(key, (String) value);
        return map;
    }

    private List<ReadableMap> events(String name) {
        List<ReadableMap> out = new ArrayList<>();
        for (Object[] event : ctx.getEmittedEvents()) if (event[0].equals(name)) out.add((ReadableMap) event[1]);
        return out;
    }

    /** Data of the log entries of the kind, flushed through a listener; clears the events. */
    private List<ReadableMap> logEntries(String kind) {
        // Log batches are emitted only while a listener exists, so one is added just for the flush
        // and removed again afterwards.
        module.addListener("nativeAudioLog");
        module.flushLog();
        module.removeListeners(1);
        List<ReadableMap> out = new ArrayList<>();
        for (ReadableMap batch : events("nativeAudioLog")) {
            ReadableArray entries = batch.getArray("entries");
            for (int i = 0; i < entries.size(); i++) {
                if (entries.getMap(i).getString("kind").equals(kind)) out.add(entries.getMap(i).getMap("data"));
            }
        }
        // The batch events are cleared here as well, so other event checks are not confused by
        // them.
        ctx.getEmittedEvents().clear();
        return out;
    }

    private ReadableMap arbiterState() {
        Result result = new Result();
        module.getArbiterState(result);
        return result.value;
    }

    private int focusUsage() {
        // Returns the usage from the attributes of the most recent focus request, showing whether
        // focus was taken for voice or for media.
        return shadowOf(am).getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage();
    }

    @Test
    public void attachRegistersSinkAndObservers() throws Exception {
        // Building the module in setUp already installed the sink adapter and registered a
        // telephony callback.
        assertTrue(controller.getSink() instanceof AudioSessionSinkAdapter);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        Object callback = shadowOf(tm).getLastTelephonyCallback();
        assertTrue(callback instanceof CallStateCallback);
        // Attaching again from a thread other than main must not register a second telephony
        // callback; the last callback stays the same object.
        Thread worker = new Thread(() -> AudioSessionController.attach(app));
        worker.start();
        worker.join();
        idle();
        assertSame(callback, shadowOf(tm).getLastTelephonyCallback());
        List<ReadableMap> attaches = logEntries("attach");
        assertTrue(attaches.get(0).getBoolean("telephony"));

        am.setMode(AudioManager.MODE_IN_CALL);
        idle();
        // The audio mode listener logs the new mode value, and MODE_IN_CALL is 2.
        assertEquals(2, logEntries("audio_mode").get(0).getInt("mode"));
        shadowOf(am).callOnCommunicationDeviceChangedListeners(speaker);
        idle();
        // The communication device listener logs the device type, and the built-in speaker is type
        // 2.
        assertEquals(2, logEntries("comm_device").get(0).getInt("type"));
    }

    @Test
    public void callAppliesModeRouteFocusAndStartsService() {
        int seq = arbiterState().getInt("seq");
        ReadableMap result = setMode("call", options("speaker", true));
        // A call with speaker set uses MODE_IN_COMMUNICATION (3) and routes to the speaker, whose
        // device type, 2, is returned as outputPort.
        assertEquals(3, result.getInt("audioMode"));
        assertEquals("speaker", result.getString("route"));
        assertEquals(2, result.getInt("outputPort"));
        assertTrue(result.getBoolean("foregroundServiceStarted"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());
        assertEquals(2, am.getCommunicationDevice().getType());
        assertEquals(AudioAttributes.USAGE_VOICE_COMMUNICATION, focusUsage());
        assertEquals(CallForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<ReadableMap> states = events("audioArbiterState");
        assertEquals(1, states.size());
        assertEquals("request", states.get(0).getString("reason"));
        assertEquals("call", arbiterState().getString("state"));
        // Each state change emits exactly one audioArbiterState event, whose seq is one higher
        // than before the request.
        assertEquals(seq + 1, states.get(0).getInt("seq"));
        assertEquals("applied", logEntries("h5_request").get(0).getString("result"));

        ctx.onHostPause();
        // Sent without options, the repeated call keeps the speaker route, but in the background
        // the foreground service is not started and the reason is given.
        result = setMode("call", null);
        assertEquals("speaker", result.getString("route"));
        assertFalse(result.getBoolean("foregroundServiceStarted"));
        assertEquals("app_in_background", result.getString("foregroundServiceReason"));
        assertEquals("background", logEntries("app_state").get(0).getString("state"));
    }

    @Test
    public void listenAppliesFromIdleAndIsIgnoredDuringCall() {
        ReadableMap result = setMode("listen", null);
        assertEquals("listen", result.getString("arbiterState"));
        // Listen leaves the audio mode at MODE_NORMAL (0), sets no route, and takes focus with
        // media usage.
        assertEquals(0, result.getInt("audioMode"));
        assertFalse(result.hasKey("route"));
        assertEquals(AudioAttributes.USAGE_MEDIA, focusUsage());

        setMode("call", null);
        result = setMode("listen", null);
        // Once a call is active, a listen request is not applied and comes back as ignored.
        assertTrue(result.getBoolean("ignored"));
        assertEquals("yielded", result.getString("reason"));
    }

    @Test
    public void idleReleasesFocusRouteAndService() {
        setMode("call", options("speaker", true));
        // The service is really started, so stopping it on idle can be seen as a stopped-service
        // record.
        service = Robolectric.buildService(CallForegroundService.class).create().startCommand(0, 1);
        ctx.getEmittedEvents().clear();
        // Going idle restores MODE_NORMAL, abandons focus, clears the communication device, stops
        // the service and emits a state event with reason stop.
        assertEquals(0, setMode("idle", null).getInt("audioMode"));
        assertNotNull(shadowOf(am).getLastAbandonedAudioFocusRequest());
        assertNull(am.getCommunicationDevice());
        assertEquals(CallForegroundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("stop", events("audioArbiterState").get(0).getString("reason"));

        ctx.getEmittedEvents().clear();
        setMode("idle", null);
        // A second idle request changes nothing, so it emits no state event.
        assertTrue(events("audioArbiterState").isEmpty());
    }

    @Test
    public void refusedRequestsLeaveAudioUnchanged() {
        assertNull(setMode("loud", null));
        assertEquals("invalid_mode invalid mode: loud", last.code + " " + last.message);
        // A speaker option given as a string instead of a boolean is rejected as audio_error, not
        // ignored.
        assertNull(setMode("call", options("speaker", "yes")));
        assertEquals("audio_error", last.code);
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertNull(setMode("call", null));
        assertEquals("focus_denied", last.code);
        // A refused focus request leaves the audio mode, and the arbiter state, as they were
        // before it.
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertEquals("idle", arbiterState().getString("state"));
        // All three refused requests were logged as h5_request entries, and the focus failure is
        // the third of them.
        assertEquals("error:focus_denied", logEntries("h5_request").get(2).getString("result"));
    }

    @Test
    public void phoneCallYieldsDefersAndResumes() {
        setMode("call", null);
        ctx.getEmittedEvents().clear();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // A ringing phone makes the session yield: a state event gives phone_call as the reason,
        // and an interruption starts for the mode that was active.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals("phone_call", events("audioArbiterState").get(0).getString("reason"));
        ReadableMap began = events("audioSessionInterrupted").get(0);
        assertEquals("began", began.getString("phase"));
        assertEquals("call", began.getString("mode"));
        assertFalse(began.hasKey("shouldResume"));

        // While yielded, requests are either deferred or, in the case of a resume request,
        // ignored; the latest deferred mode is the one that is kept.
        assertTrue(setMode("call", null).getBoolean("deferred"));
        ReadableMap ignored = setMode("call", options("resume", true));
        assertTrue(ignored.getBoolean("ignored"));
        assertEquals("yielded", ignored.getString("arbiterState"));
        assertTrue(setMode("listen", null).getBoolean("deferred"));
        ctx.getEmittedEvents().clear();

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        ReadableMap ended = events("audioSessionInterrupted").get(0);
        assertEquals("ended", ended.getString("phase"));
        assertEquals("phone_call", ended.getString("reason"));
        // When the phone call ends, the deferred listen request is applied rather than the
        // original call, and the end event says the app should resume.
        assertEquals("listen", ended.getString("mode"));
        assertTrue(ended.getBoolean("shouldResume"));
        assertEquals("listen", arbiterState().getString("state"));
    }

    @Test
    public void focusLossYieldsUntilRegained() {
        setMode("call", null);
        AudioManager.OnAudioFocusChangeListener listener =
                shadowOf(am).getLastAudioFocusRequest().audioFocusRequest.getOnAudioFocusChangeListener();
        ctx.getEmittedEvents().clear();
        // A loss that allows ducking does not interrupt the session.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(events("audioSessionInterrupted").isEmpty());
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("focus_loss_transient", events("audioSessionInterrupted").get(0).getString("reason"));
        // A forced request takes the call state back even while a transient loss is in effect.
        ReadableMap forced = setMode("call", options("force", true));
        assertEquals("call", forced.getString("arbiterState"));
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        List<ReadableMap> interruptions = events("audioSessionInterrupted");
        // Transient loss, permanent loss and regained focus make three interruption events; the
        // last of them carries the loss reason along with shouldResume.
        assertEquals(3, interruptions.size());
        assertEquals("focus_loss", interruptions.get(2).getString("reason"));
        assertTrue(interruptions.get(2).getBoolean("shouldResume"));
        assertEquals("interruption_ended", arbiterState().getString("reason"));
    }

    @Test
    public void nativeLogIsBatchedForListenersAndBounded() {
        module.markLog("m0");
        module.flushLog();
        // Without a listener, flushing emits nothing, but the entry is kept for later, as the next
        // batch shows.
        assertTrue(events("nativeAudioLog").isEmpty());
        module.addListener("nativeAudioLog");
        module.markLog("m1");
        module.flushLog();
        ReadableMap batch = events("nativeAudioLog").get(0);
        ReadableArray entries = batch.getArray("entries");
        ReadableMap last = entries.getMap(entries.size() - 1);
        assertEquals("m0", entries.getMap(0).getMap("data").getString("label"));
        assertEquals("m1", last.getMap("data").getString("label"));
        // Each entry records the app state and arbiter state at the moment it was logged, along
        // with a seq that rises by one per entry.
        assertEquals("active/idle", last.getString("app") + "/" + last.getString("state"));
        assertEquals(entries.getMap(0).getInt("seq") + 1, last.getInt("seq"));

        ctx.getEmittedEvents().clear();
        for (int i = 0; i < 250; i++) module.markLog("m");
        module.flushLog();
        batch = events("nativeAudioLog").get(0);
        // The log keeps at most 200 entries; of 250 marks, the 50 oldest are dropped and the batch
        // reports that count.
        assertEquals(200, batch.getArray("entries").size());
        assertEquals(50, batch.getInt("dropped"));

        ctx.getEmittedEvents().clear();
        module.markLog("later");
        // Without an explicit flush, a pending entry is sent by a timed flush within one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, events("nativeAudioLog").size());
    }

    @Test
    public void invalidateKeepsANewerSinkAndReleases() {
        setMode("call", null);
        AudioSessionModule newer = new AudioSessionModule(ctx);
        module.invalidate();
        // Invalidating the older module must not detach a sink that a newer module has installed,
        // though it still releases the session back to idle.
        assertSame(newer, ((AudioSessionSinkAdapter) controller.getSink()).module);
        assertEquals("idle", arbiterState().getString("state"));
        newer.invalidate();
        assertNull(controller.getSink());
    }

    @Test
    public void foregroundServiceShowsOngoingCallNotification() {
        service = Robolectric.buildService(CallForegroundService.class).create().startCommand(0, 1);
        CallForegroundService s = service.get();
        // Type 128 is the microphone foreground service type; the notification uses a
        // low-importance channel, and tapping it opens MainActivity.
        assertEquals(51729, shadowOf(s).getLastForegroundNotificationId());
        assertEquals(128, s.getForegroundServiceType());
        assertTrue(CallForegroundService.running);
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("av_call_ongoing", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                app.getSystemService(NotificationManager.class).getNotificationChannel("av_call_ongoing").getImportance());
        assertEquals(app.getString(R.string.bonbon_call_notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        setMode("call", null);
        // Removing the task from recents stops the foreground state and the service, and releases
        // the session to idle.
        s.onTaskRemoved(null);
        assertTrue(shadowOf(s).isForegroundStopped());
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertEquals("idle", arbiterState().getString("state"));
    }

    @Test
    public void failedForegroundStartStopsTheService() {
        service = Robolectric.buildService(CallForegroundService.class).create();
        shadowOf(service.get()).setThrowInStartForeground(new IllegalStateException());
        service.startCommand(0, 1);
        // When startForeground throws, the service records the exception's simple class name,
        // clears the running flag and stops itself.
        assertEquals("IllegalStateException", CallForegroundService.access$getLastError$cp());
        assertFalse(CallForegroundService.running);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
