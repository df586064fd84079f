// Stand-in for androidx.sqlite's SupportSQLiteOpenHelper.Callback (internal name): the schema version and
// the create, upgrade and corruption steps of one database.
package app.core;

import android.database.sqlite.SQLiteDatabase;
import java.io.File;

public abstract class DatabaseCallback {
    public final int version;

    protected DatabaseCallback(int version) {
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** A corrupt database file is deleted, so it is created anew on the next open. */
    public void onCorruption(SQLiteDatabase db) {
        String path = db.getPath();
        if (path != null && !":memory:".equals(path)) {
            new File(path).delete();
        }
    }
}
