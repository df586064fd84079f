/*
 * Tests ScreenShareModule together with ScreenShareManager's static state and ScreenShareService.
 * start asks for projection consent under request code 23646. An OK result moves the state from
 * CONSENT to STARTING and starts the service, and once the service is in the foreground the state
 * becomes SHARING. State changes reach JS as events, which the tests read back as
 * state/reason/message strings. Because the manager's state and callback are static, tearDown
 * stops any session still running and clears the callback so tests don't affect each other.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import app.upload.ScreenShareManager;
import app.upload.ScreenShareStatus;
import com.cyvelor.CallRingtoneModuleTest.Result;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreenShareModuleTest {
    private Application app;
    private Activity activity;
    private ReactApplicationContext ctx;
    private ScreenShareModule module;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctx = new ReactApplicationContext(app);
        ctx.onHostResume(activity);
        module = new ScreenShareModule(ctx);
    }

    @After
    public void tearDown() {
        if (ScreenShareManager.state != ScreenShareStatus.IDLE) {
            ScreenShareManager.stopSession("stopped", "test", null);
        }
        ScreenShareManager.callback = null;
    }

    /**
     * Drains tasks posted to the main looper; the assertions after each step rely on that work
     * having run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An empty userSig is what triggers invalid_params; every other field is the same in each
     * call.
     */
    private static ReadableMap params(String userSig) {
        WritableMap m = Arguments.createMap();
        m.putDouble("sdkAppId", 1400000001.0);
        m.putString("strRoomId", "r1");
        m.putString("userId", "u1");
        m.putString("userSig", userSig);
        m.putBoolean("systemAudio", true);
        m.putString("scene", "live");
        m.putString("notificationText", "Sharing");
        m.putString("notificationStopText", "End");
        return m;
    }

    /**
     * Flattens each event body to state/reason/message, with absent values printed as null, e.g.
     * started/null/null.
     */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (Object[] e : ctx.getEmittedEvents()) {
            ReadableMap body = (ReadableMap) e[1];
            out.add(body.getString("state") + "/" + body.getString("reason") + "/" + body.getString("message"));
        }
        return out;
    }

    /**
     * With withProjection set, the result carries a binder under the media projection extra key.
     * Without it there is no projection, which ends the session with
     * permission_denied/no_projection.
     */
    private static Intent consentData(boolean withProjection) {
        Intent data = new Intent();
        if (withProjection) {
            Bundle b = new Bundle();
            b.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
            data.putExtras(b);
        }
        return data;
    }

    /** start → consent OK → the service goes to the foreground → the room is entered. */
    private ServiceController<ScreenShareService> startSharing(boolean withProjection) {
        Result started = new Result();
        module.start(params("sig"), started);
        idle();
        assertNull(started.code);
        assertEquals(ScreenShareStatus.CONSENT, ScreenShareManager.state);
        // The consent request must use 23646, the same code the result is then delivered with.
        assertEquals(23646, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        ctx.onActivityResult(activity, 23646, Activity.RESULT_OK, consentData(withProjection));
        idle();
        assertEquals(ScreenShareStatus.STARTING, ScreenShareManager.state);
        Intent svc = shadowOf(app).getNextStartedService();
        assertEquals(ScreenShareService.class.getName(), svc.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, svc.getIntExtra("resultCode", 0));
        // Replays the started service intent into a ScreenShareService; startCommand is what moves
        // it to the foreground and the session to SHARING.
        ServiceController<ScreenShareService> controller = Robolectric.buildService(ScreenShareService.class, svc).create().startCommand(0, 1);
        idle();
        return controller;
    }

    @Test
    public void getCapabilityReportsSupport() {
        Result r = new Result();
        module.getCapability(r);
        assertEquals(true, ((ReadableMap) r.value).getBoolean("supported"));
        assertEquals(true, ((ReadableMap) r.value).getBoolean("systemAudio"));
    }

    @Test
    public void startSharesTheScreenInTheForeground() {
        ScreenShareService service = startSharing(true).get();
        // The foreground notification reuses 23646 as its id, and type 32 is the media projection
        // foreground service type.
        assertEquals(23646, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(32, service.getForegroundServiceType());
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("screen_share_ongoing", n.getChannelId());
        assertEquals("Sharing", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("End", n.actions[0].title.toString());
        assertEquals("com.cyvelor.screenshare.STOP", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(ScreenShareStatus.SHARING, ScreenShareManager.state);
        assertNotNull(ScreenShareManager.mediaProjection);
        assertEquals(List.of("started/null/null"), events());

        // A start while already sharing leaves the promise without a value and the state at
        // SHARING.
        Result again = new Result();
        module.start(params("sig"), again);
        idle();
        assertNull(again.value);
        assertEquals(ScreenShareStatus.SHARING, ScreenShareManager.state);
    }

    @Test
    public void startRejectsBadParamsAndMissingActivity() {
        Result bad = new Result();
        module.start(params(""), bad);
        idle();
        assertEquals("invalid_params", bad.code);

        // This context never got onHostResume, so there is no current activity and start rejects
        // with no_activity.
        ScreenShareModule noActivity = new ScreenShareModule(new ReactApplicationContext(app));
        Result r = new Result();
        noActivity.start(params("sig"), r);
        idle();
        assertEquals("no_activity", r.code);
    }

    @Test
    public void cancelledConsentReportsUserCancel() {
        module.start(params("sig"), new Result());
        idle();
        // Cancelling consent emits failed/user_cancel, returns to IDLE and starts no service.
        ctx.onActivityResult(activity, 23646, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("failed/user_cancel/null"), events());
        assertEquals(ScreenShareStatus.IDLE, ScreenShareManager.state);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void stopFromJsAndFromTheNotificationTearsDown() {
        startSharing(true);
        Result stop = new Result();
        // Stopping from JS stops the service and emits stopped/user_stop as the event after
        // started.
        module.stop(stop);
        idle();
        assertEquals(ScreenShareStatus.IDLE, ScreenShareManager.state);
        assertEquals(ScreenShareService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("stopped/user_stop/null", events().get(1));

        startSharing(true);
        // The notification's STOP action, delivered to the service as a start command, is also a
        // user stop; event 3 is the second session's stop.
        Robolectric.buildService(ScreenShareService.class,
                new Intent(app, ScreenShareService.class).setAction("com.cyvelor.screenshare.STOP")).create().startCommand(0, 2);
        idle();
        assertEquals("stopped/user_stop/null", events().get(3));

        // Stopping when already idle emits nothing, so the count stays at four.
        module.stop(new Result());
        idle();
        assertEquals(4, events().size());
    }

    @Test
    public void invalidateStopsWithoutAnEvent() {
        startSharing(true);
        // invalidate tears the session down to IDLE without a stop event, so only started has been
        // emitted.
        module.invalidate();
        idle();
        assertEquals(ScreenShareStatus.IDLE, ScreenShareManager.state);
        assertEquals(1, events().size());
    }

    @Test
    public void systemStopsReportSystemStop() {
        startSharing(true);
        // The projection callback's onStop and the capture-stopped listener call are both reported
        // as system_stop.
        ScreenShareManager.projectionCallback.onStop();
        idle();
        assertEquals("stopped/system_stop/null", events().get(1));

        startSharing(true);
        ScreenShareManager.trtcListener.onScreenCaptureStopped(1);
        idle();
        assertEquals("stopped/system_stop/null", events().get(3));
    }

    @Test
    public void enterRoomFailuresAndErrorsAreReported() {
        // Forcing STARTING makes the enter-room results count as part of a start. A negative
        // onEnterRoom fails with enter_room_ plus the code, and the 800 ms advance lets that
        // failure finish. An onError following a failed enter is folded into the same failure,
        // with the code and text appended after a bar.
        ScreenShareManager.state = ScreenShareStatus.STARTING;
        ScreenShareManager.trtcListener.onEnterRoom(-3301);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        ScreenShareManager.state = ScreenShareStatus.STARTING;
        ScreenShareManager.trtcListener.onEnterRoom(-3301);
        ScreenShareManager.trtcListener.onError(-3301, "enter failed", null);
        idle();
        startSharing(true);
        // An error while sharing stops with the error's code and text in the message. An exit from
        // the room while sharing stops with exit_room_ plus the reason.
        ScreenShareManager.trtcListener.onError(-1308, "capture", null);
        idle();
        startSharing(true);
        ScreenShareManager.trtcListener.onExitRoom(1);
        idle();
        assertEquals(List.of("failed/error/enter_room_-3301", "failed/error/enter_room_-3301|-3301 enter failed",
                "started/null/null", "stopped/error/trtc_-1308|capture", "started/null/null", "stopped/error/exit_room_1"), events());
    }

    @Test
    public void missingProjectionAndForegroundFailureStop() {
        // Without a projection binder, permission_denied/no_projection is the only event emitted.
        startSharing(false);
        assertEquals(List.of("failed/permission_denied/no_projection"), events());

        module.start(params("sig"), new Result());
        idle();
        shadowOf(activity).getNextStartedActivityForResult();
        ctx.onActivityResult(activity, 23646, Activity.RESULT_OK, consentData(true));
        idle();
        ServiceController<ScreenShareService> c = Robolectric.buildService(ScreenShareService.class, shadowOf(app).getNextStartedService()).create();
        // When startForeground throws, the service stops itself and the session is reported as
        // stopped/user_stop.
        shadowOf(c.get()).setThrowInStartForeground(new IllegalStateException());
        c.startCommand(0, 1);
        idle();
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertEquals("stopped/user_stop/null", events().get(1));
    }
}
