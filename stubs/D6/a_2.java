// Stand-in for a Play services request (the Play services process is not rebuilt).
package D6;

public class a_2 extends z6.a_2 {
    public a_2(String value) {
        super(value);
    }
}
