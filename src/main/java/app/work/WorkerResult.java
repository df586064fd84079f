package app.work;

import X6.d4_2;

import kotlin.enums.EnumEntries;

/**
 * Ordinals follow declaration order, so inserting constants shifts every later ordinal.
 */
public enum WorkerResult {
    SUCCESS,
    SUCCESS_STARTING_ONLY,
    FAIL_RETRY,
    FAIL_NORETRY,
    FAIL_UNAUTHORIZED,
    FAIL_CONFLICT,
    FAIL_PAUSE_OPREPO;

    private static final EnumEntries $ENTRIES = d4_2.a(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
