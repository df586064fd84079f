// Stand-in for react-native-geolocation-service's LocationOptions: g showLocationDialog, h forceRequestLocation.
package d3;

public class g_2 {
    public boolean g;
    public boolean h;
}
