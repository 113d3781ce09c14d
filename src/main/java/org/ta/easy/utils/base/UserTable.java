/*
 * Defines the user table of profile fields: names, email, a required phone, a code, an avatar blob
 * and a token. srv_id is INTEGER PRIMARY KEY, so SQLite aliases it to rowid and user/3 addresses
 * srv_id 3. Its upgrade steps 20 and 21 rebuild the table with the onCreate layout.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class UserTable extends SQLiteTableProvider {
    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, UserTable.TABLE_NAME));
    protected static final String TABLE_NAME = "user";
    private static final String TRIGGER = "prevent_duplicate_keys";
    private static final String TAG = "UserTable";

    /**
     * Lists seven columns and leaves out srv_id and the ava blob, so rows read with it carry no
     * image bytes.
     */
    public static String[] getProjection() {
        return new String[]{Columns.PHONE, Columns.CODE, Columns.TOKEN, Columns.FNAME, Columns.LNAME, Columns.MNAME, Columns.EMAIL};
    }

    UserTable() { super(TABLE_NAME, true); }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS [user] ("
                + "[srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
                + "[fname] TEXT,"
                + "[lname] TEXT,"
                + "[mname] TEXT,"
                + "[email] TEXT,"
                + "[phone] TEXT NOT NULL,"
                + "[code] CHAR(8),"
                + "[ava] BLOB,"
                + "[token] TEXT"
                + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Steps without a case, such as 3 to 19 and 22 upward, do nothing for this table.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            // Steps 20 and 21 drop and recreate the table with the onCreate layout, discarding all
            // stored rows. The provider runs every step after the stored version, so upgrading
            // from 20 or below clears the table. For example, 19 to 23 drops it twice, while 21 to
            // 23 leaves it as is.
            case 20:
            case 21:
                db.execSQL("DROP TABLE IF EXISTS user;");
                // A plain CREATE works here because the DROP just before it removed the table.
                // Both run inside the provider's upgrade transaction, so a failure rolls back the
                // drop as well.
                db.execSQL("CREATE TABLE [user] ("
                        + "[srv_id] INTEGER NOT NULL PRIMARY KEY UNIQUE,"
                        + "[fname] TEXT,"
                        + "[lname] TEXT,"
                        + "[mname] TEXT,"
                        + "[email] TEXT,"
                        + "[phone] TEXT NOT NULL,"
                        + "[code] CHAR(8),"
                        + "[ava] BLOB,"
                        + "[token] TEXT"
                        + ");");
        }
    }

    @Override
    public Uri getBaseUri() {
        return CONTENT_URI;
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    public interface Columns {
        /**
         * These names must match the create statements. ROWID names SQLite's implicit rowid, the
         * column the provider's single-row selection uses.
         */
        public final static String ID = "srv_id",
                ROWID = "rowid",
                FNAME = "fname",
                LNAME = "lname",
                MNAME = "mname",
                EMAIL = "email",
                PHONE = "phone",
                CODE = "code",
                TOKEN = "token",
                PICTURE = "ava";
    }
}
