/*
 * Checks once, at class load, whether java.sql.Date can be loaded, records the answer in
 * sqlDateAvailable, and sets the three adapters from SqlAdapters only then. Otherwise the adapters
 * stay null, so callers must check the flag or the adapter for null before use.
 */
package util.sqlcompat;

import util.adapter.SqlTypeAdapter;

public abstract class SqlDateSupport {
    public static SqlTypeAdapter dateAdapter;
    public static final boolean sqlDateAvailable;
    public static SqlTypeAdapter timeAdapter;
    public static SqlTypeAdapter timestampAdapter;

    static {
        boolean available = false;
        try {
            // Only ClassNotFoundException is treated as absence; any other loading error
            // propagates out of class initialisation.
            Class.forName("java.sql.Date");
            available = true;
        } catch (ClassNotFoundException e) {
            // java.sql types are not present on this platform
        }
        sqlDateAvailable = available;
        if (available) {
            dateAdapter = SqlAdapters.DATE_ADAPTER;
            timeAdapter = SqlAdapters.TIME_ADAPTER;
            timestampAdapter = SqlAdapters.TIMESTAMP_ADAPTER;
        } else {
            dateAdapter = null;
            timeAdapter = null;
            timestampAdapter = null;
        }
    }
}
