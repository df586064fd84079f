// Stand-in for react-native-geolocation-service's location request (not served; a device location service),
// under the name the code uses: asks the platform for a fresh GPS fix and hands it to its listener.
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationSession {
    public interface Listener {
        void onLocationChange(LocationSession session, Location location);
    }

    public Listener listener;
    private final Context context;

    public LocationSession(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void requestLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        manager.getCurrentLocation(LocationManager.GPS_PROVIDER, null, context.getMainExecutor(),
                location -> listener.onLocationChange(this, location));
    }
}
