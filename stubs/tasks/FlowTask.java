// Stand-in for CameraX's LiveDataObservable.fetchData body (not served), under the name the code uses.
// Kind 7 completes a future with the observable's current LiveData value.
package tasks;

import androidx.lifecycle.MutableLiveData;
import app.media.UploadTask;
import com.google.common.util.concurrent.SettableFuture;

public class FlowTask {
    private final int kind;
    private final UploadTask owner;

    public FlowTask(int kind, UploadTask owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public void complete(SettableFuture<Object> future) {
        if (kind != 7) throw new IllegalStateException("kind " + kind);
        Object value = ((MutableLiveData) owner.source).getValue();
        if (value == null) {
            future.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
        } else {
            future.set(value);
        }
    }
}
