/*
 * Writes one service row and one user row through the app's ContentResolver, reads them back
 * through the authority view, then asks TaxiServices for the services near a position and prints
 * what its listener reports. The fetch answers on another thread, so each listener callback counts
 * down one shared latch and the method waits on it. The first callback ends the run, or thirty
 * seconds pass first.
 */
package org.ta.easy;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.AuthorityView;
import org.ta.easy.utils.base.ServicesTable;
import org.ta.easy.utils.base.UserTable;

/**
 * What app code does: writes and reads rows through the provider, then fetches the taxi list from
 * the server that -Dtaxi.api.url names. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues service = new ContentValues();
        service.put(ServicesTable.Columns.ID, 1);
        service.put(ServicesTable.Columns.PROTOCOL, "https");
        service.put(ServicesTable.Columns.IP, "one.taxi.example");
        service.put(ServicesTable.Columns.FORMAT, "json");
        service.put(ServicesTable.Columns.DETAIL, "Taxi 1");
        // The returned URI is ignored, so a refused row, such as a second row with id 1, goes
        // unreported here and the reads below show what the table already held.
        resolver.insert(ServicesTable.CONTENT_URI, service);
        ContentValues user = new ContentValues();
        user.put(UserTable.Columns.ID, 1);
        user.put(UserTable.Columns.FNAME, "Ann");
        user.put(UserTable.Columns.PHONE, "+100200300");
        resolver.insert(UserTable.CONTENT_URI, user);
        // With service 1 and user 1 present, the view is expected to give one row pairing them, as
        // SQLiteContentProviderTest checks.
        try (Cursor c = resolver.query(AuthorityView.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext())
                System.out.println("authority: " + c.getString(c.getColumnIndex(AuthorityView.Columns.DETAIL))
                        + " at " + c.getString(c.getColumnIndex(AuthorityView.Columns.IP))
                        + ", user " + c.getString(c.getColumnIndex(AuthorityView.Columns.FNAME))
                        + " " + c.getString(c.getColumnIndex(AuthorityView.Columns.PHONE)));
        }

        // A count of one suffices: a failed fetch reports onError and then onCacheRead, and only
        // the first is needed to end the wait.
        final CountDownLatch done = new CountDownLatch(1);
        new TaxiServices(new LatLng(55.75, 37.62), new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(List<TaxiService> taxiServices) {
                for (TaxiService s : taxiServices)
                    System.out.println("taxi service " + s.id + ": " + s.detail + " " + s.protocol + "://" + s.ip + " (" + s.format + ")");
                done.countDown();
            }

            @Override
            public void onCacheRead() {
                done.countDown();
            }

            @Override
            public void onError(ServerFails serverFails) {
                System.out.println("taxi services failed: " + serverFails);
                done.countDown();
            }
        });
        // The boolean that await returns is dropped, so a timeout ends the test without failing
        // it.
        done.await(30, TimeUnit.SECONDS);
    }
}
