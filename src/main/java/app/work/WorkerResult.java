/*
 * Seven outcomes of a worker run, one success kind and the rest failure kinds. getEntries gives
 * the constants, built once from values(), in declaration order.
 */
package app.work;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum WorkerResult {
    SUCCESS,
    SUCCESS_STARTING_ONLY,
    FAIL_RETRY,
    FAIL_NORETRY,
    FAIL_UNAUTHORIZED,
    FAIL_CONFLICT,
    FAIL_PAUSE_OPREPO;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
