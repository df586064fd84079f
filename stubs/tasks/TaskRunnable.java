// Stand-in for CameraX's LiveDataObservable removal lambda (not served), under the name the code uses.
// Kind 18 stops an entry observing the observable's LiveData.
package tasks;

import androidx.lifecycle.MutableLiveData;
import app.dispatch.ListenerEntry;
import app.media.UploadTask;

public class TaskRunnable implements Runnable {
    private final UploadTask owner;
    private final int kind;
    private final ListenerEntry entry;

    public TaskRunnable(UploadTask owner, int kind, ListenerEntry entry) {
        this.owner = owner;
        this.kind = kind;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (kind != 18) throw new IllegalStateException("kind " + kind);
        ((MutableLiveData) owner.source).removeObserver(entry);
    }
}
