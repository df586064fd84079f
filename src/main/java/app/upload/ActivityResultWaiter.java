/*
 * Holds at most one pending React Native promise and resolves it with a result map made of an int
 * status and an optional message. The constructor registers a ResultListener on the React context
 * as an activity event listener. Callers store the promise in pendingPromise before the awaited
 * event. finish then unregisters any statusReceiver and resolves that promise.
 */
package app.upload;

import kotlin.ResultKt;

import listeners.ResultListener;
import receivers.ShareOutReceiver;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;

public final class ActivityResultWaiter {
    public final ReactApplicationContext context;
    public final Handler handler;
    public volatile boolean finished;
    public volatile int generation;
    public final ResultListener resultListener;
    public volatile Promise pendingPromise;
    public ShareOutReceiver statusReceiver;

    public ActivityResultWaiter(ReactApplicationContext context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.resultListener = new ResultListener(1, this);
        context.addActivityEventListener(this.resultListener);
    }

    public final void finish(int status, String message) {
        Promise promise = this.pendingPromise;
        if (promise == null) {
            return;
        }
        // Cleared before anything else, so a repeated finish call returns early and the promise is
        // resolved at most once.
        this.pendingPromise = null;
        ShareOutReceiver receiver = this.statusReceiver;
        if (receiver != null) {
            // Unregistering can throw, for example when the receiver was never registered; the
            // throwable is caught and discarded so the promise still resolves.
            try {
                this.context.unregisterReceiver(receiver);
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
        }
        this.statusReceiver = null;
        promise.resolve(createResultMap(status, message));
    }

    public static WritableMap createResultMap(int status, String message) {
        WritableMap map = Arguments.createMap();
        map.putInt("status", status);
        // A null message leaves the key out, so finish(1, null) yields {status: 1}.
        if (message != null) {
            map.putString("message", message);
        }
        return map;
    }
}
