/*
 * Application entry point that prepares crash handling, native libraries and React Native before
 * any activity runs. The React host is created lazily by a ReactProvider on the first getReactHost
 * call. onCreate installs a CrashDiagnosticsHandler wrapping the previous default handler,
 * initializes SoLoader and loads the new-architecture entry point, then registers an activity
 * lifecycle tracker.
 */
package com.cyvelor;

import android.app.Application;
import android.content.Context;

import app.react.provider.ReactProvider;
import app.upload.AppIconManager;
import app.upload.CrashDiagnosticsHandler;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;

import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;

import lifecycle.ActivityLifecycleTracker;

public final class MainApplication extends Application implements ReactApplication {
    public final Lazy<?> reactHost = LazyKt.lazy(new ReactProvider(3, this));

    @Override
    public ReactHost getReactHost() {
        return (ReactHost) reactHost.getValue();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        // The existing handler is captured before replacement so the new handler can be
        // constructed with it.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashDiagnosticsHandler(applicationContext, previousHandler));
        try {
            SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
        } catch (IOException e) {
            // An initialization failure is rethrown unchecked, so the process stops at startup
            // instead of running without its native libraries.
            throw new RuntimeException(e);
        }
        DefaultNewArchitectureEntryPoint.load();
        // The lifecycle callbacks are registered only once per process.
        if (AppIconManager.callbacksRegistered) {
            return;
        }
        AppIconManager.callbacksRegistered = true;
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
    }
}
