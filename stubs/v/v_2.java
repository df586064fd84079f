// Stand-in for R8's enum-unboxing helper: the ordinal of an unboxed enum value (value - 1; 0 stands for null).
package v;

public final class v_2 {
    private v_2() {
    }

    public static int n(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
