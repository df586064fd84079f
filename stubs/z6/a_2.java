// Stand-in for a Play services request (the Play services process is not rebuilt): a Parcelable with one
// string field.
package z6;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class a_2 implements Parcelable {
    public final String a;

    protected a_2(String value) {
        this.a = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(a);
    }
}
