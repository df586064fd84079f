// Stand-in for react-native-geolocation-service's location errors.
package d3;

public enum d_2 {
    POSITION_UNAVAILABLE,
    SETTINGS_NOT_SATISFIED,
    INTERNAL_ERROR
}
