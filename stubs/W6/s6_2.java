// Stand-in for OkHttp's header name and value checks (private in okhttp 4.12.0).
package W6;

public final class s6_2 {
    private s6_2() {
    }

    public static void a(String name) {
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < '!' || c > '~') {
                throw new IllegalArgumentException(String.format("Unexpected char 0x%02x at %d in header name: %s", (int) c, i, name));
            }
        }
    }

    public static void b(String value, String name) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Unlike OkHttp, the message quotes the value even for sensitive headers such as
            // Authorization or Cookie.
            if (c != '\t' && (c < ' ' || c > '~')) {
                throw new IllegalArgumentException(String.format("Unexpected char 0x%02x at %d in %s value: %s", (int) c, i, name, value));
            }
        }
    }
}
