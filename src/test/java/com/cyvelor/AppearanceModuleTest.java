/*
 * Robolectric test for AppearanceModule, which reports the system light or dark mode and emits
 * systemAppearanceChanged when it changes. A change can be noticed either through the
 * application's configuration callback or when the React host resumes, and each distinct change is
 * emitted only once. Once the module is invalidated, neither source produces events.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppearanceModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Changing the qualifiers alone does not notify anyone, so the new configuration is also
     * pushed through the application's onConfigurationChanged.
     */
    private void systemTurns(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        app.onConfigurationChanged(Resources.getSystem().getConfiguration());
    }

    @Test
    public void reportsAndEmitsEachChangeOnce() throws Exception {
        ReactApplicationContext ctx = new ReactApplicationContext(app);
        AppearanceModule module = new AppearanceModule(ctx);
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.getSystemAppearance(p);
        assertEquals("light", p.value());
        List<Object[]> events = ctx.getEmittedEvents();

        // Reporting the same night configuration twice must yield a single event, so repeats of an
        // unchanged value are suppressed.
        systemTurns("+night");
        systemTurns("+night");
        assertEquals(1, events.size());
        assertEquals("systemAppearanceChanged", events.get(0)[0]);
        assertEquals(Map.of("appearance", "dark"), ((ReadableMap) events.get(0)[1]).toHashMap());

        // A change seen when the host resumes is sent too.
        RuntimeEnvironment.setQualifiers("+notnight");
        // Here only the qualifiers change, with no configuration callback, so the resume hook
        // alone has to notice the switch back to light.
        ctx.onHostResume(null);
        assertEquals(2, events.size());
        assertEquals(Map.of("appearance", "light"), ((ReadableMap) events.get(1)[1]).toHashMap());

        // Once invalidated, the module hears neither source.
        module.invalidate();
        systemTurns("+night");
        ctx.onHostResume(null);
        // The count stays at two because invalidation detaches both the configuration listener and
        // the host-resume hook.
        assertEquals(2, events.size());
    }
}
