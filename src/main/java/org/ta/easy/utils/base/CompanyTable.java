/*
 * Holds one row per service in the companies table, keyed by srv_id, with the service's settings
 * stored as text in the setting column. It is published on the shared provider authority under
 * CONTENT_URI, and getProjection fixes the column order that queries read.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Manages the companies table: creates it and updates it between database versions.
 */
public class CompanyTable extends SQLiteTableProvider {

    private static final String TAG = "CompaniesTable";
    private static final String TRIGGER = "prevent_duplicate_keys";
    protected static final String TABLE_NAME = "companies";
    // Defines an authority for the Content Provider

    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    CompanyTable() {
        super(TABLE_NAME, true);
    }


    public interface Columns {

        /** Service ID */
        String ID = "srv_id";
        String JSON = "setting";
        String ROWID = "rowid";
    }

    /**
     * Index 0 is srv_id and index 1 is setting; readers that fetch cursor columns by position
     * depend on this order.
     */
    public static String[] getProjection(){
        return new String[]{Columns.ID, Columns.JSON};
    }
    /**
     * Because srv_id is declared INTEGER PRIMARY KEY, SQLite makes it an alias of rowid, so ROWID
     * and ID name the same value.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL statement to create companies table

        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ["
                + TABLE_NAME + "] ("
                + "["+Columns.ID+"] INTEGER NOT NULL PRIMARY KEY,"
                + "["+Columns.JSON+"] TEXT);";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 13 and 21 create the table only if it is absent, so existing rows survive; any
        // other value, such as 22, changes nothing.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                return;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                return;
            case 13:
            case 21:
                // SQL statement to create companies table
                db.execSQL("CREATE TABLE IF NOT EXISTS ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"] INTEGER NOT NULL PRIMARY KEY,"
                        + "["+Columns.JSON+"] TEXT);");
                return;

        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    public static String getTableName(){
        return TABLE_NAME;
    }
}
