/*
 * Forwards the screen-capture consent result from the React activity callbacks. Only request code
 * 23646 is handled, and the result is posted to the module's main handler rather than processed
 * inside the callback. onNewIntent checks its argument and does nothing else.
 */
package app.upload;

import android.app.Activity;
import android.content.Intent;

import com.cyvelor.ScreenShareModule;
import com.facebook.react.bridge.ActivityEventListener;

import kotlin.jvm.internal.Intrinsics;

public final class ScreenShareActivityListener implements ActivityEventListener {
    public final ScreenShareModule module;

    public ScreenShareActivityListener(ScreenShareModule screenShareModule) {
        this.module = screenShareModule;
    }

    @Override
    public final void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // 23646 is also the screen-share foreground notification id in ServiceHelpers.
        if (requestCode != 23646) {
            return;
        }
        this.module.getMain().post(new com.zalterio.camera.frameprocessors.DispatchRunnable(activity, resultCode, intent, 4));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
    }
}
