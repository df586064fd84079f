/*
 * Runs VoipCallModule and VoipCallNotifications against a local HTTP server that records each
 * request and can be told a call's state. Ringing calls are polled for their status as the main
 * looper advances. A call ends on expiry, on decline, on endCall or when the server reports it
 * ended, and each change is emitted to JS as voipSystemCallState while a listener is present.
 * Server work finishes off the main thread, so the tests advance the main looper and poll with
 * await until the results arrive. setUp clears the static session state and points the module at
 * the server before any call rings.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.upload.CallSession;
import app.upload.VoipCallNotifications;
import app.upload.VoipIncomingCallAction;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import com.cyvelor.CallRingtoneModuleTest.Result;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.VoipApiServer;

@RunWith(RobolectricTestRunner.class)
public class VoipCallModuleTest {
    private Application app;
    private ReactApplicationContext ctx;
    private VoipCallModule module;
    private VoipApiServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VoipCallNotifications.pendingSessions.clear();
        VoipCallNotifications.activeSession = null;
        // Each test gets its own server, closed in tearDown, so the recorded requests start empty.
        server = new VoipApiServer().start();
        ctx = new ReactApplicationContext(app);
        module = new VoipCallModule(ctx);
        // Listening for voipSystemCallState from the start is what makes the ringing and idle
        // events appear in events().
        module.addListener("voipSystemCallState");
        module.configure(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void eventsReachJsOnlyWhileListenedTo() {
        // Events reach JS only while the module has a listener: after removeListeners(5) the y
        // event is dropped, and adding a listener again lets z through.
        VoipCallNotifications.dispatchEvent("voipCallAction", Map.of("callSessionId", "x", "action", "decline"));
        assertEquals(List.of("voipCallAction {action=decline, callSessionId=x}"), events());
        module.removeListeners(5);
        VoipCallNotifications.dispatchEvent("voipCallAction", Map.of("callSessionId", "y"));
        module.addListener("voipCallAction");
        VoipCallNotifications.dispatchEvent("voipCallAction", Map.of("callSessionId", "z"));
        assertEquals("voipCallAction {callSessionId=z}", events().get(1));
        assertEquals(2, events().size());
        // The newer module now owns the static eventListener, so only its invalidate clears it.
        VoipCallModule newer = new VoipCallModule(ctx);
        module.invalidate();
        assertNotNull(VoipCallNotifications.eventListener);
        newer.invalidate();
        assertNull(VoipCallNotifications.eventListener);
    }

    @Test
    public void configureStoresTrimmedDomainAndIgnoresBlank() {
        // The padded domain is stored trimmed, and the blank one does not replace it.
        module.configure("  http://127.0.0.1:1 ");
        module.configure("   ");
        assertEquals("http://127.0.0.1:1", VoipCallNotifications.resolveApiDomain(app));
        Result token = new Result();
        // No token has been stored, so getVoipToken completes with null.
        module.getVoipToken(token);
        assertTrue(token.done);
        assertNull(token.value);
    }

    @Test
    public void statusPollEndsCallTheServerNoLongerRings() throws Exception {
        // The server reports t3 as ended, so a status poll within the two seconds of looper time
        // ends the call: the session is removed, the notice is cancelled and an idle event is
        // emitted.
        server.setState("t3", "ended");
        ring("c3", "t3", System.currentTimeMillis() + 60_000);
        Result ringing = new Result();
        module.getRingingCall(ringing);
        idle(Duration.ofSeconds(2));
        assertEquals("c3", ringing.value);
        await(() -> VoipCallNotifications.pendingSessions.isEmpty());
        // Exactly one status request was made, with the token as a query parameter.
        assertEquals(List.of("GET /samplecorp/call/voip/status?callToken=t3"), server.requests());
        assertNull(posted("c3"));
        assertEquals(List.of("voipSystemCallState {callSessionId=c3, state=ringing}",
            "voipSystemCallState {callSessionId=c3, state=idle}"), events());
    }

    @Test
    public void ringingStatusKeepsPolling() throws Exception {
        ring("c5", "t5", System.currentTimeMillis() + 60_000);
        CallSession session = VoipCallNotifications.pendingSessions.get("c5");
        idle(Duration.ofSeconds(2));
        // Waits until the first reply has been handled, shown by statusCheckPending going false;
        // two more seconds then bring a second request, while the call keeps the same session and
        // its notice.
        await(() -> server.requests().size() == 1 && !session.statusCheckPending);
        idle(Duration.ofSeconds(2));
        await(() -> server.requests().size() == 2);
        assertSame(session, VoipCallNotifications.pendingSessions.get("c5"));
        assertNotNull(posted("c5"));
    }

    @Test
    public void expiredCallEndsWithoutStatusRequest() throws Exception {
        // The call expires 300 ms after it rings and the test sleeps 400 ms of real time, so the
        // next tick ends the call locally without any status request.
        ring("c6", "t6", System.currentTimeMillis() + 300);
        Thread.sleep(400);
        idle(Duration.ofSeconds(2));
        assertTrue(VoipCallNotifications.pendingSessions.isEmpty());
        assertTrue(server.requests().isEmpty());
        assertEquals("voipSystemCallState {callSessionId=c6, state=idle}", events().get(1));
    }

    @Test
    public void declineRejectsTheCallAndFinishesTheBroadcast() throws Exception {
        ring("c2", "t2", System.currentTimeMillis() + 60_000);
        // Declining goes through VoipCallReceiver, which goes async, posts the reject with the
        // token as JSON and then finishes its pending result.
        BroadcastReceiver receiver = decline("c2", "t2");
        await(() -> !server.requests().isEmpty());
        assertEquals(List.of("POST /example/call/voip/reject {\"callToken\":\"t2\"}"), server.requests());
        assertTrue(shadowOf(receiver).wentAsync());
        await(() -> shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        assertNull(posted("c2"));
        assertTrue(VoipCallNotifications.pendingSessions.isEmpty());
        // The decline emits its action before the idle state.
        assertEquals(List.of("voipSystemCallState {callSessionId=c2, state=ringing}",
            "voipCallAction {action=decline, callSessionId=c2}",
            "voipSystemCallState {callSessionId=c2, state=idle}"), events());
    }

    @Test
    public void answeredThenDeclinedOnlyGoesIdle() throws Exception {
        long expiresAt = System.currentTimeMillis() + 60_000;
        ring("c7", "t7", expiresAt);
        // Answering first on the main thread emits voipAnswerPending; a decline after that sends
        // no reject and only reports idle, and getRingingCall then resolves null.
        VoipCallNotifications.runOnMainThread(new VoipIncomingCallAction(app, "c7", expiresAt, "t7"));
        BroadcastReceiver receiver = decline("c7", "t7");
        await(() -> shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        assertTrue(server.requests().isEmpty());
        assertEquals(List.of("voipSystemCallState {callSessionId=c7, state=ringing}",
            "voipAnswerPending {callSessionId=c7}",
            "voipSystemCallState {callSessionId=c7, state=idle}"), events());
        Result ringing = new Result();
        module.getRingingCall(ringing);
        idle(Duration.ZERO);
        assertTrue(ringing.done);
        assertNull(ringing.value);
    }

    @Test
    public void endCallClearsKnownAndUnknownSessions() {
        ring("c4", "t4", System.currentTimeMillis() + 60_000);
        module.endCall("c4");
        module.endCall("zz");
        idle(Duration.ZERO);
        assertNull(posted("c4"));
        assertTrue(VoipCallNotifications.pendingSessions.isEmpty());
        assertEquals(List.of("voipSystemCallState {callSessionId=c4, state=ringing}",
            "voipSystemCallState {callSessionId=c4, state=idle}",
            "voipSystemCallState {callSessionId=zz, state=idle}"), events());
    }

    @Test
    public void callsRingOnTheRingtoneChannel() throws Exception {
        CallRingtoneModuleTest.forgetProviderRoots();
        File tone = new File(app.getFilesDir(), "tone.ogg");
        Files.write(tone.toPath(), new byte[] {1, 2, 3});
        // Applying channel 7.0 with a three-byte tone file makes later calls post on
        // call_ringtone_7.
        new CallRingtoneModule(ctx).applyChannel(7.0, tone.getPath(), new Result());
        ring("c8", "t8", System.currentTimeMillis() + 60_000);
        assertEquals("call_ringtone_7", posted("c8").getChannelId());
    }

    private void ring(String id, String token, long expiresAt) {
        // Rings with caller Bob, the label Video call and true for the last argument;
        // showIncomingCall must report success.
        assertTrue(VoipCallNotifications.showIncomingCall(app, id, token, expiresAt, "Bob", "Video call", true));
    }

    private BroadcastReceiver decline(String id, String token) {
        Intent intent = new Intent(app, VoipCallReceiver.class).setAction("com.cyvelor.VOIP_DECLINE")
            .putExtra("com.cyvelor.VOIP_SESSION_ID", id).putExtra("com.cyvelor.VOIP_CALL_TOKEN", token);
        // The receiver is taken before the broadcast is sent so its shadow can later show that it
        // went async, and idling once delivers the broadcast.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).get(0);
        app.sendBroadcast(intent);
        idle(Duration.ZERO);
        return receiver;
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private android.app.Notification posted(String id) {
        // Ringing notices use the tag voip_call and the hashCode of the session id.
        return shadowOf(manager()).getNotification("voip_call", id.hashCode());
    }

    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (Object[] event : ctx.getEmittedEvents()) {
            // The event map is copied into a TreeMap so that keys print in sorted order and the
            // strings compare the same way every run.
            out.add(event[0] + " " + new java.util.TreeMap<>(((WritableMap) event[1]).toHashMap()));
        }
        return out;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds in all, idling the main looper each
        // round so that results posted there from background threads can run; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(Duration.ZERO);
        }
        assertTrue(condition.getAsBoolean());
    }
}
