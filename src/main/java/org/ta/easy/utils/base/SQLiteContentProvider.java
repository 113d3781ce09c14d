/*
 * Exposes one SQLite database through a ContentProvider. Each content URI under AUTHORITY is
 * routed to a table object kept in the static SCHEMA map. Every operation resolves the URI to a
 * table name with the matcher, fetches the table object and delegates to it. Write operations
 * first refuse entries whose isTable() is false, and a trailing numeric path segment replaces the
 * caller's selection with a rowid match. The static block must fill SCHEMA and the matcher before
 * any call. onCreate builds the shared helper, which creates or upgrades every registered table
 * inside one transaction when the database is first opened.
 */
package org.ta.easy.utils.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("all")
public class SQLiteContentProvider extends ContentProvider {
    private final static String              TAG                   = "SQLiteContentProvider";
    public static final String               AUTHORITY             = "taxi.jv515.provider";
    /**
     * All five types use the directory form, and getType returns the same one for a bare table
     * path and for a single-row path such as services/7.
     */
    public static final String               SERVICES_MIME_TYPE    = String.format("vnd.android.cursor.dir/vnd.%s.services", AUTHORITY);
    public static final String               USERS_MIME_TYPE       = String.format("vnd.android.cursor.dir/vnd.%s.user", AUTHORITY);
    public static final String               MESSAGES_MIME_TYPE    = String.format("vnd.android.cursor.dir/vnd.%s.msg", AUTHORITY);
    public static final String               SETTINGS_MIME_TYPE    = String.format("vnd.android.cursor.dir/vnd.%s.prefs", AUTHORITY);
    public static final String               COMPANY_MIME_TYPE     = String.format("vnd.android.cursor.dir/vnd.%s.company", AUTHORITY);
    /**
     * These match codes are given to the matcher, and getTableName and getType switch on them. A
     * new table therefore needs a code, both addURI calls and a case in each switch.
     */
    private static final int                 SERVICES              = 101;
    private static final int                 USER                  = 102;
    private static final int                 MESSAGES              = 103;
    private static final int                 SETTINGS              = 104;
    private static final int                 COMPANIES             = 105;
    /**
     * The map is keyed by the same names getTableName returns, so a URI resolves to its table
     * object by name. It is filled only in the static block and afterwards only read.
     */
    private static final Map<String, SQLiteTableProvider> SCHEMA = new ConcurrentHashMap<>();
    private static final UriMatcher          uriMatcher;
    /**
     * This code is for the view path only. getTableName resolves it, but getType has no case for
     * it, so getType on the view URI throws.
     */
    private static final int                 AUTH                  = 100;
    /**
     * Raising this makes the helper call onUpgrade, which runs every step after the stored
     * version up to this one for each table.
     */
    private static final int                 DATABASE_VERSION      = 23;
    private static final String              DATABASE_NAME         = "taxiadmin.db";
    static final         String              GLOB_TABLES_ROWID     = "rowid";
    static final         String              GLOB_TABLES_ID        = "_id";

    private Context              mContext;
    /**
     * The helper is static, so every instance of this provider in the process shares one helper,
     * and each onCreate call replaces it.
     */
    private static SQLiteOpenHelper mHelper;

    /**
     * A URI that matched nothing yields NO_MATCH, which has no case and reaches the throw. Unknown
     * paths therefore fail here, before SCHEMA is consulted.
     */
    private static String getTableName(final Uri uri) {
        int mMatch = uriMatcher.match(uri);
        switch (mMatch) {
            case SERVICES:
                return ServicesTable.getTableName();
            case USER:
                return UserTable.getTableName();
            case MESSAGES:
                return MessagesTable.getTableName();
            case SETTINGS:
                return SettingsTable.getTableName();
            case COMPANIES:
                return CompanyTable.getTableName();
            case AUTH:
                return AuthorityView.getTableName();
        }
        throw new SQLiteException("Unknown URI " + uri + " with match " + mMatch);
    }

    static {
        SCHEMA.put(ServicesTable.getTableName(), new ServicesTable());
        SCHEMA.put(UserTable.getTableName(), new UserTable());
        SCHEMA.put(MessagesTable.getTableName(), new MessagesTable());
        SCHEMA.put(SettingsTable.getTableName(), new SettingsTable());
        SCHEMA.put(CompanyTable.getTableName(), new CompanyTable());
        SCHEMA.put(AuthorityView.getTableName(), new AuthorityView());
        // Each table is registered by its bare path and by "<table>/<rowid>" under the same code;
        // the view only by its bare path. Any other path gets NO_MATCH.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(
                AUTHORITY,
                ServicesTable.getTableName(),   // Table name
                SERVICES
        );
        uriMatcher.addURI(AUTHORITY, ServicesTable.getTableName() + "/#", SERVICES);
        uriMatcher.addURI(
                AUTHORITY,
                UserTable.getTableName(),   // Table name
                USER
        );
        uriMatcher.addURI(AUTHORITY, UserTable.getTableName() + "/#", USER);
        uriMatcher.addURI(
                AUTHORITY,
                MessagesTable.getTableName(),   // Table name
                MESSAGES
        );
        uriMatcher.addURI(AUTHORITY, MessagesTable.getTableName() + "/#", MESSAGES);
        uriMatcher.addURI(
                AUTHORITY,
                SettingsTable.getTableName(),   // Table name
                SETTINGS
        );
        uriMatcher.addURI(AUTHORITY, SettingsTable.getTableName() + "/#", SETTINGS);
        uriMatcher.addURI(
                AUTHORITY,
                CompanyTable.getTableName(),   // Table name
                COMPANIES
        );
        uriMatcher.addURI(AUTHORITY, CompanyTable.getTableName() + "/#", COMPANIES);
        uriMatcher.addURI(AUTHORITY, AuthorityView.getTableName(), AUTH);
    }

    // =============================================================================================
    // Private methods
    // =============================================================================================
    private static boolean hasID(final Uri uri) {
        // Gives true only for exactly two segments whose second is all digits: services/12 gives
        // true, while services and services/abc give false.
        return uri.getPathSegments() == null ? false : uri.getPathSegments().size() == 2 && TextUtils.isDigitsOnly(uri.getPathSegments().get(1));
    }

    @Override
    public String getType(Uri uri) {
        // Unknown paths end at an IllegalStateException here, whereas the data methods throw
        // SQLiteException through getTableName.
        int mMatch = uriMatcher.match(uri);
        switch (mMatch) {
            case SERVICES:
                return SERVICES_MIME_TYPE;
            case USER:
                return USERS_MIME_TYPE;
            case MESSAGES:
                return MESSAGES_MIME_TYPE;
            case SETTINGS:
                return SETTINGS_MIME_TYPE;
            case COMPANIES:
                return COMPANY_MIME_TYPE;
        }
        throw new IllegalStateException("Unknown URI " + uri + " with match " + mMatch);
    }

    @Override
    public boolean onCreate() {
        // The helper constructor does not open the file. SQLiteOpenHelper opens it lazily, so
        // table creation and upgrades run on the first getReadableDatabase or getWritableDatabase
        // call from query or a write. Any failure here is rethrown as SQLiteException carrying
        // only the message.
        try {
            this.mContext = getContext();
            this.mHelper  = new SQLiteOpenHelperImpl(getContext());
        } catch (Exception e) {
            throw new SQLiteException(e.getMessage());
        }
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
                        final String[] selectionArgs, final String sortOrder) {
        final String mTableName = getTableName(uri);
        final SQLiteTableProvider mTable     = SCHEMA.get(mTableName);
        // The static block puts every name getTableName can return into SCHEMA, so this throws
        // only if the two fall out of step.
        if (mTable == null)
            throw new SQLiteException("No such table " + mTableName);
        String mSelection          = selection;
        String[] mSelectionArgs    = selectionArgs;
        // A single-row URI discards the caller's selection and arguments entirely: services/12
        // queries rowid=? with argument 12. There is no isTable check in query, so the view can be
        // read.
        if (hasID(uri)) {
            mSelectionArgs = new String[] { uri.getLastPathSegment() };
            mSelection     = GLOB_TABLES_ROWID.concat("=?");
        }
        final Cursor mCursor = mTable.query(mHelper.getReadableDatabase(), projection, mSelection, mSelectionArgs, sortOrder);
        // Registers the cursor on the request URI so that later change notifications for it reach
        // its observers.
        mCursor.setNotificationUri(mContext.getContentResolver(), uri);
        return mCursor;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        final String mTableName                   = getTableName(uri);
        final SQLiteTableProvider mTable     = SCHEMA.get(mTableName);
        if (mTable == null)
            throw new SQLiteException("No such table " + mTableName);
        if (!mTable.isTable())
            throw new SQLiteException("The action 'bulkInsert' is unacceptable on " + mTableName);
        // The count stays 0 if the table throws before returning, so a java.sql.SQLException is
        // logged and 0 is returned.
        int iStatus = 0;
        try {
            iStatus = mTable.bulkInsert(mHelper.getWritableDatabase(), values);
            // A count of zero or less returns without notifying observers.
            if (iStatus <= 0) return iStatus;
        } catch (SQLException e) {
            Log.e(TAG, "" + e.getMessage());
            return iStatus;
        }
        // Notifies the table's base URI rather than the request URI, so observers of the whole
        // table hear about the batch.
        mContext.getContentResolver().notifyChange(mTable.getBaseUri(), null);
        return iStatus;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final String mTableName                   = getTableName(uri);
        final SQLiteTableProvider mTable     = SCHEMA.get(mTableName);
        if (mTable == null)
            throw new SQLiteException("No such table " + mTableName);
        if (!mTable.isTable())
            throw new SQLiteException("The action 'insert' is unacceptable on " + mTableName);
        try {
            mTable.insert(mHelper.getWritableDatabase(), values);
            // As in bulkInsert, the notification goes to the table's base URI rather than the
            // request URI.
            mContext.getContentResolver().notifyChange(mTable.getBaseUri(), null);
        } catch (SQLException e) {
            // A refused row notifies no one and gives null, as ContentResolver.insert does on failure.
            Log.e(TAG, "" + e.getMessage());
            return null;
        }
        // Returns the URI it was given, not a URI for the new row; the table's insert result is
        // not used.
        return uri;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final String mTableName                  = getTableName(uri);
        final SQLiteTableProvider mTable     = SCHEMA.get(mTableName);
        if (mTable == null)
            throw new SQLiteException("No such table " + mTableName);
        if (!mTable.isTable())
            throw new SQLiteException("The action 'delete' is unacceptable on " + mTableName);
        String mSelection = selection;
        String[] mSelectionArgs = selectionArgs;
        // As in query, a single-row URI replaces the caller's selection with rowid=? and the last
        // path segment.
        if (hasID(uri)) {
            mSelectionArgs = new String[] { uri.getLastPathSegment() };
            mSelection = GLOB_TABLES_ROWID.concat("=?");
        }
        int iStatus = mTable.delete(mHelper.getWritableDatabase(), mSelection, mSelectionArgs);
        // Notifies the request URI, not the base URI, and only when at least one row was removed.
        if (iStatus > 0)
            mContext.getContentResolver().notifyChange(uri, null);
        return iStatus;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final String mTableName               = getTableName(uri);
        final SQLiteTableProvider mTable     = SCHEMA.get(mTableName);
        if (mTable == null)
            throw new SQLiteException("No such table " + mTableName);
        if (!mTable.isTable())
            throw new SQLiteException("The action 'update' is unacceptable on " + mTableName);
        String mSelection = selection;
        String[] mSelectionArgs = selectionArgs;
        if (hasID(uri)) {
            mSelectionArgs = new String[] { uri.getLastPathSegment() };
            mSelection = GLOB_TABLES_ROWID.concat("=?");
        }
        int iStatus = mTable.update(mHelper.getWritableDatabase(), values, mSelection, mSelectionArgs);
        // The request URI is notified only when at least one row changed.
        if (iStatus > 0)
            mContext.getContentResolver().notifyChange(uri, null);
        return iStatus;
    }

    /**
     * Opens DATABASE_NAME at DATABASE_VERSION with the default cursor factory. SQLiteOpenHelper
     * calls onCreate for a new file and onUpgrade when the stored version is lower.
     */
    private static final class SQLiteOpenHelperImpl extends SQLiteOpenHelper {

        SQLiteOpenHelperImpl(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // Wraps all six creations in one transaction, so a failure in any of them rolls back
            // the ones before it and leaves no partial schema.
            db.beginTransaction();
            try {
                doTableCreate(ServicesTable.getTableName(), db);
                doTableCreate(UserTable.getTableName(), db);
                doTableCreate(AuthorityView.getTableName(), db);
                doTableCreate(MessagesTable.getTableName(), db);
                doTableCreate(SettingsTable.getTableName(), db);
                doTableCreate(CompanyTable.getTableName(), db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Log.i(TAG, "onUpgrade: ver:" + oldVersion + " to: " + newVersion);
            // Runs every table's steps in one transaction. If any step throws, endTransaction
            // without success rolls back all of them, and the exception propagates out of the call
            // that opened the database.
            db.beginTransaction();
            try {
                doTableUpgrade(ServicesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(UserTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(AuthorityView.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(MessagesTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(SettingsTable.getTableName(), db, oldVersion, newVersion);
                doTableUpgrade(CompanyTable.getTableName(), db, oldVersion, newVersion);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private void doTableCreate(final String table_name, final SQLiteDatabase db) {
            // Names missing from SCHEMA are skipped without error, so a table listed in onCreate
            // but never registered is simply not created.
            if (!SCHEMA.containsKey(table_name)) return;
            SQLiteTableProvider mTable = SCHEMA.get(table_name);
            if (mTable == null) return;
            mTable.onCreate(db);
        }

        private void doTableUpgrade(final String table_name, final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            if (!SCHEMA.containsKey(table_name)) return;
            SQLiteTableProvider mTable = SCHEMA.get(table_name);
            if (mTable == null) return;
            // Runs each step i after oldVersion up to newVersion inclusive, passing oldVersion
            // unchanged and i as the target, so tables switch on the step. Upgrading 21 to 23
            // calls (21,22) and (21,23); the stored version's own step is not run again.
            for (int i = oldVersion + 1; i <= newVersion; i++) mTable.onUpgrade(db, oldVersion, i);
        }
    }
}
