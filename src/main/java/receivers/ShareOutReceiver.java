package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.NetworkMonitor;

import java.util.concurrent.Executor;

import runner.ReactiveTask;

/**
 * A broadcast receiver whose work is chosen by kind, on the owner it was registered with.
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
            // dispatch-kinds: kind 3
            case 3:
                // A connectivity change: the network type is detected again on the monitor's executor.
                ((Executor) ((NetworkMonitor) owner).executor).execute(new ReactiveTask(this, 21, context));
                return;
        }
    }
}
