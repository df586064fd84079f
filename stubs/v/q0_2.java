// Stand-in for ML Kit's log event (not served): d the client type, f the options.
package v;

public final class q0_2 {
    public final int kind;
    public W6.I5_2 d;
    public W6.W5_2 f;

    public q0_2(int kind) {
        this.kind = kind;
    }
}
