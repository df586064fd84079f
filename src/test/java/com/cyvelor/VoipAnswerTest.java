/*
 * Checks that a call answered from its notification reaches JavaScript through MainActivity and
 * the BonbonVoipCall module. A ringing call is posted by VoipCallNotifications. An answer intent
 * on MainActivity cancels that notice and clears the intent's action. It then either leaves the
 * session for takePendingAnswer or, when JS is listening, emits voipAnswerPending. setUp resets
 * the static host and session state so nothing from an earlier test carries over.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import app.host.ReactHostHolder;
import app.upload.ReactPackageFactory;
import app.upload.VoipCallNotifications;
import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VoipAnswerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ReactHostHolder.reactHost = null;
        VoipCallNotifications.pendingSessions.clear();
        VoipCallNotifications.activeSession = null;
    }

    @Test
    public void packageRegistersBothModules() {
        List<String> names = new ArrayList<>();
        // Package factory kind 3 must create exactly these two modules, in this order.
        for (Object module : new ReactPackageFactory(3).createNativeModules(new ReactApplicationContext(app))) {
            names.add(((NativeModule) module).getName());
        }
        assertEquals(List.of("CallRingtone", "BonbonVoipCall"), names);
    }

    @Test
    public void answerFromTheNotificationIsTakenOnceByJs() {
        ring("c1");
        // Only create runs, and the answer intent is handled there: its action is cleared so a
        // recreated activity does not answer again, and the ringing notice is cancelled.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, answer("c1")).create();
        assertNull(activity.get().getIntent().getAction());
        assertNull(shadowOf(manager()).getNotification("voip_call", "c1".hashCode()));
        ReactContext react = ((ReactApplication) app).getReactHost().getCurrentReactContext();
        VoipCallModule module = (VoipCallModule) react.getNativeModule("BonbonVoipCall");
        // The pending answer is handed out once, so the second take gets null.
        assertEquals("c1", take(module));
        assertNull(take(module));

        module.addListener("voipAnswerPending");
        ring("c9");
        // Opening the app for a ringing call is not an answer: the notice stays posted and no
        // answer event is added.
        activity.newIntent(new Intent(app, MainActivity.class).setAction("com.cyvelor.VOIP_OPEN")
            .putExtra("com.cyvelor.VOIP_SESSION_ID", "c9"));
        assertEquals(1, react.getEmittedEvents().size());
        assertNotNull(shadowOf(manager()).getNotification("voip_call", "c9".hashCode()));
        // With a listener registered, the answer is emitted as voipAnswerPending, the second
        // event, carrying the session id.
        activity.newIntent(answer("c9"));
        Object[] event = react.getEmittedEvents().get(1);
        assertEquals("voipAnswerPending", event[0]);
        assertEquals("c9", ((WritableMap) event[1]).getString("callSessionId"));
    }

    private void ring(String id) {
        // Posts a ringing call with token t- followed by the id, expiring a minute from now;
        // showIncomingCall must report success.
        assertTrue(VoipCallNotifications.showIncomingCall(app, id, "t-" + id, System.currentTimeMillis() + 60_000, "Bob", null, false));
    }

    /**
     * Uses the same token and expiry form that ring gives, so the answer refers to that call.
     */
    private Intent answer(String id) {
        return new Intent(app, MainActivity.class).setAction("com.cyvelor.VOIP_ANSWER")
            .putExtra("com.cyvelor.VOIP_SESSION_ID", id).putExtra("com.cyvelor.VOIP_CALL_TOKEN", "t-" + id)
            .putExtra("com.cyvelor.VOIP_EXPIRES_AT", System.currentTimeMillis() + 60_000);
    }

    private static Object take(VoipCallModule module) {
        CallRingtoneModuleTest.Result result = new CallRingtoneModuleTest.Result();
        module.takePendingAnswer(result);
        // Idles the main looper so anything the module posted there runs before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return result.value;
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
