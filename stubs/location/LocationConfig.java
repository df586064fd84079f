// Stand-in for react-native-geolocation-service's LocationOptions (not served), under the name the code uses.
package location;

public class LocationConfig {
    public double maxAgeMillis = Double.POSITIVE_INFINITY;
}
