// Stand-in for a second CameraX camera2 session runner (not served): its "f" flag and the request sink "a".
package P;

public class e_2 {
    public boolean f;
    public O.f_2.Requests a = new O.f_2.Requests();
}
