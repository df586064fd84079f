// Stand-in for Play services' parcel helpers (not served).
package O6;

import android.os.Parcel;
import android.os.Parcelable;

public final class i_2 {
    /** The flag written before a present typed object. */
    public static int a = 1;

    private i_2() {
    }

    public static void c(Parcel parcel, Parcelable value) {
        Q6.a_2.c(parcel, value);
    }
}
