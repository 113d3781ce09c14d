/*
 * Drives each table's URIs through insert, query, update, delete and bulkInsert. It also checks
 * row-id URIs, MIME types, the read-only authority view, the upgrade from a version 21 database
 * and the refusal of unknown URIs. The helpers build ContentValues from alternating key and value
 * strings and read the first column of a cursor, so each string check compares a projection's
 * first column. Each test starts from empty tables, as the first test shows, which lets several
 * tests reuse ids such as user 1.
 */
package org.ta.easy.utils.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the provider that the manifest declares, through the app's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteContentProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Even indexes are keys and odd ones their values, so the arguments come in pairs; every value
     * is a string, left to SQLite to convert by the column's type.
     */
    private static ContentValues values(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) values.put(keysAndValues[i], keysAndValues[i + 1]);
        return values;
    }

    private static ContentValues user(int id, String phone) {
        // Fills id, phone and first name; the phone is what most checks read back, as the first
        // column of UserTable's projection.
        return values(UserTable.Columns.ID, String.valueOf(id), UserTable.Columns.PHONE, phone, UserTable.Columns.FNAME, "F" + id);
    }

    private static ContentValues service(int id) {
        return values(ServicesTable.Columns.ID, String.valueOf(id), ServicesTable.Columns.PROTOCOL, "https",
                ServicesTable.Columns.IP, "taxi" + id, ServicesTable.Columns.FORMAT, "json", ServicesTable.Columns.DETAIL, "T" + id);
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private List<String> strings(Cursor c) {
        List<String> out = new ArrayList<>();
        // The cursor is closed here, so a caller hands over the cursor it passes in.
        try (c) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    @Test
    public void firstStartCreatesEveryTableAndTheView() {
        // The view is listed too: it must exist and read empty on a fresh start.
        for (Uri uri : new Uri[]{ServicesTable.CONTENT_URI, UserTable.CONTENT_URI, MessagesTable.CONTENT_URI,
                SettingsTable.CONTENT_URI, CompanyTable.CONTENT_URI, AuthorityView.CONTENT_URI})
            assertEquals(uri.toString(), 0, count(uri));
    }

    @Test
    public void savesReadsUpdatesAndDeletesRowsAndTellsObservers() {
        resolver.insert(ServicesTable.CONTENT_URI, service(1));
        resolver.insert(MessagesTable.CONTENT_URI, values(MessagesTable.Columns.MESSAGE, "hi", MessagesTable.Columns.TIME, "10"));
        resolver.insert(SettingsTable.CONTENT_URI, values(SettingsTable.Columns.TYPE, "lang", SettingsTable.Columns.JSON, "en"));
        resolver.insert(CompanyTable.CONTENT_URI, values(CompanyTable.Columns.ID, "1", CompanyTable.Columns.JSON, "{}"));
        assertEquals(1, count(ServicesTable.CONTENT_URI));
        // The insert set only message and time, so the 0 read back is a default of the
        // projection's first column.
        assertEquals(List.of("0"), strings(resolver.query(MessagesTable.CONTENT_URI, MessagesTable.getProjection(), null, null, null)));
        assertEquals(List.of("en"), strings(resolver.query(SettingsTable.CONTENT_URI, SettingsTable.getProjection(), null, null, null)));
        assertEquals(List.of("1"), strings(resolver.query(CompanyTable.CONTENT_URI, CompanyTable.getProjection(), null, null, null)));

        final List<Uri> changes = new ArrayList<>();
        resolver.registerContentObserver(UserTable.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) { changes.add(uri); }
        });
        resolver.insert(UserTable.CONTENT_URI, user(1, "111"));
        resolver.insert(UserTable.CONTENT_URI, user(2, "222"));
        resolver.insert(UserTable.CONTENT_URI, user(3, "333"));
        // Phones 111, 222 and 333; those above 111 are 222 and 333, sorted descending to 333 then
        // 222.
        assertEquals(List.of("333", "222"), strings(resolver.query(UserTable.CONTENT_URI, UserTable.getProjection(),
                UserTable.Columns.PHONE + ">?", new String[]{"111"}, UserTable.Columns.PHONE + " DESC")));
        assertEquals(1, resolver.update(UserTable.CONTENT_URI, values(UserTable.Columns.PHONE, "999"),
                UserTable.Columns.ID + "=?", new String[]{"1"}));
        // After the update the phones are 999, 222 and 333, so below 999 deletes users 2 and 3.
        assertEquals(2, resolver.delete(UserTable.CONTENT_URI, UserTable.Columns.PHONE + "<?", new String[]{"999"}));
        assertEquals(List.of("999"), strings(resolver.query(UserTable.CONTENT_URI, UserTable.getProjection(), null, null, null)));
        // A refused row (a duplicate key) gives no URI and tells no observer.
        assertNull(resolver.insert(UserTable.CONTENT_URI, user(1, "1")));
        // Three inserts, one update and one delete make five notices.
        assertEquals(5, changes.size());
    }

    @Test
    public void bulkInsertKeepsEveryRowOrNone() {
        // bulkInsert returns the number of rows kept.
        assertEquals(2, resolver.bulkInsert(UserTable.CONTENT_URI, new ContentValues[]{user(1, "1"), user(2, "2")}));
        // A duplicate key, then a missing NOT NULL value: each call is refused whole.
        assertEquals(0, resolver.bulkInsert(UserTable.CONTENT_URI, new ContentValues[]{user(3, "3"), user(1, "1")}));
        assertEquals(0, resolver.bulkInsert(UserTable.CONTENT_URI, new ContentValues[]{user(4, "4"), values(UserTable.Columns.ID, "5")}));
        // Two rows: user 3 and user 4 were rolled back with the refused rows of their calls.
        assertEquals(2, count(UserTable.CONTENT_URI));
    }

    @Test
    public void rowIdUriReachesItsRow() {
        resolver.insert(UserTable.CONTENT_URI, user(5, "555"));
        resolver.insert(UserTable.CONTENT_URI, user(6, "666"));
        // The appended segment names id 5, matching the user(5, ...) row.
        Uri five = Uri.withAppendedPath(UserTable.CONTENT_URI, "5");
        assertEquals(List.of("555"), strings(resolver.query(five, UserTable.getProjection(), null, null, null)));
        // No selection is given, yet only one of the two rows changes, since the URI limits the
        // update to its id.
        assertEquals(1, resolver.update(five, values(UserTable.Columns.PHONE, "500"), null, null));
        assertEquals(List.of("500"), strings(resolver.query(five, UserTable.getProjection(), null, null, null)));
        assertEquals(1, resolver.delete(five, null, null));
        assertEquals(List.of("666"), strings(resolver.query(UserTable.CONTENT_URI, UserTable.getProjection(), null, null, null)));
    }

    @Test
    public void getTypeGivesEachTablesMimeType() {
        assertEquals(SQLiteContentProvider.SERVICES_MIME_TYPE, resolver.getType(ServicesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.USERS_MIME_TYPE, resolver.getType(UserTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.MESSAGES_MIME_TYPE, resolver.getType(MessagesTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.SETTINGS_MIME_TYPE, resolver.getType(SettingsTable.CONTENT_URI));
        assertEquals(SQLiteContentProvider.COMPANY_MIME_TYPE, resolver.getType(CompanyTable.CONTENT_URI));
    }

    @Test
    public void authorityViewJoinsServicesWithUserAndRefusesWrites() {
        resolver.insert(ServicesTable.CONTENT_URI, service(1));
        resolver.insert(ServicesTable.CONTENT_URI, service(2));
        resolver.insert(UserTable.CONTENT_URI, user(1, "111"));
        // Of the two services only the one with id 1, matching user 1, appears in the single
        // joined row.
        try (Cursor c = resolver.query(AuthorityView.CONTENT_URI, new String[]{AuthorityView.Columns.IP, AuthorityView.Columns.PHONE}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("taxi1", c.getString(0));
            assertEquals("111", c.getString(1));
        }
        Uri view = AuthorityView.CONTENT_URI;
        // Unlike a refused row in a table, which gives null or 0, every write through the view
        // throws.
        assertThrows(SQLiteException.class, () -> resolver.insert(view, service(3)));
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(view, new ContentValues[]{service(3)}));
        assertThrows(SQLiteException.class, () -> resolver.update(view, service(3), null, null));
        assertThrows(SQLiteException.class, () -> resolver.delete(view, null, null));
    }

    @Test
    public void openingVersion21KeepsTheUserAndUpgradesTo23() {
        // Builds the provider's database file by hand: current layouts for every table but
        // messages, which gets its version 21 layout, plus one user row.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("taxiadmin.db"), null);
        new ServicesTable().onCreate(db);
        new UserTable().onCreate(db);
        new AuthorityView().onCreate(db);
        new SettingsTable().onCreate(db);
        new CompanyTable().onCreate(db);
        // The messages layout of version 21: srv_id and ord have no default.
        db.execSQL("CREATE TABLE [messages] ([srv_id] INTEGER NOT NULL, [title] TEXT, [message] TEXT,"
                + " [time] INTEGER NOT NULL, [type] INTEGER(1), [ilink] TEXT, [ord] INTEGER NOT NULL,"
                + " PRIMARY KEY ([message] COLLATE BINARY, [time] COLLATE BINARY));");
        db.insert("user", null, user(7, "777"));
        // With version 21 stored, the provider's first use of the file below is expected to
        // upgrade it while keeping user 7.
        db.setVersion(21);
        // Closed before the resolver calls so that only the provider's connection holds the file.
        db.close();

        assertEquals(List.of("777"), strings(resolver.query(UserTable.CONTENT_URI, UserTable.getProjection(), null, null, null)));
        // Leaves out srv_id and ord, which have no default in the old layout, so this insert
        // succeeds only when the upgrade has changed the messages layout.
        resolver.insert(MessagesTable.CONTENT_URI, values(MessagesTable.Columns.MESSAGE, "hi", MessagesTable.Columns.TIME, "10"));
        assertEquals(1, count(MessagesTable.CONTENT_URI));
    }

    @Test
    public void unknownUriIsRefused() {
        // A path that names no table.
        Uri unknown = Uri.parse("content://" + SQLiteContentProvider.AUTHORITY + "/nothing");
        assertThrows(SQLiteException.class, () -> resolver.query(unknown, null, null, null, null));
        // abc is not a numeric row id, so insert refuses it as well.
        assertThrows(SQLiteException.class, () -> resolver.insert(Uri.withAppendedPath(UserTable.CONTENT_URI, "abc"), user(1, "1")));
        // getType throws IllegalStateException where the other calls throw SQLiteException.
        assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
    }
}
