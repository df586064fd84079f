// Stand-in for an R8 string-concatenation outline (not served), under the name the code uses.
package text;

public final class StringBuilders {
    private StringBuilders() {
    }

    public static StringBuilder concat(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }
}
