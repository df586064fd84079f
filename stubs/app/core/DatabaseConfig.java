// Stand-in for androidx.sqlite's open-helper configuration (internal name): what the framework helper is
// opened with.
package app.core;

import android.content.Context;

public final class DatabaseConfig {
    public final Context context;
    /** Null for an in-memory database. */
    public final String name;
    /** Put a named database under the no-backup directory. */
    public final boolean noBackup;
    public final DatabaseCallback errorHandler;
    /** Allow data loss on recovery. */
    public final boolean enabled;
    public final boolean writeAheadLogging;

    public DatabaseConfig(Context context, String name, boolean noBackup, DatabaseCallback errorHandler,
            boolean enabled, boolean writeAheadLogging) {
        this.context = context;
        this.name = name;
        this.noBackup = noBackup;
        this.errorHandler = errorHandler;
        this.enabled = enabled;
        this.writeAheadLogging = writeAheadLogging;
    }
}
