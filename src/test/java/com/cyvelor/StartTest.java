/*
 * Starts the real MainApplication and MainActivity under Robolectric and checks what they set up.
 * Starting the application installs the crash handler and the icon callbacks, but the React host
 * stays unbuilt until getReactHost first asks for it. The activity then starts that host with the
 * listed native modules, forwards activity results to React listeners and tracks whether it is
 * active. Once the activity is paused and stopped, it applies a pending icon choice.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import app.host.ReactHostHolder;
import app.upload.AppIconManager;
import app.upload.CrashDiagnosticsHandler;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app's start as Android runs it: MainApplication, then MainActivity with the React host. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void applicationStartInstallsCrashHandlerAndTrackerOnce() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashDiagnosticsHandler);
        assertTrue(AppIconManager.callbacksRegistered);
        // The host is built lazily: ReactHostHolder stays null until getReactHost is called, and
        // from then on it holds the same instance that every later call returns.
        assertNull(ReactHostHolder.reactHost);
        ReactHost host = app.getReactHost();
        assertSame(host, app.getReactHost());
        assertSame(ReactHostHolder.reactHost, host);
    }

    @Test
    public void mainActivityStartsTheHostWithEveryPackageAndModule() {
        // setup runs create, start and resume, so the host has a live instance and the context
        // sees this activity as current and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext ctx = app.getReactHost().getCurrentReactContext();
        assertTrue(ctx.hasActiveReactInstance());
        // Each name must resolve to a registered native module; the name is passed as the
        // assertion message so that a failure shows which module is missing.
        for (String name : List.of("ChannelModule", "AudioSessionModule", "SaveTextFileModule", "BonbonLocalFile",
                "CallRingtone", "BonbonVoipCall", "BonbonSendNotice", "BonbonAppearance", "BonbonScreenShare",
                "CyveLorIcon", "BonbonBackgroundUpload", "BonbonE2eeMedia", "BonbonExitDiag", "BonbonE2eeNotify",
                "RNFSManager", "VideoManager")) {
            assertNotNull(name, ctx.getNativeModule(name));
        }

        Activity activity = controller.get();
        assertSame(activity, ctx.getCurrentActivity());
        assertEquals(LifecycleState.RESUMED, ctx.getLifecycleState());
        assertTrue(MainActivity.isActive);
        List<Object> results = new ArrayList<>();
        // The listener records both callbacks, so the final equality also proves that delivering a
        // result triggers no onNewIntent.
        ctx.addActivityEventListener(new ActivityEventListener() {
            @Override
            public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
                results.add(List.of(a, requestCode, resultCode, data));
            }

            @Override
            public void onNewIntent(Intent intent) {
                results.add(intent);
            }
        });
        Intent data = new Intent("x");
        // Request code 7 and RESULT_OK must reach the listener together with the same activity and
        // data intent.
        activity.startActivityForResult(new Intent("pick"), 7);
        shadowOf(activity).receiveResult(new Intent("pick"), Activity.RESULT_OK, data);
        assertEquals(List.of(List.of(activity, 7, Activity.RESULT_OK, data)), results);
        // Pausing clears MainActivity.isActive and moves the React context back to BEFORE_RESUME.
        controller.pause();
        assertFalse(MainActivity.isActive);
        assertEquals(LifecycleState.BEFORE_RESUME, ctx.getLifecycleState());
    }

    @Test
    public void pendingIconIsAppliedWhenTheAppGoesToTheBackground() {
        // A pending_key of vip in the bonbon_app_icon preferences asks for the vip alias. After
        // pause and stop, that alias is enabled, the default alias is disabled, and the key is
        // removed so the choice is applied only once.
        app.getSharedPreferences("bonbon_app_icon", 0).edit().putString("pending_key", "vip").commit();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.cyvelor.AppIconAlias_vip")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.cyvelor.AppIconAlias_default")));
        assertFalse(app.getSharedPreferences("bonbon_app_icon", 0).contains("pending_key"));
    }
}
