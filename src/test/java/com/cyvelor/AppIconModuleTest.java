/*
 * Robolectric tests for AppIconModule, which lists alternative launcher icons and records the
 * user's choice as a pending switch. The choice is kept under pending_key in the bonbon_app_icon
 * preferences. Choosing the live icon again clears it, and unknown keys or keys whose activity
 * alias is missing from the package are refused without touching it. Promise results are captured
 * with ChannelModuleTest.Recorder and compared as plain maps.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIconModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppIconModule module = new AppIconModule(new ReactApplicationContext(app));

    /**
     * getInfo and setIcon both hand back a ReadableMap; converting it to a HashMap lets whole
     * results be compared with Map.of.
     */
    private Map<String, Object> info() throws Exception {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.getInfo(p);
        return ((ReadableMap) p.value()).toHashMap();
    }

    private Map<String, Object> set(String key) throws Exception {
        ChannelModuleTest.Recorder p = new ChannelModuleTest.Recorder();
        module.setIcon(key, p);
        return ((ReadableMap) p.value()).toHashMap();
    }

    private String pendingKey() {
        return app.getSharedPreferences("bonbon_app_icon", 0).getString("pending_key", null);
    }

    @Test
    public void infoListsTheIconsAndTheChoiceIsStoredAsPending() throws Exception {
        Map<String, Object> info = info();
        assertEquals(true, info.get("supported"));
        assertEquals("default", info.get("current"));
        // Nine icon keys are offered, in this exact order; "default" is the live icon and does not
        // appear among them.
        assertEquals(List.of("vip_im", "social", "vip", "christmas", "winter", "cny", "valentine", "summer", "autumn"),
                info.get("available"));
        assertFalse(info.containsKey("pendingKey"));

        // Picking another icon does not apply it at once: status is pending, current stays
        // default, and the key is written to preferences.
        assertEquals(Map.of("status", "pending", "pending", true, "current", "default"), set("vip"));
        assertEquals("vip", pendingKey());
        assertEquals("vip", info().get("pendingKey"));

        // Choosing the live icon again cancels the pending switch.
        assertEquals(Map.of("status", "ok", "pending", false, "current", "default"), set("default"));
        assertEquals(null, pendingKey());
    }

    @Test
    public void unknownOrMissingKeysChangeNothing() throws Exception {
        // An unrecognised key fails with invalid_icon_key and still reports the current icon.
        assertEquals(Map.of("status", "error", "message", "invalid_icon_key", "pending", false, "current", "default"),
                set("nope"));
        // Removing the alias activity for autumn makes that key fail with not_in_package even
        // though it is in the available list, so the module checks the package itself and not just
        // its own key list.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, "com.cyvelor.AppIconAlias_autumn"));
        assertEquals("not_in_package", set("autumn").get("message"));
        assertEquals(null, pendingKey());
    }
}
