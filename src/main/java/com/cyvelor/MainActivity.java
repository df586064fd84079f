/*
 * Hosts the React Native root component "main" and passes both the launch intent and every later
 * intent to the share handler, the call-answer handler and a send-failure notice check. The static
 * isActive flag goes true on resume and false before pause, so other code can tell whether this
 * activity is in the foreground. A notice tap stores its URL in MediaUtils.pendingNoticeUrl under
 * MediaUtils.LOCK, then calls the open listener if one is set.
 */
package com.cyvelor;

import android.content.Intent;
import android.os.Bundle;

import app.upload.ShareIntentHandler;
import app.upload.VoipCallNotifications;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

/** The launcher activity and the target of every notification's PendingIntent. */
public final class MainActivity extends ReactActivity {
    /** True while this activity is resumed. */
    public static volatile boolean isActive;

    @Override
    protected String getMainComponentName() {
        return "main";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The Fabric flag from DefaultNewArchitectureEntryPoint decides whether the delegate
        // builds the root for the new renderer.
        return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, later getIntent calls would still return the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag is already false while the pause runs.
        isActive = false;
        super.onPause();
    }

    private void handleIntent(Intent intent) {
        ShareIntentHandler.handleShareIntent(this, intent);
        VoipCallNotifications.handleAnswerIntent(this, intent);
        // Send-failure notice tap: the URL is consumed once, then handed to the module's listener.
        if (intent != null && "com.cyvelor.SEND_NOTICE_OPEN".equals(intent.getAction())) {
            String url = intent.getStringExtra("com.cyvelor.SEND_NOTICE_URL");
            intent.removeExtra("com.cyvelor.SEND_NOTICE_URL");
            intent.setAction(null);
            // A relaunch from the recents list carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and is
            // skipped, as are null or empty URLs.
            if (url != null && !url.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                synchronized (app.upload.MediaUtils.LOCK) {
                    app.upload.MediaUtils.pendingNoticeUrl = url;
                }
                // Read into a local once so the null check and the call see the same listener.
                kotlin.jvm.functions.Function0<kotlin.Unit> listener = app.upload.MediaUtils.noticeOpenListener;
                if (listener != null) listener.invoke();
            }
        }
    }
}
