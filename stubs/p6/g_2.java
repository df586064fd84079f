// Stand-in for a Play services request (the Play services process is not rebuilt).
package p6;

public class g_2 extends z6.a_2 {
    public g_2(String value) {
        super(value);
    }
}
