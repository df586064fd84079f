// Stand-in for CameraX's Timebase (not served).
package E;

public enum Y0_2 {
    UPTIME,
    REALTIME
}
