package app.upload;

import com.facebook.react.bridge.Promise;

import kotlin.jvm.internal.Intrinsics;

public final class PromiseHolder {

    public final int kind;
    public final Promise promise;
    public final int requestId;

    public PromiseHolder(int kind, Promise promise, int requestId) {
        // A null promise is rejected here, before any field is set.
        Intrinsics.checkNotNullParameter(promise, "promise");
        this.kind = kind;
        this.promise = promise;
        this.requestId = requestId;
    }
}
