// Stand-in for ML Kit's log-event wrapper (not served).
package B1;

public final class P_2 {
    public final v.q0_2 event;
    public final int kind;

    public P_2(v.q0_2 event, int kind) {
        this.event = event;
        this.kind = kind;
    }
}
