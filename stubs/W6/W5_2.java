// Stand-in for ML Kit's log-event options holder (not served).
package W6;

public final class W5_2 {
    public final K7.c_2 a;

    public W5_2(K7.c_2 options) {
        this.a = options;
    }
}
