// Stand-in for the encoder-input state CameraX reports to its observers (not served).
package messages;

public enum Message {
    ACTIVE,
    INACTIVE
}
