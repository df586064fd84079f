package testhost;

import app.host.ReactHostHolder;
import app.upload.AppIconManager;

import com.cyvelor.MainActivity;
import com.facebook.soloader.SoLoader;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Sets up, before Robolectric creates the application of each test, what a device has and the test
 * host lacks: the app's native libraries, which SoLoader would look up in the APK's library folder.
 * Each test's application is a new process, so the process-wide state of the app starts fresh.
 */
public final class DeviceSetup implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        SoLoader.setInTestMode();
        AppIconManager.callbacksRegistered = false;
        ReactHostHolder.reactHost = null;
        MainActivity.isActive = false;
    }
}
