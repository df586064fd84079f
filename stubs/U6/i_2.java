// Stand-in for a Play services API client (the Play services process is not rebuilt).
package U6;

public class i_2 extends com.google.android.gms.common.internal.a_2 {
    public i_2(U6.e_2 service) {
        super(service);
    }
}
