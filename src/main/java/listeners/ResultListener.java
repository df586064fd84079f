package listeners;

import android.app.Activity;
import android.content.Intent;

import app.upload.ActivityResultWaiter;

import com.facebook.react.bridge.ActivityEventListener;

/**
 * Kind 1 settles a pending share with status 0 when the chooser closes without a chosen target.
 */
public final class ResultListener implements ActivityEventListener {

    public final int kind;
    public final Object owner;

    public ResultListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityResultWaiter waiter = (ActivityResultWaiter) owner;
        if (requestCode != 42301 || waiter.pendingPromise == null) {
            return;
        }
        int gen = waiter.generation;
        // The chosen-target broadcast may arrive after the result, so the dismissal waits for it.
        waiter.handler.postDelayed(() -> {
            if (waiter.generation == gen && !waiter.finished) {
                waiter.finish(0, null);
            }
        }, 500);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }
}
