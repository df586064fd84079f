package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.upload.ActivityResultWaiter;

import common.NetworkMonitor;

import java.util.concurrent.Executor;

import runner.ReactiveTask;

/**
 * A broadcast receiver whose work is chosen by kind, on the owner it was registered with. Kind 2 is
 * registered for com.cyvelor.SHARE_OUT_CHOSEN and settles a pending share with status 1 when the
 * chooser reports a chosen target.
 */
public final class ShareOutReceiver extends BroadcastReceiver {

    public final int kind;
    public final Object owner;

    public ShareOutReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 2: {
                ActivityResultWaiter waiter = (ActivityResultWaiter) owner;
                waiter.finished = true;
                waiter.finish(1, null);
                return;
            }
            case 3:
                // A connectivity change: the network type is detected again on the monitor's executor.
                ((Executor) ((NetworkMonitor) owner).executor).execute(new ReactiveTask(this, 21, context));
                return;
        }
    }
}
