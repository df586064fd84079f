// Stand-in for an R8-merged library lambda (three captured values); kind 10 persists a datatransport event
// for its scheduler.
package B1;

public class M_2 {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public M_2(int kind, Object a, Object b, Object c) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public Object a() {
        ((i6.a_2) a).stored.add(new Object[] {b, c});
        return null;
    }
}
