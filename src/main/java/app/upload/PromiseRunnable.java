/*
 * Lets a VoipCallModule promise call be queued as a Runnable: mode 0 runs runTakePendingAnswer,
 * and any other mode runs runGetRingingCall, each given the stored promise.
 */
package app.upload;

import com.cyvelor.VoipCallModule;
import com.facebook.react.bridge.Promise;

// Runs one of two VoipCallModule calls with the promise, chosen by mode.
public final class PromiseRunnable implements Runnable {
    public final int mode;
    public final Promise promise;

    public PromiseRunnable(int mode, Promise promise) {
        this.mode = mode;
        this.promise = promise;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                VoipCallModule.runTakePendingAnswer(promise);
                break;
            default:
                VoipCallModule.runGetRingingCall(promise);
                break;
        }
    }
}
