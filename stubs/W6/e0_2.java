package W6;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the Kotlin standard library's internal writeTextImpl, kept under its obfuscated
 * name because the real helper is not public API.
 */
public final class e0_2 {
    private e0_2() {
    }

    public static void c(OutputStream out, String text, Charset cs) throws IOException {
        out.write(text.getBytes(cs));
    }
}
