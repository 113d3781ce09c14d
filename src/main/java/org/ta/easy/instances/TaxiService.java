package org.ta.easy.instances;

import org.json.JSONException;
import org.json.JSONObject;
import org.ta.easy.utils.base.ServicesTable;

/**
 * One taxi service of the API's taxi_list, holding the values of the services table.
 */
public class TaxiService {
    public final int    id;
    public final String protocol;
    public final String ip;
    public final String format;
    public final String detail;

    /**
     * @throws JSONException when the entry lacks one of the values.
     */
    public TaxiService(JSONObject json) throws JSONException {
        id       = json.getInt(ServicesTable.Columns.ID);
        protocol = json.getString(ServicesTable.Columns.PROTOCOL);
        ip       = json.getString(ServicesTable.Columns.IP);
        format   = json.getString(ServicesTable.Columns.FORMAT);
        detail   = json.getString(ServicesTable.Columns.DETAIL);
    }
}
