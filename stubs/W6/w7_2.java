// Stand-in for react-native-geolocation-service's LocationUtils (not served).
package W6;

import android.content.Context;
import android.location.LocationManager;
import androidx.core.location.LocationManagerCompat;

public final class w7_2 {
    private w7_2() {
    }

    /** Whether location is enabled on the device. */
    public static boolean b(Context context) {
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }
}
