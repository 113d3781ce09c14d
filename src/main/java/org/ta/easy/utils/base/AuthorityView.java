/*
 * Defines the authority SQL view, which joins the services and user tables on srv_id, and exposes
 * it on the shared provider authority under CONTENT_URI. onCreate creates the view, and onUpgrade
 * recreates it only when the new version is 11. The constructor passes false to
 * SQLiteTableProvider, where CompanyTable and MessagesTable pass true.
 */
package org.ta.easy.utils.base;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class AuthorityView extends SQLiteTableProvider {

    private static final String TAG = "AuthorityView";
    protected static final String TABLE_NAME = "authority";
    // Defines an authority for the Content Provider

    public static final String AUTHORITY = SQLiteContentProvider.AUTHORITY;
    public static final Uri CONTENT_URI = Uri.parse(String.format("content://%s/%s", AUTHORITY, TABLE_NAME));

    AuthorityView() {
        super(TABLE_NAME, false);
    }


    /**
     * PROTOCOL maps to the view's web column; the other names match the columns the view selects.
     */
    public interface Columns {

        String PROTOCOL = "web";
        /** See {@link CompanyTable.Columns#ID} */
        String ID = "srv_id";
        String IP = "srv_ip";
        String FORMAT = "srv_f";
        String DETAIL = "srv_info";
        String FNAME = "fname";
        String LNAME = "lname";
        String CODE = "code";
        String PHONE = "phone";
        String EMAIL = "email";
        String ROWID = "rowid";
    }

    /**
     * The srv_id column is qualified as a.srv_id because both joined tables have it; the inner
     * join keeps only services that have a matching user row, and IF NOT EXISTS lets a repeated
     * call pass.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQL statement to create authority view

        final String CREATE_TABLE = "CREATE VIEW IF NOT EXISTS "
                + TABLE_NAME  + " AS SELECT a.srv_id, web, srv_ip, srv_f, srv_info, fname, lname, email, phone, code FROM services as a INNER JOIN user as b ON a.srv_id = b.srv_id;";
        // create authority view
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The switch looks only at newVersion; values other than those listed, such as 12, leave
        // the view as it is.
        switch (newVersion) {
            case 0:
            case 1:
                Log.i(TAG, "Database version 1 or less is not updatable.");
                break;
            case 2:
                Log.i(TAG, "Database version 2 or less is not updatable.");
                break;
            case 11:
                // The drop is needed because CREATE VIEW IF NOT EXISTS would otherwise keep the
                // old definition.
                db.execSQL("DROP VIEW IF EXISTS " + TABLE_NAME + ";");

                // SQL statement to create authority view
                final String CREATE_TABLE = "CREATE VIEW IF NOT EXISTS "
                        + TABLE_NAME + " AS SELECT a.srv_id, web, srv_ip, srv_f, srv_info, fname, lname, email, phone, code FROM services as a INNER JOIN user as b ON a.srv_id = b.srv_id;";
                // create authority view
                db.execSQL(CREATE_TABLE);
                break;
        }
    }

    @Override
    public Uri getBaseUri() {
        return AuthorityView.CONTENT_URI;
    }

    public static String getTableName(){
        return TABLE_NAME;
    }
}
