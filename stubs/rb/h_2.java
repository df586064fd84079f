// Stand-in for an R8-merged library holder (a kind and one value); DispatchTask kind 8 keeps the Context in b.
package rb;

public class h_2 {
    public final int kind;
    public final Object b;

    public h_2(int kind, Object b) {
        this.kind = kind;
        this.b = b;
    }
}
