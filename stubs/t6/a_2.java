// Stand-in for Play services' restore-credential service proxy (the Play services process is not rebuilt).
package t6;

import android.os.IBinder;

public class a_2 implements c_2 {
    public final IBinder a;

    public a_2(IBinder remote) {
        this.a = remote;
    }
}
