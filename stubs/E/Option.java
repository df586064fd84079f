// Stand-in for CameraX's Config.Option (not served): an option id and its token (a CaptureRequest.Key
// for Camera2 request options).
package E;

public class Option {
    public final String id;
    public final Object token;

    public Option(String id, Object token) {
        this.id = id;
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Option && ((Option) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
