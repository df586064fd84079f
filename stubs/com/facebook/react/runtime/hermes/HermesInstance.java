// Stand-in for React Native's HermesInstance. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.runtime.hermes;

/** The Hermes JS runtime factory. No runtime is created; the hybrid data is only kept. */
public class HermesInstance {
    private final Object hybridData;

    public HermesInstance(Object hybridData) {
        this.hybridData = hybridData;
    }

    /** Stands for fbjni HybridData: a holder of the flag, as no native part exists. */
    public static Object initHybrid(boolean allocInOldGenBeforeTTI) {
        return new HybridData(allocInOldGenBeforeTTI);
    }

    private record HybridData(boolean allocInOldGenBeforeTTI) {
    }
}
