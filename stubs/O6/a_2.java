// Stand-in for Play services' base binder proxy (the Play services process is not rebuilt): obtains data
// parcels with its interface token and sends them to the remote binder.
package O6;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    public a_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public Parcel i() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    public Parcel k() {
        return i();
    }

    /** Sends transaction {@code code}, rethrows the remote's exception and recycles both parcels. */
    public void j(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    public void l(Parcel data, int code) throws RemoteException {
        j(data, code);
    }
}
