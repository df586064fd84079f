// Stand-in for a Play services API client (the Play services process is not rebuilt).
package D6;

public class h_2 extends com.google.android.gms.common.internal.a_2 {
    public h_2(D6.e_2 service) {
        super(service);
    }
}
