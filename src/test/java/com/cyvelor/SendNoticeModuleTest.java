/*
 * Checks SendNoticeModule's failure notices and how a tapped notice reaches JavaScript. show posts
 * on a high-importance channel, and the notice's content intent opens MainActivity with the URL as
 * an extra. MainActivity then either emits sendNoticeOpenUrl to a listening module or stores the
 * URL in MediaUtils.pendingNoticeUrl for takePendingUrl to hand out. setUp clears that static URL
 * because it outlives each test, and the tests run in HostApp so that MainActivity can find a
 * React host.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import app.upload.MediaUtils;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.defaults.DefaultReactHostDelegate;
import com.facebook.react.runtime.ReactHostImpl;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SendNoticeModuleTest.HostApp.class)
public class SendNoticeModuleTest {
    /** MainActivity needs a React host; this one has no packages. */
    public static final class HostApp extends Application implements ReactApplication {
        /**
         * Built with an empty package list, so it gives MainActivity a host without adding any
         * native modules.
         */
        private final ReactHost host = new ReactHostImpl(this,
                new DefaultReactHostDelegate("index", null, Collections.emptyList(), null, null, null), null);

        @Override
        public ReactHost getReactHost() {
            return host;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private SendNoticeModule module;

    @Before
    public void setUp() {
        MediaUtils.pendingNoticeUrl = null;
        module = new SendNoticeModule(ctx);
    }

    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /**
     * Posts a notice with tag id, title Failed, body Body and a fixed URL, and returns what the
     * module resolved: 1 when the notice was posted, -2 when notices are blocked.
     */
    private Object show(String id, String channelName) throws Exception {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.show(id, "Failed", "Body", "https://e.x/m/1", channelName, p);
        return p.value();
    }

    @Test
    public void showPostsTheNoticeOnSendFailAndCancelRemovesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(1, show("n1", "Send failures"));
        // The notice is looked up by its tag and the tag's hashCode, so the module must post with
        // both of them.
        Notification n = shadowOf(nm).getNotification("n1", "n1".hashCode());
        assertEquals("send_fail", n.getChannelId());
        assertEquals("Failed", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.CATEGORY_ERROR, n.category);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        NotificationChannel channel = nm.getNotificationChannel("send_fail");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals("Send failures", channel.getName());
        // The saved intent is what a tap delivers to MainActivity; it carries the open action and
        // the URL extra that the activity checks.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.cyvelor.SEND_NOTICE_OPEN", open.getAction());
        assertEquals("https://e.x/m/1", open.getStringExtra("com.cyvelor.SEND_NOTICE_URL"));

        // Cancel uses the same tag and id pair, so the lookup afterwards finds nothing.
        module.cancel("n1");
        assertNull(shadowOf(nm).getNotification("n1", "n1".hashCode()));
    }

    @Test
    public void blockedNoticesGiveMinusTwo() throws Exception {
        // Three separate blocks each give -2: a denied permission, a channel set to no importance,
        // and notifications turned off for the app.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(-2, show("n1", "Send failures"));

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An existing channel at IMPORTANCE_NONE keeps that importance when show creates the
        // channel again; only its name takes the new value.
        nm.createNotificationChannel(new NotificationChannel("send_fail", "Old", NotificationManager.IMPORTANCE_NONE));
        assertEquals(-2, show("n1", "Send failures"));
        NotificationChannel channel = nm.getNotificationChannel("send_fail");
        assertEquals("Send failures", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_NONE, channel.getImportance());

        nm.deleteNotificationChannel("send_fail");
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(-2, show("n1", "Send failures"));
        // With notifications off, nothing is posted at all.
        assertEquals(0, shadowOf(nm).size());
    }

    /**
     * Builds the intent a tapped notice carries, with the open action and the URL extra.
     */
    private Intent tap(String url) {
        return new Intent(app, MainActivity.class).setAction("com.cyvelor.SEND_NOTICE_OPEN")
                .putExtra("com.cyvelor.SEND_NOTICE_URL", url);
    }

    private Object takePendingUrl() throws Exception {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.takePendingUrl(p);
        return p.value();
    }

    @Test
    public void tappedNoticeGoesToListeningJsOnce() throws Exception {
        // With a listener present, creating the activity emits the URL at once, clears both the
        // stored copy and the intent's action so the tap is not handled again, and leaves nothing
        // for takePendingUrl.
        module.addListener("sendNoticeOpenUrl");
        Intent intent = tap("https://e.x/m/1");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals(1, ctx.getEmittedEvents().size());
        assertEquals("sendNoticeOpenUrl", ctx.getEmittedEvents().get(0)[0]);
        assertEquals("https://e.x/m/1", ((WritableMap) ctx.getEmittedEvents().get(0)[1]).getString("url"));
        assertNull(MediaUtils.pendingNoticeUrl);
        assertNull(intent.getAction());
        assertNull(takePendingUrl());
    }

    @Test
    public void tapWithoutListenerWaitsForTakePendingUrl() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        module.addListener("sendNoticeOpenUrl");
        // Calling removeListeners(3) after a single addListener leaves the module not listening,
        // so the new intent stores the URL instead of emitting it; takePendingUrl then returns it
        // once and clears it.
        module.removeListeners(3);
        activity.newIntent(tap("https://e.x/m/1"));
        assertEquals(0, ctx.getEmittedEvents().size());
        assertEquals("https://e.x/m/1", takePendingUrl());
        assertNull(takePendingUrl());
    }

    @Test
    public void tapReplayedFromRecentsIsIgnored() throws Exception {
        // An intent replayed from recents carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, and its URL
        // must not be stored.
        Robolectric.buildActivity(MainActivity.class,
                tap("https://e.x/m/1").addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)).setup();
        assertNull(takePendingUrl());
    }
}
