// Stand-in for React Native's OpenSourceMergedSoMapping. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.soloader;

import com.facebook.soloader.ExternalSoMapping;

/** Maps library names to merged libraries. This build merges none, so names map to themselves. */
public final class OpenSourceMergedSoMapping implements ExternalSoMapping {
    public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();

    private OpenSourceMergedSoMapping() {
    }

    @Override
    public String mapLibName(String name) {
        return name;
    }

    /** No merged library exists, so there is no JNI_OnLoad to call. */
    @Override
    public void invokeJniOnload(String name) {
        return;
    }
}
