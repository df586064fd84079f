// Stand-in for androidx.sqlite's FrameworkSQLiteOpenHelper.OpenHelper (internal name): a framework
// SQLiteOpenHelper that hands each step to the callback and keeps the opened database in its holder.
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.emitter.Emitter;

public final class DatabaseOpenHelper extends SQLiteOpenHelper {
    public final Emitter dbRef;
    public final DatabaseCallback callback;
    public final boolean allowDataLossOnRecovery;

    public DatabaseOpenHelper(Context context, String name, Emitter dbRef, DatabaseCallback callback,
            boolean allowDataLossOnRecovery) {
        super(context, name, null, callback.version, callback::onCorruption);
        this.dbRef = dbRef;
        this.callback = callback;
        this.allowDataLossOnRecovery = allowDataLossOnRecovery;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        callback.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        callback.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        dbRef.value = db;
    }
}
