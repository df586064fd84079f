// Stand-in for a CameraX camera2 session runner (not served): its "j" flag and the request sink "a".
package O;

public class f_2 {
    public boolean j;
    public Requests a = new Requests();

    /** Applies capture requests: the last one applied is the current one. */
    public static class Requests {
        public C.G_2 current;

        public void f(C.G_2 request) {
            current = request;
        }
    }
}
