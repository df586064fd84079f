/*
 * Registers three native modules with React Native, ChannelModule, AudioSessionModule and
 * SaveTextFileModule, each built from the same application context, and no view managers.
 */
package com.cyvelor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ChannelPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new ChannelModule(reactContext), new AudioSessionModule(reactContext), new SaveTextFileModule(reactContext));
    }

    /**
     * Returns null for every name; the modules are supplied only through createNativeModules.
     */
    public NativeModule getModule(String name, ReactApplicationContext reactContext) {
        return null;
    }

    @Override
    public List<ViewManager<?, ?>> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
