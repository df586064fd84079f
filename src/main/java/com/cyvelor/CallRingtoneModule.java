/*
 * Exposes one JavaScript method that sets up a call ringtone notification channel from a file path
 * and resolves with whatever MediaUtils.setupRingtoneChannel returns.
 */
package com.cyvelor;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.upload.MediaUtils;

import java.io.File;

public final class CallRingtoneModule extends ReactContextBaseJavaModule {

    public CallRingtoneModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public final void applyChannel(double channelIdValue, String filePath, Promise promise) {
        try {
            // The channel id arrives as a JavaScript double and is truncated to int, so 3.0
            // becomes 3; any exception rejects the promise with code "E_CALL_RINGTONE".
            promise.resolve(MediaUtils.setupRingtoneChannel(getReactApplicationContext(), (int) channelIdValue, new File(filePath)));
        } catch (Exception caught) {
            promise.reject("E_CALL_RINGTONE", caught);
        }
    }

    @Override
    public String getName() {
        return "CallRingtone";
    }
}
