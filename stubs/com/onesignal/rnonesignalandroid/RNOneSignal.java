// Stand-in for a third-party React Native module that the host registers and no registry here serves:
// it is created and named as the library does; the app calls none of its JS methods. Its two statics send
// an SDK event to JS and settle a promise with an SDK result.
package com.onesignal.rnonesignalandroid;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RNOneSignal extends ReactContextBaseJavaModule {
    public RNOneSignal(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "OneSignal";
    }

    /** Emits the event with its payload to JS. */
    public static void b(RNOneSignal module, String eventName, WritableMap payload) {
        module.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, payload);
    }

    /** Resolves with the result's data on success, else rejects with its error. */
    public static void a(Promise promise, n8.c_2 result) {
        if (result.isSuccess()) {
            promise.resolve(result.getData());
        } else {
            promise.reject(result.getThrowable());
        }
    }
}
