/*
 * Three-valued policy enum. getEntries returns the constants, built once from values(), in
 * declaration order.
 */
package app.work;

import kotlin.enums.EnumEntriesKt;

import kotlin.enums.EnumEntries;

public enum ExistingPolicy {
    CREATE,
    ALTER,
    NONE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
