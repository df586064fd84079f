/*
 * Exposes a React Native module named BonbonExitDiag whose getLastExit resolves with the string
 * form of MediaUtils.buildExitDiagnostics for the app context. It rejects with code
 * exit_diag_failed and the thrown message if building or converting the diagnostics throws.
 */
package com.cyvelor;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.upload.MediaUtils;

public final class ExitDiagModule extends ReactContextBaseJavaModule {
    private final ReactApplicationContext ctx;

    public ExitDiagModule(ReactApplicationContext ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @ReactMethod
    public final void getLastExit(Promise promise) {
        try {
            promise.resolve(MediaUtils.buildExitDiagnostics(this.ctx).toString());
        } catch (Throwable th) {
            promise.reject("exit_diag_failed", th.getMessage(), th);
        }
    }

    @Override
    public String getName() {
        return "BonbonExitDiag";
    }
}
