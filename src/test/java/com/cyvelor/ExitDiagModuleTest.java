/*
 * Checks that ExitDiagModule.getLastExit resolves a JSON string carrying the crash recorded by
 * CrashDiagnosticsHandler under lastCrash and the system's latest exit record under lastExit.
 * Clearing or corrupting the stored crash must make lastCrash JSON null.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;

import app.upload.CrashDiagnosticsHandler;

import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExitDiagModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExitDiagModule module = new ExitDiagModule(new ReactApplicationContext(app));

    /**
     * Runs getLastExit with ChannelModuleTest's Recorder promise and parses the string it resolved
     * with as a JSON object.
     */
    private JSONObject lastExit() throws Exception {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.getLastExit(p);
        return new JSONObject((String) p.value());
    }

    @Test
    public void reportsTheRecordedCrashAndTheSystemExit() throws Exception {
        // Calling the handler directly records a crash for thread worker-7 without any thread
        // dying; no exit record exists yet, so lastExit must be JSON null.
        new CrashDiagnosticsHandler(app, null).uncaughtException(new Thread("worker-7"), new IllegalStateException("boom"));
        JSONObject diag = lastExit();
        assertEquals("worker-7", diag.getJSONObject("lastCrash").getString("thread"));
        assertTrue(diag.isNull("lastExit"));

        // Adds an ANR exit for this package with pid 1234 through the ActivityManager shadow,
        // which the next call reports by its reason code.
        shadowOf(app.getSystemService(ActivityManager.class))
                .addApplicationExitInfo(app.getPackageName(), 1234, ApplicationExitInfo.REASON_ANR, 0);
        assertEquals(ApplicationExitInfo.REASON_ANR, lastExit().getJSONObject("lastExit").getInt("reason"));

        // After the bonbon_exit_diag preferences are cleared, the crash is no longer reported.
        app.getSharedPreferences("bonbon_exit_diag", 0).edit().clear().commit();
        assertTrue(lastExit().isNull("lastCrash"));
    }

    @Test
    public void unreadableCrashRecordCountsAsNone() throws Exception {
        // A truncated JSON value under last_crash must read as no crash rather than fail the call.
        app.getSharedPreferences("bonbon_exit_diag", 0).edit().putString("last_crash", "{cut").commit();
        assertTrue(lastExit().isNull("lastCrash"));
    }
}
