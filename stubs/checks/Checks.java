// Stand-in for Fresco's Preconditions.checkState (not served in this form), under the name the code uses.
package checks;

public final class Checks {
    private Checks() {
    }

    public static void check(boolean ok) {
        if (!ok) throw new IllegalStateException();
    }
}
