// Stand-in for CameraX's EncodeException as the sink receives it (not served).
package codec;

public class Event {
    public final int code;
    public final String message;
    public final Throwable cause;

    public Event(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }
}
