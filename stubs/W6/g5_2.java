// Stand-in for emoji2's DefaultEmojiCompatConfig (emoji2 is not served): finds the system app that provides
// the emoji font.
package W6;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

public final class g5_2 {
    private g5_2() {
    }

    public static Config a(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                // This loader only ever reports failure, while emoji2's config requests the font
                // from this provider.
                return new Config(new R0.r_2(provider.authority));
            }
        }
        return null;
    }

    public static final class Config {
        public final Object b;

        Config(Object loader) {
            this.b = loader;
        }
    }
}
