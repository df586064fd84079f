// Stand-in for CameraX's Encoder (not served), under the name the code uses.
package encoder;

public interface CodecSession {
    void signalSourceStopped();
}
