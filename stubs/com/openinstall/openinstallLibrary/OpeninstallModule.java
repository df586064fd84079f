// Stand-in for a third-party React Native module that the host registers and no registry here serves:
// it is created and named as the library does; the app calls none of its JS methods. f puts install data
// into the map handed to JS.
package com.openinstall.openinstallLibrary;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import install.InstallCallback;

public class OpeninstallModule extends ReactContextBaseJavaModule {
    public OpeninstallModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OpeninstallModule";
    }

    public static void f(OpeninstallModule module, WritableMap out, InstallCallback data) {
        out.putString("channel", data.channel);
        out.putString("data", data.data);
    }
}
