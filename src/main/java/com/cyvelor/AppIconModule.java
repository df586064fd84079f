package com.cyvelor;

import android.content.Context;

import androidx.annotation.NonNull;

import app.upload.AppIconManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Launcher icon manager (Android).
 *
 * getInfo() reports the current icon, the icons available in the package and
 * any pending choice. setIcon() validates the key and stores it as the pending
 * choice, resolving with status="pending"; selecting the current icon clears
 * the pending choice and resolves with status="ok". Invalid keys resolve with
 * status="error" and a message of invalid_icon_key or not_in_package.
 */
public final class AppIconModule extends ReactContextBaseJavaModule {

    public AppIconModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "CyveLorIcon";
    }

    @ReactMethod
    public void getInfo(Promise promise) {
        ReactApplicationContext ctx = getReactApplicationContext();
        try {
            WritableMap result = Arguments.createMap();
            result.putBoolean("supported", true);
            result.putString("current", AppIconManager.currentKey(ctx));
            WritableArray available = Arguments.createArray();
            for (String key : AppIconManager.installedKeys(ctx)) {
                available.pushString(key);
            }
            result.putArray("available", available);
            // When nothing is stored, pendingKey is left out of the map rather than set to null.
            String pending = ctx.getSharedPreferences("bonbon_app_icon", Context.MODE_PRIVATE)
                    .getString("pending_key", null);
            if (pending != null) {
                result.putString("pendingKey", pending);
            }
            promise.resolve(result);
        } catch (Throwable e) {
            // Catching Throwable means every failure, Errors included, settles the promise instead
            // of leaving JS waiting.
            promise.reject("app_icon_error", e);
        }
    }

    @ReactMethod
    public void setIcon(@NonNull String iconKey, Promise promise) {
        ReactApplicationContext ctx = getReactApplicationContext();
        WritableMap result = Arguments.createMap();
        try {
            // The key must first be one of allKeys, so an unknown key reports invalid_icon_key
            // even when it is also missing from the package.
            if (!AppIconManager.allKeys.contains(iconKey)) {
                result.putString("status", "error");
                result.putString("message", "invalid_icon_key");
                result.putBoolean("pending", false);
            } else if (!"default".equals(iconKey) && !AppIconManager.installedKeys(ctx).contains(iconKey)) {
                result.putString("status", "error");
                result.putString("message", "not_in_package");
                result.putBoolean("pending", false);
            } else {
                String current = AppIconManager.currentKey(ctx);
                String message;
                boolean pending;
                // iconKey is non-null here; if currentKey returns null this comparison is false
                // and the key is stored as pending.
                if (iconKey.equals(current)) {
                    // Re-selecting the live icon cancels any pending switch.
                    AppIconManager.savePendingKey(ctx, null);
                    message = "ok";
                    pending = false;
                } else {
                    AppIconManager.savePendingKey(ctx, iconKey);
                    message = "pending";
                    pending = true;
                }

                result.putString("status", message);
                result.putBoolean("pending", pending);
            }
            // Every outcome reports current, errors included. It is read after the pending key is
            // saved.
            result.putString("current", AppIconManager.currentKey(ctx));
            promise.resolve(result);
        } catch (Throwable e) {
            promise.reject("app_icon_error", e);
        }
    }
}
