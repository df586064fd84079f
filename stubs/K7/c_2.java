// Stand-in for ML Kit's log-event options builder (not served): b is the detector options.
package K7;

public final class c_2 {
    public final int kind;
    public Object b;

    public c_2(int kind, boolean unused) {
        this.kind = kind;
    }
}
