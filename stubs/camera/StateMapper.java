// Stand-in for an R8 string-concatenation outline (not served), under the name the code uses.
package camera;

public final class StateMapper {
    private StateMapper() {
    }

    public static String join(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }
}
