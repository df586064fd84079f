/*
 * Exposes a React Native module named ChannelModule whose getChannel call always resolves with the
 * fixed string "website". The module keeps no state.
 */
package com.cyvelor;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public final class ChannelModule extends ReactContextBaseJavaModule {

    public ChannelModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public final void getChannel(Promise promise) {
        promise.resolve("website");
    }

    @Override
    public String getName() {
        return "ChannelModule";
    }
}
