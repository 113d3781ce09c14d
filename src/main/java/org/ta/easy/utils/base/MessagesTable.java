/*
 * Stores messages in the messages table, keyed by the pair of message text and time, and publishes
 * them under CONTENT_URI on the shared authority. onCreate builds the current schema directly,
 * while onUpgrade drops and recreates the table, so an upgrade discards stored messages. Which
 * schema an upgrade leaves depends on the case where newVersion enters the switch and the first
 * break below it; for example, 15 runs the 15, 16/21 and 22/23 blocks and ends with the composite
 * key. getProjection gives the column order used when querying.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Manages the messages table: creates it and updates it between database versions.
 */
public class MessagesTable extends SQLiteTableProvider {

    private static final String TAG = "MessageTable";
    private static final String TRIGGER = "prevent_duplicate_keys";
    protected static final String TABLE_NAME = "messages";
    // Defines an authority for the Content Provider

    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    MessagesTable() {
        super(TABLE_NAME, true);
    }


    public interface Columns {

        /** Service ID */
        String ID = "srv_id";
        /**
         * Used only by the version 5 schema, which the cases it falls into drop again.
         */
        @Deprecated
        String SERVICE = "taxi";

        String TITLE = "title";
        String MESSAGE = "message";
        String TIME = "time";
        String TYPE = "type";
        String IMG_LNK = "ilink";
        String ORDER_ID = "ord";

        /**
         * With a composite primary key, rowid stays a separate hidden column and is not an alias
         * of srv_id.
         */
        String ROWID = "rowid";
    }

    /**
     * The order is srv_id, title, message, time, type, ord, ilink, which puts ord before ilink
     * unlike the table layout; position-based cursor reads follow this array.
     */
    public static String[] getProjection(){
        return new String[]{Columns.ID, Columns.TITLE, Columns.MESSAGE, Columns.TIME, Columns.TYPE, Columns.ORDER_ID, Columns.IMG_LNK};
    }
    /**
     * The key on message and time makes a second row with the same text and timestamp collide, so
     * such an insert fails instead of adding a copy; BINARY collation compares byte for byte, and
     * srv_id and ord fall back to 0 when omitted.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL statement to create messages table

        final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ["
                + TABLE_NAME + "] ("
                + "["+Columns.ID+"]  INTEGER NOT NULL DEFAULT (0),"
                + "["+Columns.TITLE+"] TEXT,"
                + "["+Columns.MESSAGE+"] TEXT,"
                + "["+Columns.TIME+"] INTEGER NOT NULL,"
                + "["+Columns.TYPE+"] INTEGER(1), " +
                "["+Columns.IMG_LNK+"] TEXT,"
                + "["+Columns.ORDER_ID+"] INTEGER NOT NULL DEFAULT (0), PRIMARY KEY (["+Columns.MESSAGE+"] COLLATE BINARY , ["+Columns.TIME+"] COLLATE BINARY));";

        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through so each version also applies the later schema steps
        switch (newVersion) {
            // Only versions 0 and 1 log without touching the table; versions missing from the
            // switch, such as 3 or 24, do nothing at all.
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                // This table does not survive: with no break, the case 4 block below drops it and
                // leaves its own schema with ilink at that block's break.
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL);");
            // Reached directly or from case 2; here srv_id is an autoincrement primary key, so
            // each message gets its own id.
            case 4:
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.IMG_LNK+"] TEXT,"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL);");
                break;
            // Entering at 5 runs every block down to the break after 22/23, so the taxi column
            // added here is gone by the end.
            case 5:
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"]  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.IMG_LNK+"] TEXT,"
                        + "["+Columns.SERVICE+"] INTEGER NOT NULL,"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL);");
            // Here srv_id is a unique primary key, so two messages from the same service could not
            // both be stored.
            case 11:
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"]  INTEGER PRIMARY KEY NOT NULL UNIQUE,"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.IMG_LNK+"] TEXT,"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL);");
            // This step drops the key on srv_id altogether, and the next blocks then drop and
            // recreate the table again.
            case 15:
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"]  INTEGER NOT NULL,"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.IMG_LNK+"] TEXT,"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL);");
            // Versions 16 and 21 share this block and still fall into 22/23, so the table is
            // recreated twice in one upgrade.
            case 16:
            case 21:
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"] INTEGER NOT NULL,"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.IMG_LNK+"] TEXT,"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL, PRIMARY KEY (["+Columns.MESSAGE+"] COLLATE BINARY , ["+Columns.TIME+"] COLLATE BINARY));");
            // This final schema is identical to the one onCreate builds, so fresh and upgraded
            // databases end with the same table whenever the upgrade runs through here.
            case 22:
            case 23:
                db.execSQL("DROP TABLE IF EXISTS "
                        + TABLE_NAME + ";");
                db.execSQL("CREATE TABLE ["
                        + TABLE_NAME + "] ("
                        + "["+Columns.ID+"] INTEGER NOT NULL DEFAULT (0),"
                        + "["+Columns.TITLE+"] TEXT,"
                        + "["+Columns.MESSAGE+"] TEXT,"
                        + "["+Columns.TIME+"] INTEGER NOT NULL,"
                        + "["+Columns.TYPE+"] INTEGER(1),"
                        + "["+Columns.IMG_LNK+"] TEXT,"
                        + "["+Columns.ORDER_ID+"] INTEGER NOT NULL DEFAULT (0), PRIMARY KEY (["+Columns.MESSAGE+"] COLLATE BINARY , ["+Columns.TIME+"] COLLATE BINARY));");
                // The switch reads only newVersion, so oldVersion never changes which blocks run.
                break;
        }
    }

    @Override
    public Uri getBaseUri() {
        return MessagesTable.CONTENT_URI;
    }

    public static String getTableName(){
        return TABLE_NAME;
    }
}
