package com.cyvelor;

import androidx.annotation.NonNull;

import app.upload.ConfigChangeListener;
import app.upload.ThemeUtil;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Reports the system light/dark appearance to JS.
 *
 * The appearance is re-checked when the host resumes and when the registered
 * component callbacks fire; an event is sent only when it has changed.
 *
 * JS-to-native API:
 *  - getSystemAppearance() -> appearance string
 *
 * Native-to-JS event:
 *  - 'systemAppearanceChanged' -> { appearance }
 */
public final class AppearanceModule extends ReactContextBaseJavaModule
        implements LifecycleEventListener {

    public static final String CHANGED_EVENT = "systemAppearanceChanged";

    /**
     * Volatile because it is written from the JS method thread and from lifecycle and component
     * callbacks.
     */
    private volatile String lastAppearance;
    private final ConfigChangeListener configCallbacks;

    public AppearanceModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Seeded at construction, so the first resume emits only if the appearance differs from
        // the one at startup.
        lastAppearance = ThemeUtil.currentTheme();

        // Re-checks the appearance when the application's component callbacks fire.
        configCallbacks = new ConfigChangeListener(this);
        reactContext.getApplicationContext().registerComponentCallbacks(configCallbacks);
        reactContext.addLifecycleEventListener(this);
    }

    @NonNull
    @Override
    public String getName() {
        return "BonbonAppearance";
    }

    @ReactMethod
    public void getSystemAppearance(Promise promise) {
        // Refreshing the cached value here means a later checkChange will not re-emit a change JS
        // has already read.
        lastAppearance = ThemeUtil.currentTheme();
        promise.resolve(lastAppearance);
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Required by NativeEventEmitter; no bookkeeping needed.
    }

    @ReactMethod
    public void removeListeners(double count) {
        // Required by NativeEventEmitter; no bookkeeping needed.
    }

    public void checkChange() {
        String current = ThemeUtil.currentTheme();
        // currentTheme must not return null here, or this call throws.
        if (current.equals(lastAppearance)) return;
        // The new value is stored before the instance check. A change seen with no active React
        // instance is therefore recorded and never sent later.
        lastAppearance = current;

        ReactApplicationContext ctx = getReactApplicationContext();
        if (!ctx.hasActiveReactInstance()) return;

        WritableMap event = Arguments.createMap();
        event.putString("appearance", current);
        ctx.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(CHANGED_EVENT, event);
    }

    // ── LifecycleEventListener ───────────────────────────────────────────────

    @Override
    public void onHostResume() {
        checkChange();
    }

    @Override
    public void onHostPause() {
    }

    @Override
    public void onHostDestroy() {
    }

    @Override
    public void invalidate() {
        // Undoes the constructor's registration. The application context outlives this module, so
        // the callbacks would otherwise keep it reachable.
        getReactApplicationContext().getApplicationContext()
                .unregisterComponentCallbacks(configCallbacks);
        getReactApplicationContext().removeLifecycleEventListener(this);
        super.invalidate();
    }

    public static final ThemeUtil Companion = new ThemeUtil();
}
