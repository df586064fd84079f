// Stand-in for a string helper of a library merged into delegates.TypedDelegate (not served).
package d6;

public final class e_2 {
    private e_2() {
    }

    public static StringBuilder e(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }
}
