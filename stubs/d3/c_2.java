// Stand-in for react-native-geolocation-service's location listener (the device location service is not
// rebuilt).
package d3;

import android.location.Location;

public interface c_2 {
    void onLocationChange(b_2 provider, Location location);

    void onLocationError(b_2 provider, d_2 error, String message);
}
