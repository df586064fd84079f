package app.work;

import X6.d4_2;

import kotlin.enums.EnumEntries;

/**
 * Ordinals follow declaration order, so new constants belong at the end.
 */
public enum ExistingPolicy {
    CREATE,
    ALTER,
    NONE;

    private static final EnumEntries $ENTRIES = d4_2.a(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
