// Stand-in for React Native's ReactContext. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Context of a running React instance: current activity, lifecycle state, listeners, the
 * module table and the recorded device events.
 */
public class ReactContext extends ContextWrapper {
    private final CopyOnWriteArraySet<LifecycleEventListener> lifecycleListeners =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<ActivityEventListener> activityListeners =
            new CopyOnWriteArraySet<>();
    private final List<Object[]> emittedEvents = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> dispatchedEvents = Collections.synchronizedList(new ArrayList<>());
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            (eventName, data) -> emittedEvents.add(new Object[] {eventName, data});
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private volatile LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;
    private volatile boolean activeReactInstance = true;
    private volatile Map<String, NativeModule> nativeModules = Collections.emptyMap();

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean hasCurrentActivity() {
        return currentActivity.get() != null;
    }

    /** True from construction, standing for a live JS instance, until the host marks it off. */
    public boolean hasActiveReactInstance() {
        return activeReactInstance;
    }

    /** Marks whether a JS instance is live; the host clears it on destroy, tests may too. */
    public void setActiveReactInstance(boolean active) {
        this.activeReactInstance = active;
    }

    /**
     * Returns the JS module proxy. Only the device event emitter exists here: its emit calls are
     * recorded in {@link #getEmittedEvents()} instead of reaching JS.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            return jsInterface.cast(deviceEventEmitter);
        }
        throw new IllegalArgumentException("No JS module stand-in for " + jsInterface.getName());
    }

    /** Each emitted event as {eventName, data}, in emit order. */
    public List<Object[]> getEmittedEvents() {
        return emittedEvents;
    }

    /** Each UI event the host's event dispatcher got as {eventName, viewTag, data}, in dispatch order. */
    public List<Object[]> getDispatchedEvents() {
        return dispatchedEvents;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
        if (lifecycleState == LifecycleState.RESUMED) {
            listener.onHostResume();
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.remove(listener);
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void removeActivityEventListener(ActivityEventListener listener) {
        activityListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        lifecycleState = LifecycleState.RESUMED;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        lifecycleState = LifecycleState.BEFORE_RESUME;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostPause();
        }
    }

    public void onHostDestroy() {
        lifecycleState = LifecycleState.BEFORE_CREATE;
        for (LifecycleEventListener listener : lifecycleListeners) {
            listener.onHostDestroy();
        }
        currentActivity = new WeakReference<>(null);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        currentActivity = new WeakReference<>(activity);
        for (ActivityEventListener listener : activityListeners) {
            listener.onNewIntent(intent);
        }
    }

    /** Gives this context the host's name -> module table, read by getNativeModule. */
    public void setNativeModules(Map<String, NativeModule> modules) {
        this.nativeModules = Collections.unmodifiableMap(modules);
    }

    /** The first registered module that is an instance of the class, or null. */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /** The module registered under the name, or null. */
    public NativeModule getNativeModule(String moduleName) {
        return nativeModules.get(moduleName);
    }
}
