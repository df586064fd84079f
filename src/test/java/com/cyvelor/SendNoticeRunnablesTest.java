/*
 * Runs the module's bodies through the runnable classes that invoke them. It checks that
 * ReactProvider kind 4 emits the stored notice URL to a listening module, and that a
 * ModuleRunnable begins the background send with its strings. Each test sets the shared static
 * state it depends on before acting.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.react.provider.ReactProvider;
import app.share.ModuleRunnable;
import app.upload.MediaUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The module's bodies as the merged runnables run them: ReactProvider kind 4, ModuleRunnable kind 2. */
@RunWith(RobolectricTestRunner.class)
public class SendNoticeRunnablesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private final SendNoticeModule module = new SendNoticeModule(ctx);

    @Test
    public void providerKind4HandsTheStoredUrlToListeningJs() {
        module.addListener("sendNoticeOpenUrl");
        // Writes the shared URL while holding MediaUtils.LOCK.
        synchronized (MediaUtils.LOCK) {
            MediaUtils.pendingNoticeUrl = "u2";
        }
        new ReactProvider(4, module).invoke();
        assertEquals("sendNoticeOpenUrl", ctx.getEmittedEvents().get(0)[0]);
        assertEquals("u2", ((ReadableMap) ctx.getEmittedEvents().get(0)[1]).getString("url"));
    }

    @Test
    public void runnableKind2BeginsTheBackgroundSend() throws Exception {
        // Clears the static running flag so the begin actually starts the service instead of
        // treating a send as already running.
        SendBackgroundService.running = false;
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        // The runnable carries the promise, the module, and the title, text and channel name;
        // running it resolves 1 and records T as the service's last title.
        new ModuleRunnable(p, module, "T", "X", "Ch").run();
        assertEquals(1, p.value());
        assertEquals(SendBackgroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("T", SendBackgroundService.lastTitle);
    }
}
