// Stand-in for the private statics of appcompat's AppCompatDelegate (served, but these are private): the
// live delegates, the requested app locales and the framework-sync flag.
package j;

import androidx.core.os.LocaleListCompat;

public abstract class n_2 {
    /** WeakReferences to the live delegates. */
    public static n0.f_2 g = new n0.f_2();
    public static LocaleListCompat c;
    public static boolean f;
}
