/*
 * Drives SaveTextFileModule.saveTextFile through the CREATE_DOCUMENT flow, which launches a
 * document creator under request code 42401. Its Recorder promise resolves success, cancelled or
 * failed according to the result fed back through onActivityResult. A save while one is open
 * resolves busy, and invalidate or a missing activity resolves failed.
 */
package com.cyvelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SaveTextFileModuleTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final SaveTextFileModule module = new SaveTextFileModule(ctx);

    /**
     * Saves as notes.txt with an empty third argument, and the launched intent still has type
     * text/plain. The promise stays unsettled while the picker is open.
     */
    private ChannelModuleTest.Recorder save(String content) {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.saveTextFile("notes.txt", content, "", p);
        return p;
    }

    /**
     * Answers the open launch with the given result code and, when uri is non-null, that uri as
     * data, then returns what the promise resolved with.
     */
    private Object pick(ChannelModuleTest.Recorder p, int result, String uri) throws Exception {
        ctx.onActivityResult(activity, 42401, result, uri == null ? null : new Intent().setData(Uri.parse(uri)));
        return p.value();
    }

    @Test
    public void writesTheTextToThePickedDocument() throws Exception {
        File doc = File.createTempFile("doc", ".txt");
        // The picked document, as its provider would open it.
        shadowOf(ctx.getContentResolver()).registerOutputStream(Uri.parse("content://t/doc"), new FileOutputStream(doc));
        // The picker can only be launched from a resumed host activity; failsWithoutAnActivity
        // covers the case without one.
        ctx.onHostResume(activity);

        ChannelModuleTest.Recorder p1 = save("héllo");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.CREATE_DOCUMENT", started.intent.getAction());
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("text/plain", started.intent.getType());
        assertEquals("notes.txt", started.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(42401, started.requestCode);
        // One save at a time; results for other requests are not this module's.
        assertEquals("busy", save("y").value());
        ctx.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://t/doc")));
        assertTrue(p1.values.isEmpty());

        assertEquals("success", pick(p1, Activity.RESULT_OK, "content://t/doc"));
        // The text is written as UTF-8, so é takes two bytes.
        assertArrayEquals("héllo".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(doc.toPath()));

        // A cancelled pick resolves cancelled. An OK result with no uri, or with a uri that has no
        // registered output stream, resolves failed.
        assertEquals("cancelled", pick(save("z"), Activity.RESULT_CANCELED, null));
        assertEquals("failed", pick(save("z"), Activity.RESULT_OK, null));
        assertEquals("failed", pick(save("z"), Activity.RESULT_OK, "content://t/gone"));

        ChannelModuleTest.Recorder pending = save("z");
        // invalidate settles a save still waiting on the picker as failed.
        module.invalidate();
        assertEquals("failed", pending.value());
    }

    @Test
    public void failsWithoutAnActivity() throws Exception {
        assertEquals("failed", save("z").value());
    }
}
