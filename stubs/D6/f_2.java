// Stand-in for a Play services status callback (the Play services process is not rebuilt), passed as an
// IInterface.
package D6;

import android.os.IBinder;
import android.os.IInterface;
import com.google.android.gms.tasks.TaskCompletionSource;

public class f_2 extends O6.b_2 implements IInterface {
    public f_2(int kind, TaskCompletionSource source) {
        super(kind, source);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
