// Stand-in for a Play services service proxy (the Play services process is not rebuilt).
package D6;

import android.os.IBinder;

public class e_2 extends O6.a_2 {
    public e_2(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }
}
