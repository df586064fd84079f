package app.upload;

public final class ThemeUtil {
    public static String currentTheme() {
        // Mask 48 isolates the night bits and 32 means night. Reading the system configuration
        // means app-level overrides are not seen.
        return (android.content.res.Resources.getSystem().getConfiguration().uiMode & 48) == 32 ? "dark" : "light";
    }
}
