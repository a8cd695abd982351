// Stand-in for Cocos2d-x's local storage: owns the engine's SQLite key/value database.
package org.cocos2dx.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class Cocos2dxLocalStorage {
    // Read by reflection from LocalStorageBackup.
    private static SQLiteDatabase mDatabase;

    /** Opens (creating if needed) database dbName with a key/value table tableName. */
    public static synchronized boolean init(Context context, String dbName, String tableName) {
        if (mDatabase == null) {
            mDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY, value TEXT)");
        }
        return true;
    }
}
