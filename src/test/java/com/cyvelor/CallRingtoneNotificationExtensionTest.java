/*
 * Drives incoming call pushes through PushHost.deliver and checks which notification the app
 * posts. With MainActivity inactive, a push with callPush incoming becomes a full-screen CallStyle
 * call notification tagged voip_call, plus a ringing event on voipSystemCallState. With
 * MainActivity active, the push stays an ordinary notification and rings on the ringtone channel
 * once MediaUtils has set one up. setUp resets the static session and activity state shared with
 * VoipCallNotifications and MainActivity, so each test starts with no call in progress.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import app.upload.MediaUtils;
import app.upload.VoipCallNotifications;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pushhost.PushHost;

@RunWith(RobolectricTestRunner.class)
public class CallRingtoneNotificationExtensionTest {
    private Application app;
    private ReactApplicationContext ctx;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VoipCallNotifications.pendingSessions.clear();
        VoipCallNotifications.activeSession = null;
        MainActivity.isActive = false;
        ctx = new ReactApplicationContext(app);
        // A listener is registered for voipSystemCallState so the call-state event has a
        // subscriber; the first test reads that event from the context's emitted events.
        new VoipCallModule(ctx).addListener("voipSystemCallState");
    }

    @Test
    public void incomingCallPushShowsTheCallScreenInsteadOfThePush() throws Exception {
        PushHost.deliver(app, "Bob", "Video call", call("c1", "video"));
        // The call notification is looked up by the tag voip_call and the String hashCode of the
        // session id.
        Notification call = shadowOf(manager()).getNotification("voip_call", "c1".hashCode());
        assertEquals("incoming_call_default", call.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager().getNotificationChannel("incoming_call_default").getImportance());
        assertEquals(Notification.CATEGORY_CALL, call.category);
        assertTrue((call.flags & Notification.FLAG_INSISTENT) != 0);
        assertNotNull(call.fullScreenIntent);
        assertEquals("android.app.Notification$CallStyle", call.extras.getString(Notification.EXTRA_TEMPLATE));
        assertTrue(call.extras.getBoolean(Notification.EXTRA_CALL_IS_VIDEO));
        // Exactly one notification is posted: the call screen, not the push that carried it.
        assertEquals(1, shadowOf(manager()).size());
        Object[] event = ctx.getEmittedEvents().get(0);
        assertEquals("voipSystemCallState", event[0]);
        assertEquals("ringing", ((WritableMap) event[1]).getString("state"));

        // A blank title and a null body still yield a call notification, whose title falls back to
        // the bonbon_incoming_call_title string resource.
        PushHost.deliver(app, " ", null, call("c2", "audio"));
        Notification untitled = shadowOf(manager()).getNotification("voip_call", "c2".hashCode());
        assertEquals(app.getString(R.string.bonbon_incoming_call_title), untitled.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void inAppCallPushRingsOnTheRingtoneChannel() throws Exception {
        MainActivity.isActive = true;
        // With the app in the foreground and no ringtone channel yet, the call push shows as an
        // ordinary push on the FCM fallback channel, awaited for up to 5 s.
        Notification plain = PushHost.deliver(app, "Bob", "Call", call("c3", "audio")).awaitDisplayed(5000);
        assertEquals("fcm_fallback_notification_channel", plain.getChannelId());

        File tone = new File(app.getFilesDir(), "tone.ogg");
        Files.write(tone.toPath(), new byte[] {1, 2, 3});
        // The provider cache is cleared before setupRingtoneChannel builds its content URI,
        // because each test has its own filesDir, as in CallRingtoneModuleTest.
        CallRingtoneModuleTest.forgetProviderRoots();
        MediaUtils.setupRingtoneChannel(app, 7, tone);
        Notification ringing = PushHost.deliver(app, "Bob", "Call", call("c3", "audio")).awaitDisplayed(5000);
        assertEquals("call_ringtone_7", ringing.getChannelId());
        // Even when the push rings on the ringtone channel, no separate voip_call notification is
        // posted for this session.
        assertNull(shadowOf(manager()).getNotification("voip_call", "c3".hashCode()));
    }

    private static JSONObject call(String id, String type) throws Exception {
        // Builds the data payload of an incoming call push; expiresAt is a string of epoch
        // milliseconds one minute ahead of now, and callToken is t- plus the id.
        return new JSONObject().put("callPush", "incoming").put("callSessionId", id).put("callToken", "t-" + id)
            .put("expiresAt", "" + (System.currentTimeMillis() + 60_000)).put("callType", type);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
