/*
 * Holds a request code, a React Native promise and a limit together; construction fails if the
 * promise is null.
 */
package app.upload;

import com.facebook.react.bridge.Promise;

import kotlin.jvm.internal.Intrinsics;

public final class PromiseHolder {

    public final int requestCode;
    public final Promise promise;
    public final int limit;

    public PromiseHolder(int requestCode, Promise promise, int limit) {
        Intrinsics.checkNotNullParameter(promise, "promise");
        this.requestCode = requestCode;
        this.promise = promise;
        this.limit = limit;
    }
}
