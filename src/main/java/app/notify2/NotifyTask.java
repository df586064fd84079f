/*
 * Runs one of three E2eeNotifyModule jobs for a promise, chosen by taskId: 0 runs refresh, 1 runs
 * status and any other value runs reset.
 */
package app.notify2;

import com.cyvelor.e2ee.E2eeNotifyModule;
import com.facebook.react.bridge.Promise;

public final class NotifyTask implements Runnable {
    public final int taskId;
    public final E2eeNotifyModule module;
    public final Promise promise;

    /**
     * The two-argument constructor always selects the status job.
     */
    public NotifyTask(E2eeNotifyModule module, Promise promise) {
        this.taskId = 1;
        this.promise = promise;
        this.module = module;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskId) {
            case 0:
                E2eeNotifyModule.runRefresh(this.module, this.promise);
                return;
            case 1:
                E2eeNotifyModule.runStatus(this.module, this.promise);
                return;
            // Any value other than 0 or 1, including negatives, falls through to reset.
            default:
                E2eeNotifyModule.runReset(this.module, this.promise);
                return;
        }
    }

    public NotifyTask(E2eeNotifyModule module, Promise promise, int taskId) {
        this.taskId = taskId;
        this.module = module;
        this.promise = promise;
    }
}
