// Stand-in for the React Native codegen spec of the GaldaVio module (generated code, not in the tree):
// a Java module of the new architecture named "GaldaVio".
package com.galdavio;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeGaldaVioSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "GaldaVio";

    public NativeGaldaVioSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
