/*
 * Checks that CallRingtoneModule.applyChannel turns a sound file into a high-importance ringtone
 * notification channel whose sound is a content URI from the app's FileProvider, and that
 * MediaUtils.loadRingtone follows that channel. Each apply call carries a numeric version, the
 * resolved id is call_ringtone_ plus that number, and a newer version replaces the older channel.
 * Provider roots are cleared before the module is built, so the URI resolves against this test's
 * files directory.
 */
package com.cyvelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import androidx.core.content.FileProvider;
import app.upload.MediaUtils;
import app.upload.NotificationTarget;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallRingtoneModuleTest {

    @Test
    public void applyChannelMakesARingtoneChannelServedByTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forgetProviderRoots();
        CallRingtoneModule module = new CallRingtoneModule(new ReactApplicationContext(app));
        File tone = new File(app.getFilesDir(), "tone.ogg");
        Files.write(tone.toPath(), new byte[] {1, 2, 3, 4});
        assertNull(MediaUtils.loadRingtone(app));

        Result result = new Result();
        // The version arrives as a JS number, hence the double, and 7.0 yields the id
        // call_ringtone_7 with no decimal part.
        module.applyChannel(7.0, tone.getPath(), result);
        assertEquals("call_ringtone_7", result.value);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel("call_ringtone_7");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, channel.getAudioAttributes().getUsage());
        assertTrue(channel.getSound().toString().startsWith("content://com.cyvelor.ringtone/"));
        // Reading through the content resolver proves the provider serves the same four bytes that
        // were written, not just a well-formed URI.
        try (InputStream in = app.getContentResolver().openInputStream(channel.getSound())) {
            assertArrayEquals(new byte[] {1, 2, 3, 4}, in.readAllBytes());
        }
        assertEquals(new NotificationTarget("call_ringtone_7", channel.getSound()), MediaUtils.loadRingtone(app));

        // Applying version 8 must leave the version 7 channel gone, with loadRingtone now pointing
        // at call_ringtone_8.
        module.applyChannel(8.0, tone.getPath(), new Result());
        assertNull(manager.getNotificationChannel("call_ringtone_7"));
        assertEquals("call_ringtone_8", MediaUtils.loadRingtone(app).channelId);
        // Deleting the channel outside the module makes loadRingtone report no ringtone, so its
        // answer depends on the channel still existing.
        manager.deleteNotificationChannel("call_ringtone_8");
        assertNull(MediaUtils.loadRingtone(app));

        Result missing = new Result();
        // A path with no file behind it rejects with code E_CALL_RINGTONE instead of resolving.
        module.applyChannel(9.0, new File(app.getFilesDir(), "none.ogg").getPath(), missing);
        assertEquals("E_CALL_RINGTONE", missing.code);
    }

    /** FileProvider keeps each authority's roots in a static cache; every test has its own filesDir. */
    static void forgetProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field of the AndroidX FileProvider, so it is reached by
        // reflection; clearing it makes the next lookup build roots from the current context.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Records how JS's promise ended: the resolved value, or the reject code. */
    static final class Result implements Promise {
        /**
         * Volatile so that values set on a callback thread are seen by the test thread; reject
         * keeps only the code and drops the message and throwable.
         */
        volatile boolean done;
        volatile Object value;
        volatile String code;

        public void resolve(Object v) { value = v; done = true; }
        public void reject(String c, String m) { reject(c, m, null); }
        public void reject(String c, Throwable t) { reject(c, null, t); }
        public void reject(String c, String m, Throwable t) { code = c; done = true; }
        public void reject(Throwable t) { reject(null, null, t); }
    }
}
