// Stand-in for androidx.activity's ActivityResultRegistry bookkeeping (its fields are private to the served
// library): keys by request code, callbacks by key, launched keys and results waiting for a callback.
package activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HostResultRegistry {
    public final Map<Integer, String> requestCodeToKey = new HashMap<>();
    public final Map<String, Holder> keyToCallback = new HashMap<>();
    public final Bundle pendingResults = new Bundle();
    public final Map<String, Object> parsedPendingResults = new HashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();

    public static class Holder {
        public ActivityResultCallback<Object> callback;
        public ActivityResultContract<?, ?> contract;

        public Holder(ActivityResultCallback<Object> callback, ActivityResultContract<?, ?> contract) {
            this.callback = callback;
            this.contract = contract;
        }
    }

    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        Holder holder = keyToCallback.get(key);
        // The launched key is removed before the callback runs, whereas androidx removes it
        // afterwards, so a callback that throws leaves the key unlaunched here.
        if (holder != null && holder.callback != null && launchedKeys.remove(key)) {
            holder.callback.onActivityResult(holder.contract.parseResult(resultCode, data));
        } else {
            parsedPendingResults.remove(key);
            pendingResults.putParcelable(key, new ActivityResult(resultCode, data));
        }
        return true;
    }
}
