/*
 * Drives SendNoticeModule's background-send calls under Robolectric and checks the foreground
 * service they start. Each test begins a send through the module and lets the main looper run. It
 * then builds the service from the start intent that Android recorded, so the module call must
 * come before arrive(). The service keeps its state in static fields shared with the module, and
 * setUp clears them so one test does not see another's send.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import app.upload.MediaUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class SendBackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private SendNoticeModule module;

    @Before
    public void setUp() {
        // These static fields outlive a test; if they were not cleared, a begin could find a send
        // still marked running and start no service.
        SendBackgroundService.instance = null;
        SendBackgroundService.running = false;
        SendBackgroundService.startPending = false;
        module = new SendNoticeModule(ctx);
    }

    /**
     * Begins a send with title T, text X and channel name Ch, idles the main looper so anything
     * the module posted there runs, and returns what the module resolved.
     */
    private Object begin() throws Exception {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.beginBackgroundSend("T", "X", "Ch", p);
        shadowOf(Looper.getMainLooper()).idle();
        return p.value();
    }

    /** The service Android starts for the last begin. */
    private SendBackgroundService arrive() {
        // Takes the start intent recorded by the shadow application; it must name
        // SendBackgroundService, or the begin did not start it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendBackgroundService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, the path Android
        // takes when the requested service arrives.
        return Robolectric.buildService(SendBackgroundService.class, started).create().startCommand(0, 1).get();
    }

    private void end() {
        module.endBackgroundSend();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void beginKeepsTheSendInTheForegroundOnce() throws Exception {
        assertEquals(1, begin());
        SendBackgroundService service = arrive();
        ShadowService svc = shadowOf(service);
        // The id and type values are the ones the service passes to startForeground, and the
        // send_bg channel takes its name from the channel name given to begin.
        assertEquals(6180278, svc.getLastForegroundNotificationId());
        assertEquals(2048, service.getForegroundServiceType());
        assertEquals("Ch", app.getSystemService(NotificationManager.class).getNotificationChannel("send_bg").getName());
        Notification n = svc.getLastForegroundNotification();
        assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("X", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A second begin while the send is running still resolves 1 but requests no new start.
        assertEquals(1, begin());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void endStopsTheServiceAndALateStartStopsOnArrival() throws Exception {
        begin();
        ShadowService svc = shadowOf(arrive());
        end();
        assertTrue(svc.isStoppedBySelf());
        assertTrue(svc.isForegroundStopped());
        assertFalse(SendBackgroundService.running);

        // Ending before the service arrives leaves the start request outstanding, so the service
        // must stop itself as soon as onStartCommand runs.
        begin();
        end();
        assertTrue(shadowOf(arrive()).isStoppedBySelf());
    }

    @Test
    public void invalidateStopsTheSendAndKeepsANewerModulesListeners() throws Exception {
        begin();
        ShadowService svc = shadowOf(arrive());
        // The newer module installs its own static listeners, so invalidating the older one must
        // leave them in place, and only the newer module's invalidate nulls them.
        SendNoticeModule newer = new SendNoticeModule(ctx);
        module.invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(svc.isStoppedBySelf());
        assertNotNull(MediaUtils.noticeOpenListener);
        assertNotNull(SendBackgroundService.expiringListener);
        newer.invalidate();
        assertNull(MediaUtils.noticeOpenListener);
        assertNull(SendBackgroundService.expiringListener);
    }

    /**
     * Asserts that exactly one event was emitted and that it is backgroundSendExpiring, then
     * returns its remainingMs.
     */
    private double onlyExpiringEvent() {
        assertEquals(1, ctx.getEmittedEvents().size());
        assertEquals("backgroundSendExpiring", ctx.getEmittedEvents().get(0)[0]);
        return ((ReadableMap) ctx.getEmittedEvents().get(0)[1]).getDouble("remainingMs");
    }

    @Test
    public void deadlineWarnsJsOnceThenStops() throws Exception {
        begin();
        ShadowService svc = shadowOf(arrive());
        // Together with the timeout test, these numbers fit a 180-second window: after 174 s the
        // warning reports 6000 ms left, which is 180000 minus 174000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(174));
        assertEquals(6000.0, onlyExpiringEvent(), 0);
        assertTrue(svc.isStoppedBySelf());
        // Ten more seconds emit nothing further, so the warning fires only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, ctx.getEmittedEvents().size());
    }

    @Test
    public void systemTimeoutWarnsWithTheTimeLeft() throws Exception {
        begin();
        SendBackgroundService service = arrive();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Calling onTimeout after 10 s of looper time makes the service report 180000 minus 10000,
        // that is 170000 ms, and stop itself.
        service.onTimeout(1, 2048);
        assertEquals(170000.0, onlyExpiringEvent(), 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
