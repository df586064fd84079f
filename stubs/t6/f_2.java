// Stand-in for a Play services API client (the Play services process is not rebuilt).
package t6;

public class f_2 extends com.google.android.gms.common.internal.a_2 {
    public f_2(t6.c_2 service) {
        super(service);
    }
}
