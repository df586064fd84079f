// Stand-in for React Native's DefaultReactHostDelegate. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.defaults;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JSBundleLoader;
import com.facebook.react.runtime.hermes.HermesInstance;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** What the host is built from: bundle, packages, JS runtime and exception handler. */
public class DefaultReactHostDelegate {
    private final String jsMainModulePath;
    private final JSBundleLoader jsBundleLoader;
    private final List<? extends ReactPackage> reactPackages;
    private final HermesInstance jsRuntimeFactory;
    private final Function1<Exception, Unit> exceptionHandler;
    private final Object extra;

    /** Argument order follows the one call site; the last argument is only kept. */
    public DefaultReactHostDelegate(
            String jsMainModulePath,
            JSBundleLoader jsBundleLoader,
            List<? extends ReactPackage> reactPackages,
            HermesInstance jsRuntimeFactory,
            Function1<Exception, Unit> exceptionHandler,
            Object extra) {
        this.jsMainModulePath = jsMainModulePath;
        this.jsBundleLoader = jsBundleLoader;
        this.reactPackages = reactPackages;
        this.jsRuntimeFactory = jsRuntimeFactory;
        this.exceptionHandler = exceptionHandler;
        this.extra = extra;
    }

    public String getJsMainModulePath() {
        return jsMainModulePath;
    }

    public JSBundleLoader getJsBundleLoader() {
        return jsBundleLoader;
    }

    public List<? extends ReactPackage> getReactPackages() {
        return reactPackages;
    }

    public void handleInstanceException(Exception e) {
        exceptionHandler.invoke(e);
    }
}
