/*
 * Defines the services table: its column names, the content URI the provider matches and notifies
 * after inserts, and its create statement. srv_id is declared INTEGER PRIMARY KEY, which SQLite
 * makes an alias of rowid, so a single-row URI such as services/5 selects srv_id 5.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

@SuppressWarnings("all")
public final class ServicesTable extends SQLiteTableProvider {
    public static final String AUTHORITY     = SQLiteContentProvider.AUTHORITY;
    protected static final String TABLE_NAME = "services";
    private static final String TRIGGER      = "prevent_duplicate_keys";
    private static final String TAG          = "ServicesTable";
    public interface Columns {
        public final static String ID        = "srv_id",
                PROTOCOL  = "web",
                IP        = "srv_ip",
                FORMAT    = "srv_f",
                DETAIL    = "srv_info",
                ROWID     = "rowid";
    }
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));
    ServicesTable() { super(TABLE_NAME, true); }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [services] ("
                + "[srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
                + "[web] CHAR (8) NOT NULL,"
                + "[srv_ip] TEXT NOT NULL,"
                + "[srv_f] CHAR(5) NOT NULL,"
                + "[srv_info] CHAR(6) NOT NULL"
                + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only steps 0 to 2 have cases, and they only log. Because the provider passes only the
        // steps above the stored version, any upgrade from version 2 or higher changes nothing
        // here.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
        }
    }

    @Override
    public Uri getBaseUri() { return CONTENT_URI; }
    public static String getTableName() { return TABLE_NAME; }
}
