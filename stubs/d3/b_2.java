// Stand-in for react-native-geolocation-service's FusedLocationProvider (the device location service is not
// rebuilt): updates come from the platform's "gps" provider.
package d3;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.facebook.react.bridge.ReactApplicationContext;

public class b_2 {
    public final ReactApplicationContext a;
    public final c_2 c;
    /** Request code of the location-settings dialog. */
    public int e;
    public g_2 f;
    /** The latest fix of the running updates. */
    public volatile Location location;

    public b_2(ReactApplicationContext context, c_2 listener, g_2 options) {
        this.a = context;
        this.c = listener;
        this.f = options;
    }

    /** Starts location updates; each fix replaces {@link #location}. */
    public void g() {
        LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, fix -> location = fix, Looper.getMainLooper());
    }
}
