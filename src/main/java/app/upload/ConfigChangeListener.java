/*
 * Asks the appearance module to recheck for a change on every configuration change, and does
 * nothing on low memory.
 */
package app.upload;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigChangeListener implements android.content.ComponentCallbacks {

    public final com.cyvelor.AppearanceModule appearanceModule;

    public ConfigChangeListener(com.cyvelor.AppearanceModule appearanceModule) {
        this.appearanceModule = appearanceModule;
    }

    @Override
    public final void onConfigurationChanged(android.content.res.Configuration configuration) {
        // A null configuration fails here with an exception that names newConfig.
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        appearanceModule.checkChange();
    }

    @Override
    public final void onLowMemory() {
    }
}
