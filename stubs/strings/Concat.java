// Stand-in for an R8 string-concatenation outline (not served), under the name the code uses.
package strings;

public final class Concat {
    private Concat() {
    }

    public static String finish(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
