// Stand-in for CameraX's EncoderProfilesProvider (not served), under the name the code uses.
package app.dispatch;

public interface TrackProvider {
    boolean hasTrack(int quality);

    Track getTrack(int quality);
}
