/*
 * Checks that CrashDiagnosticsHandler writes the last crash as JSON into the bonbon_exit_diag
 * preferences, then passes the same thread and throwable to the handler it wraps. The stored
 * record holds the thread name, a millisecond timestamp and the stack text.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashDiagnosticsHandlerTest {

    @Test
    public void crashIsRecordedThenHandedOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Object[]> calls = new ArrayList<>();
        // The lambda stands in as the next handler and records each call, so the pass-through can
        // be checked.
        CrashDiagnosticsHandler h = new CrashDiagnosticsHandler(app, (t, e) -> calls.add(new Object[]{t, e}));
        SharedPreferences prefs = app.getSharedPreferences("bonbon_exit_diag", Context.MODE_PRIVATE);
        Thread thread = Thread.currentThread();
        Throwable boom = new IllegalStateException("boom");
        // Lower bound for the recorded time, which must lie between this and the moment it is
        // checked.
        long before = System.currentTimeMillis();

        h.uncaughtException(thread, boom);

        JSONObject crash = new JSONObject(prefs.getString("last_crash", null));
        assertEquals(thread.getName(), crash.getString("thread"));
        long at = crash.getLong("at");
        assertTrue(at >= before && at <= System.currentTimeMillis());
        // The stored stack begins with the throwable's toString, its class name and then its
        // message.
        assertTrue(crash.getString("stack").startsWith("java.lang.IllegalStateException: boom"));
        assertEquals(1, calls.size());
        assertSame(thread, calls.get(0)[0]);
        assertSame(boom, calls.get(0)[1]);

        // A later crash replaces the record, and a long trace is cut to 3000 characters.
        h.uncaughtException(thread, new RuntimeException("x".repeat(5000)));
        // A 5000-character message makes the trace longer than 3000 characters, so the stored
        // stack is exactly 3000.
        assertEquals(3000, new JSONObject(prefs.getString("last_crash", null)).getString("stack").length());
    }
}
