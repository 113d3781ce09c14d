/*
 * Builds a taxi-list request URL from an optional map position, starts it through OkAsyncQuery
 * from the constructor, and turns the JSON reply into TaxiService objects. Results reach the
 * caller only through OnTaxiServiceTaskListener: onSuccess with a non-empty list, onError with a
 * ServerFails value, and onCacheRead after a transport error. onError sets mTimeOut, and once it
 * is set a later onParse reports a timeout instead of parsing.
 */
package org.ta.easy.queries.api;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.OkAsyncQuery;

public class TaxiServices extends OkAsyncQuery {
    private static final String TAG = "TaxiServices";

    private final OnTaxiServiceTaskListener mListener;
    /**
     * Set only by onError and read by onParse; once true, any reply is reported as HTTP_TIMEOUT
     * instead of being parsed.
     */
    private boolean mTimeOut = false;

    public TaxiServices(LatLng position,
                        OnTaxiServiceTaskListener l) {
        super();
        mListener = l;

        // The system property taxi.api.url points the query at another server, such as a stand-in.
        Uri.Builder builder = Uri
                .parse(System.getProperty("taxi.api.url", "https://api.example"))
                .buildUpon()
                .encodedPath(String.format("/taxi_list/%s", "taxi_list_jeltie_vodu_515.php"))
                .appendQueryParameter("get_taxi_list", "1")
                .appendQueryParameter("json_view", "1");
        // With a null position the lat and lng parameters are left out of the URL entirely.
        if (position != null) {
            builder.appendQueryParameter("lat", String.valueOf(position.latitude))
                    .appendQueryParameter("lng", String.valueOf(position.longitude));
        }
        String request = builder.build().toString();
        Log.e(TAG, request);
        // The query starts last, after mListener is assigned, so any callback it triggers already
        // sees the listener.
        getQuery(request);
    }

    @Override
    protected void onParse(ResponseBody responseBody, String text, String contentType, int code) {
        // A null body text takes the same branch as an earlier error and is reported as
        // HTTP_TIMEOUT.
        if (!mTimeOut && text != null) {
            List<TaxiService> list = new ArrayList<>();
            try {
                // A missing or non-array taxi_list key makes getJSONArray throw JSONException,
                // which the catch reports as SERVER_ERROR.
                JSONArray taxiList = new JSONObject(text).getJSONArray("taxi_list");

                if (taxiList == null) {
                    if (mListener != null)
                        mListener.onError(ServerFails.SERVER_ERROR);
                    return;
                }

                for (int i = 0; i < taxiList.length(); i++) {
                    // One entry that is not a JSON object throws and discards the whole list.
                    list.add(new TaxiService(taxiList.getJSONObject(i)));
                }

                // An empty taxi_list array produces no callback at all, neither success nor error.
                if (mListener != null && !list.isEmpty())
                    mListener.onSuccess(list);

            } catch (JSONException e) {

                if (mListener != null)
                    mListener.onError(ServerFails.SERVER_ERROR);

            }

        } else {

            if (mListener != null) {
                mListener.onError(ServerFails.HTTP_TIMEOUT);
            }

        }
    }

    @Override
    public void onError(IOException e, int code) {
        mTimeOut = true;

        if (mListener != null) {
            // Codes 200 to 300 inclusive mean the server answered but the exchange still failed,
            // reported as SERVER_ERROR; a code such as 500 gives HTTP_OTHER instead.
            if (code >= 200 && code <= 300) {
                mListener.onError(ServerFails.SERVER_ERROR);
            } else {
                mListener.onError(ServerFails.HTTP_OTHER);
            }
            // After every transport error, and after the error callback, the listener is told to
            // fall back to cached data.
            mListener.onCacheRead();
        }
    }


    public interface OnTaxiServiceTaskListener {
        void onSuccess(List<TaxiService> taxiServices);

        void onCacheRead();

        void onError(ServerFails serverFails);
    }
}
