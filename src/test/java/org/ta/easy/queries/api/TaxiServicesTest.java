/*
 * Checks which listener callbacks TaxiServices makes for each kind of reply from the API, which a
 * MockWebServer plays after taxi.api.url is pointed at it before every test. Callbacks arrive on
 * OkHttp's thread and go onto a blocking queue, and next() takes them one at a time in order, so a
 * test can assert both an event and what follows it. A bad entry or a broken body gives
 * SERVER_ERROR, and an empty reply gives HTTP_TIMEOUT. An error status or no connection gives
 * HTTP_OTHER, followed by a cache read.
 */
package org.ta.easy.queries.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;

@RunWith(RobolectricTestRunner.class)
public class TaxiServicesTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Holds the list from onSuccess, the string cache from onCacheRead, or the ServerFails from
     * onError.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final TaxiServices.OnTaxiServiceTaskListener listener = new TaxiServices.OnTaxiServiceTaskListener() {
        @Override
        public void onSuccess(List<TaxiService> taxiServices) { events.add(taxiServices); }

        @Override
        public void onCacheRead() { events.add("cache"); }

        @Override
        public void onError(ServerFails serverFails) { events.add(serverFails); }
    };

    @Before
    public void pointAtServer() {
        System.setProperty("taxi.api.url", server.url("/").toString());
    }

    @After
    public void clearSetting() {
        // Cleared so that code run after this class does not reach for the shut-down mock server.
        System.clearProperty("taxi.api.url");
    }

    private Object next() throws InterruptedException {
        // Ten seconds bounds the wait; a missing callback fails the test here instead of hanging
        // it.
        Object event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    @Test
    public void deliversTheServiceListNearAPosition() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"taxi_list\": [{\"srv_id\": 3, \"web\": \"https\","
                + " \"srv_ip\": \"three.example\", \"srv_f\": \"json\", \"srv_info\": \"Taxi 3\"}]}"));
        new TaxiServices(new LatLng(55.5, 37.25), listener);
        List<?> list = (List<?>) next();
        TaxiService service = (TaxiService) list.get(0);
        assertEquals(1, list.size());
        assertEquals(3, service.id);
        assertEquals("three.example", service.ip);
        assertEquals("Taxi 3", service.detail);
        String path = server.takeRequest().getPath();
        // The position reaches the server as lat and lng; startsWith leaves room for any query
        // values after them.
        assertTrue(path, path.startsWith("/taxi_list/taxi_list_jeltie_vodu_515.php?get_taxi_list=1&json_view=1&lat=55.5&lng=37.25"));
    }

    @Test
    public void malformedListGivesServerError() throws Exception {
        // An entry with only srv_id makes the TaxiService constructor throw JSONException on the
        // protocol value; a null position still sends the request.
        server.enqueue(new MockResponse().setBody("{\"taxi_list\": [{\"srv_id\": 3}]}"));
        new TaxiServices(null, listener);
        assertEquals(ServerFails.SERVER_ERROR, next());
    }

    @Test
    public void replyWithoutBodyGivesTimeout() throws Exception {
        // A 204 carries no body, which OkAsyncQuery hands on as null text.
        server.enqueue(new MockResponse().setResponseCode(204));
        new TaxiServices(null, listener);
        assertEquals(ServerFails.HTTP_TIMEOUT, next());
    }

    @Test
    public void failedRequestGivesErrorThenCacheRead() throws Exception {
        // A 500 is not successful, so OkAsyncQuery calls onError with code 500.
        server.enqueue(new MockResponse().setResponseCode(500));
        new TaxiServices(null, listener);
        assertEquals(ServerFails.HTTP_OTHER, next());
        assertEquals("cache", next());

        // A 2xx reply whose body breaks off counts as a server error.
        server.enqueue(new MockResponse().setBody("{\"taxi_list\": []}    ")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        new TaxiServices(null, listener);
        assertEquals(ServerFails.SERVER_ERROR, next());
        assertEquals("cache", next());

        // No reply at all.
        server.shutdown();
        // With the server shut down no connection is made, so onError gets the code -1.
        new TaxiServices(null, listener);
        assertEquals(ServerFails.HTTP_OTHER, next());
        assertEquals("cache", next());
    }
}
