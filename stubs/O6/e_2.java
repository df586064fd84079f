// Stand-in for a Play services API client (the Play services process is not rebuilt).
package O6;

public class e_2 extends com.google.android.gms.common.internal.a_2 {
    public e_2(O6.n_2 service) {
        super(service);
    }
}
