// Stand-in for a camera2 device-callback forwarder (an internal of CameraX, not served).
package camera2;

public class DeviceHolder {
    /** A CameraDevice.StateCallback. */
    public final Object callback;

    public DeviceHolder(Object callback) {
        this.callback = callback;
    }
}
