// Stand-in for React Native's ReactHostImpl. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import app.uihelper.EventDispatchHelper;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.defaults.DefaultReactHostDelegate;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The React host: creates the application context, registers every package's modules by name and
 * the context's UI event dispatcher, and dispatches the activity lifecycle to the context.
 */
public class ReactHostImpl implements ReactHost {
    private final Context context;
    private final DefaultReactHostDelegate delegate;
    private final ComponentFactory componentFactory;
    private ReactApplicationContext reactContext;
    private LinkedHashMap<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private List<ViewManager<?, ?>> viewManagers = new ArrayList<>();

    public ReactHostImpl(
            Context context, DefaultReactHostDelegate delegate, ComponentFactory componentFactory) {
        this.context = context;
        this.delegate = delegate;
        this.componentFactory = componentFactory;
    }

    /** Creates the context and its modules once; later calls do nothing until destroy. */
    @Override
    public synchronized void start() {
        if (reactContext != null) {
            return;
        }
        ReactApplicationContext ctx = new ReactApplicationContext(context);
        LinkedHashMap<String, NativeModule> modules = new LinkedHashMap<>();
        List<ViewManager<?, ?>> managers = new ArrayList<>();
        for (ReactPackage reactPackage : delegate.getReactPackages()) {
            Log.i("ReactHost", "package " + reactPackage.getClass().getName());
            for (Object item : (List<?>) reactPackage.createNativeModules(ctx)) {
                NativeModule module = (NativeModule) item;
                String name = module.getName();
                if (modules.containsKey(name)) {
                    throw new IllegalStateException("Native module " + name
                            + " is registered twice: " + modules.get(name).getClass().getName()
                            + " and " + module.getClass().getName());
                }
                modules.put(name, module);
                Log.i("ReactHost", "  native module " + name + " (" + module.getClass().getName() + ")");
            }
            for (Object item : (List<?>) reactPackage.createViewManagers(ctx)) {
                managers.add((ViewManager<?, ?>) item);
                Log.i("ReactHost", "  view manager " + ((ViewManager<?, ?>) item).getName());
            }
        }
        nativeModules = modules;
        viewManagers = managers;
        ctx.setNativeModules(modules);
        EventDispatchHelper.register(ctx, event -> ctx.getDispatchedEvents().add(
                new Object[] {event.getEventName(), event.getViewTag(), event.getEventData()}));
        reactContext = ctx;
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
    }

    @Override
    public synchronized ReactContext getCurrentReactContext() {
        return reactContext;
    }

    @Override
    public void onHostResume(Activity activity) {
        ReactContext ctx = getCurrentReactContext();
        if (ctx != null) {
            ctx.onHostResume(activity);
        }
    }

    @Override
    public void onHostPause(Activity activity) {
        ReactContext ctx = getCurrentReactContext();
        if (ctx != null) {
            ctx.onHostPause();
        }
    }

    @Override
    public void onHostDestroy(Activity activity) {
        ReactContext ctx = getCurrentReactContext();
        if (ctx != null) {
            ctx.onHostDestroy();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext ctx = getCurrentReactContext();
        if (ctx != null) {
            ctx.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        ReactContext ctx = getCurrentReactContext();
        if (ctx != null) {
            ctx.onNewIntent(ctx.getCurrentActivity(), intent);
        }
    }

    /**
     * Invalidates every module, destroys the context's lifecycle and marks it inactive. The host
     * then has no current context, and a later start() builds a new one; the old context keeps
     * its module table.
     */
    @Override
    public synchronized void destroy() {
        ReactApplicationContext ctx = reactContext;
        if (ctx == null) {
            return;
        }
        for (NativeModule module : nativeModules.values()) {
            module.invalidate();
        }
        ctx.onHostDestroy();
        ctx.setActiveReactInstance(false);
        reactContext = null;
        nativeModules = new LinkedHashMap<>();
        viewManagers = new ArrayList<>();
    }

    /** Hands an instance error to the delegate's exception handler. */
    public void f(Exception e) {
        delegate.handleInstanceException(e);
    }
}
