/*
 * Checks ReactProvider: index 0 returns the appearance module's colour scheme, read as dark here,
 * and index 1 returns the value it was given.
 */
package app.react.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.appearance.AppearanceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ReactProviderTest {
    @Test
    @Config(qualifiers = "night")
    public void colourSchemeAndClassAreProvided() {
        AppearanceModule module = new AppearanceModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        assertEquals("dark", new ReactProvider(0, module).invoke());
        assertSame(String.class, new ReactProvider(1, String.class).invoke());
    }
}
