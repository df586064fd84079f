/*
 * Counts started activities, and when the count reaches zero outside a configuration change,
 * applies the icon key saved as "pending_key" in the "bonbon_app_icon" preferences, then clears
 * it. Only the start and stop callbacks do anything.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.upload.AppIconManager;

import com.cyvelor.MainApplication;

/**
 * Counts started activities; when the app goes to the background, applies the launcher icon that
 * CyveLorIcon.setIcon left pending.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final MainApplication app;
    /**
     * Activities between start and stop; zero means none is visible.
     */
    private int started;

    public ActivityLifecycleTracker(MainApplication app) {
        this.app = app;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // A rotation stops and restarts the activity, so that stop does not count as going to the
        // background.
        if (started != 0 || activity.isChangingConfigurations()) {
            return;
        }
        try {
            String key = app.getSharedPreferences("bonbon_app_icon", Context.MODE_PRIVATE).getString("pending_key", null);
            if (key != null) {
                AppIconManager.applyIcon(app, key);
                // Cleared only after applyIcon returns, so a failed apply leaves the key for the
                // next time.
                AppIconManager.savePendingKey(app, null);
            }
        } catch (Throwable t) {
            Log.w("CyveLorIcon", "applying the pending icon failed", t);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
