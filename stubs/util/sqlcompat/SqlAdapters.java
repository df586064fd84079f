// Stand-in for Gson's internal java.sql type adapter factories: one for each of Date, Time and
// Timestamp, each recording the type it handles.
package util.sqlcompat;

import util.adapter.SqlTypeAdapter;

public final class SqlAdapters {
    public static final SqlTypeAdapter DATE_ADAPTER = new Adapter(java.sql.Date.class);
    public static final SqlTypeAdapter TIME_ADAPTER = new Adapter(java.sql.Time.class);
    public static final SqlTypeAdapter TIMESTAMP_ADAPTER = new Adapter(java.sql.Timestamp.class);

    private SqlAdapters() {
    }

    public static final class Adapter implements SqlTypeAdapter {
        public final Class<?> type;

        Adapter(Class<?> type) {
            this.type = type;
        }
    }
}
