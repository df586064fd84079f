// Stand-in for react-native-geolocation-service's location listener (the device location service is not
// rebuilt).
package d3;

public interface c_2 {
    void onLocationError(b_2 provider, d_2 error, String message);
}
