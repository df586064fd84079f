package app.upload;

public final class ThemeUtil {
    public static String currentTheme() {
        // Reading the system configuration means app-level overrides are not seen.
        return (android.content.res.Resources.getSystem().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES ? "dark" : "light";
    }
}
