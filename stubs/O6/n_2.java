// Stand-in for a Play services service proxy (the Play services process is not rebuilt).
package O6;

import android.os.IBinder;

public class n_2 extends O6.a_2 {
    public n_2(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
