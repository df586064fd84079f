// Stand-in for a Play services status callback binder (the Play services process is not rebuilt): the remote
// answers with a Status, which completes the task (a result on success, an ApiException otherwise).
package O6;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public class b_2 extends Binder {
    public final int kind;
    private final TaskCompletionSource<Object> source;

    @SuppressWarnings("unchecked")
    public b_2(int kind, TaskCompletionSource source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        Status status = Status.CREATOR.createFromParcel(data);
        if (status.isSuccess()) {
            source.setResult(null);
        } else {
            source.setException(new ApiException(status));
        }
        return true;
    }
}
