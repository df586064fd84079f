// Stand-in for React Native's JSBundleLoader. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.bridge;

import android.content.Context;

/** Names the JS bundle to run. Nothing is loaded here: the loader only keeps its arguments. */
public abstract class JSBundleLoader {
    private final String sourceUrl;

    protected JSBundleLoader(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public static JSBundleLoader createAssetLoader(
            Context context, String assetUrl, boolean loadSynchronously) {
        return new AssetLoader(context, assetUrl, loadSynchronously);
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /** A bundle in the app's assets, read (in real React Native) through the context. */
    private static final class AssetLoader extends JSBundleLoader {
        private final Context context;
        private final boolean loadSynchronously;

        AssetLoader(Context context, String assetUrl, boolean loadSynchronously) {
            super(assetUrl);
            this.context = context;
            this.loadSynchronously = loadSynchronously;
        }
    }
}
