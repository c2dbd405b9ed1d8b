package com.pelmerio.bfnotes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmerio.globallib.database.SQLiteUtils;

/**
 * Opens BFNotes.sqlite and builds or upgrades it from SQL asset scripts.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_CREATE_SQL = "db_create.sql";
    private static final String DB_UPGRADE_SQL = "db_upgrade_v%s.sql";
    private static final String DB_FILENAME = "BFNotes.sqlite";
    private static final int DB_VERSION = 3;
    private final Context context;

    public SQLiteHelper(Context context) {
        super(context, DB_FILENAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Every call builds a new helper and opens the database. The caller owns the result and must
     * close it.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        return new SQLiteHelper(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SQLiteUtils.executeSQLFromFile(context, db, DB_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the script of each version after oldVersion in turn; moving from 1 to 3 runs
        // db_upgrade_v2.sql, then db_upgrade_v3.sql. A failing script is logged; its transaction
        // sits inside the helper's, so the whole upgrade and the new version roll back and the
        // next open tries again.
        if (oldVersion < newVersion) {
            try {
                for (int version = oldVersion + 1; version <= newVersion; version++) {
                    SQLiteUtils.executeSQLFromFile(context, db, String.format(DB_UPGRADE_SQL, version));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
