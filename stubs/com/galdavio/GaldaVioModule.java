// Stand-in for a third-party native module (not served here) that the host never registers; its
// deferred body is unknown, so it gives the module's name and does nothing else.
package com.galdavio;

import com.facebook.react.bridge.ReactApplicationContext;

public class GaldaVioModule extends GaldaVioModuleSpec {
    public GaldaVioModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public static Object a(GaldaVioModule module) {
        return module.getName();
    }
}
