package org.ta.easy.utils.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.sql.SQLException;

/**
 * One table or view that SQLiteContentProvider serves. Each one creates and upgrades its own
 * layout; the reads and writes here act on the table named at construction.
 */
public abstract class SQLiteTableProvider {
    private final String  mName;
    private final boolean mIsTable;

    /**
     * @param isTable false for a view, which the provider only queries.
     */
    SQLiteTableProvider(final String name, final boolean isTable) {
        mName    = name;
        mIsTable = isTable;
    }

    public boolean isTable() { return mIsTable; }

    public abstract Uri getBaseUri();

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public Cursor query(final SQLiteDatabase db, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        return db.query(mName, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * @throws SQLException when SQLite refuses the row, for example a duplicate key.
     */
    public long insert(final SQLiteDatabase db, final ContentValues values) throws SQLException {
        try {
            return db.insertOrThrow(mName, null, values);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    /**
     * Adds every row in one transaction, so a refused row leaves none of them.
     */
    public int bulkInsert(final SQLiteDatabase db, final ContentValues[] values) throws SQLException {
        db.beginTransaction();
        try {
            for (ContentValues row : values) insert(db, row);
            db.setTransactionSuccessful();
            return values.length;
        } finally {
            db.endTransaction();
        }
    }

    public int update(final SQLiteDatabase db, final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        return db.update(mName, values, selection, selectionArgs);
    }

    public int delete(final SQLiteDatabase db, final String selection, final String[] selectionArgs) {
        return db.delete(mName, selection, selectionArgs);
    }
}
