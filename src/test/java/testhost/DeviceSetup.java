package testhost;

import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Sets up, before Robolectric creates the application of each test, what a device has and the test
 * host lacks: the app's native libraries, which SoLoader would look up in the APK's library folder.
 */
public final class DeviceSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
    }
}
