/*
 * Defines the settings table, whose current layout pairs a unique val key with a title text;
 * getProjection asks only for the title column. Its upgrade steps rebuild the table with
 * fall-through between cases, and the layout left after step 11 matches onCreate. The table has no
 * INTEGER PRIMARY KEY, so single-row URIs address SQLite's own rowid.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SettingsTable extends SQLiteTableProvider {
    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;
    /**
     * TABLE_NAME is a compile-time constant, so using it before its declaration still gives
     * settings.
     */
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, SettingsTable.TABLE_NAME));
    protected static final String TABLE_NAME = "settings";
    private static final String TRIGGER      = "prevent_duplicate_keys";
    private static final String TAG          = "SettingsTable";
    public static String[] getProjection(){return new String[]{Columns.JSON};}

    SettingsTable() { super(TABLE_NAME, true); }
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [settings] (" +
                "[val] CHAR (10) NOT NULL UNIQUE," +
                "[title] TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Cases 1 and 9 have no break. Step 1 logs and then runs step 7's CREATE IF NOT EXISTS,
        // which does nothing when the table exists. Step 9 drops and rebuilds the table, then
        // continues into step 11, which drops and rebuilds it again and discards every stored row.
        switch(newVersion){
            case 0:
            case 1:Log.i(TAG, "Database version 1 or less is not updatable.");
            case 7:
                db.execSQL("CREATE TABLE IF NOT EXISTS [settings] (" +
                        "[srv_id]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "[title] TEXT" +
                        ");");
                break;
            case 9:
                db.execSQL("DROP TABLE settings;");
                db.execSQL("CREATE TABLE IF NOT EXISTS [settings] (" +
                        "[srv_id]  INTEGER PRIMARY KEY NOT NULL UNIQUE," +
                        "[val] CHAR (10) NOT NULL ," +
                        "[title] TEXT" +
                        ");");

            case 11:
                db.execSQL("DROP TABLE IF EXISTS settings;");
                db.execSQL("CREATE TABLE IF NOT EXISTS [settings] (" +
                        "[val] CHAR (10) NOT NULL UNIQUE," +
                        "[title] TEXT" +
                        ");");
                break;
        }
    }

    @Override
    public Uri getBaseUri() { return CONTENT_URI; }
    public static String getTableName() { return TABLE_NAME; }
    public interface Columns {
        @Deprecated
        public final static String ID        = "srv_id";
        public final static String ROWID     = "rowid",
                TYPE      = "val",
                JSON      = "title";
    }
}
