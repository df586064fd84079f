package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.upload.ActivityResultWaiter;

/**
 * Kind 2 is registered for com.cyvelor.SHARE_OUT_CHOSEN and settles a pending share with status 1
 * when the chooser reports a chosen target.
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
        }
    }
}
