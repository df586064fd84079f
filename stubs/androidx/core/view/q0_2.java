// Stand-in for an androidx internal helper that R8 merged into this name: it reads the R SDK
// extension version, which tells whether the system photo picker is there on API 30-32.
package androidx.core.view;

import android.os.Build;
import android.os.ext.SdkExtensions;

public final class q0_2 {

    public static int D() {
        return Build.VERSION.SDK_INT >= 30 ? SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) : 0;
    }
}
