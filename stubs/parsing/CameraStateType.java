// Stand-in for media3's TimestampAdjuster (not served in this form), under the name the code uses: turns
// 90 kHz ticks into microseconds, with no offset.
package parsing;

public class CameraStateType {
    public long adjustTimestamp(long ticks90kHz) {
        return ticks90kHz * 1_000_000L / 90_000L;
    }
}
