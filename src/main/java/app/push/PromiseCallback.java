package app.push;

import com.facebook.react.bridge.Promise;
import com.onesignal.rnonesignalandroid.RNOneSignal;

import java.util.function.Consumer;

// Hands each received result to RNOneSignal together with the waiting promise.
public final class PromiseCallback implements Consumer {
    public final Promise promise;

    public PromiseCallback(Promise promise) {
        this.promise = promise;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // Anything other than an n8.c_2 makes this cast throw ClassCastException.
        RNOneSignal.a(this.promise, (n8.c_2) obj);
    }
}
