/*
 * Wraps two remote lookups as Volley requests on the shared MySingleton queue and reports back
 * through OnRestRequestDoneListener. One fetches a device's location history from a given API host
 * and maps the JSON onto HistoryLocationResponsePOJO with a lazily built Gson. The other asks the
 * Google Geocoding service for the street address of a coordinate. Both methods return at once;
 * results arrive later in the Volley listeners, and network failures become fixed error messages
 * instead of exceptions.
 */
package tw.talmelio.igprs;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.pojo.HistoryLocationResponsePOJO;

public class RESTful {
    static Gson gson;
    String[][] grid = {{"", "", ""}, {"", "", ""}, {"", "", ""}};

    /**
     * Built on first use and then reused. Excluding FINAL as well as TRANSIENT and STATIC means
     * final fields are neither filled from nor written to JSON, and serializeNulls keeps null
     * fields in any output.
     */
    private static Gson getGson() {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
            gsonBuilder.serializeNulls();
            gson = gsonBuilder.create();
        }

        return gson;
    }

    public static void mm歷史軌跡(
            String BeginTime, String EndTime,
            String DeviceID,
            String Username, String Passwd,
            String Mode,
            String API,
            final OnRestRequestDoneListener<HistoryLocationResponsePOJO> callback) throws IOException {

        // The parameter h carries six comma-separated values in this order. Only Username and
        // Passwd are URI-encoded; the other values are inserted as given.
        String URL = API + "/hangdi/getRangeData.ashx?h=" + BeginTime + "," + EndTime + "," + DeviceID + "," + Uri.encode(Username) + "," + Uri.encode(Passwd) + "," + Mode;

        // A POST with an empty JSON body: every parameter travels in the URL.
        CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.POST, URL, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Type collectionType = new TypeToken<HistoryLocationResponsePOJO>() {
                }.getType();
                HistoryLocationResponsePOJO listPojoTemp = getGson().fromJson(response.toString(), collectionType);
                callback.onDone(listPojoTemp);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any VolleyError, whether an HTTP error status or a timeout, collapses to the
                // same message, so callers cannot tell the causes apart.
                callback.onError("失敗");
            }
        });

        MySingleton.getInstance().addToRequestQueue(customJsonRequest);
    }

    public static void mm查詢地址(double lat, double lon,
                                    final OnRestRequestDoneListener<String> callback) {

        // Locale.TAIWAN keeps '.' as the decimal separator, and %f writes six decimals, e.g.
        // 25.033 becomes "25.033000".
        String URL_Address = String.format(Locale.TAIWAN, "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&latlng=%1$f,%2$f&sensor=true&language=zh-TW", lat, lon);

        CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.GET, URL_Address, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A status other than "OK" goes to onError. An "OK" reply with an empty
                    // results array throws JSONException at getJSONObject(0) and also ends in
                    // onError.
                    if (response.getString("status").equals("OK")) {
                        JSONArray results = response.getJSONArray("results");
                        // Only the first result's formatted_address is passed on.
                        JSONObject m_address = results.getJSONObject(0);
                        String m_formatted_address = m_address.getString("formatted_address");
                        Log.i("IGPS", "查到地址 :" + m_formatted_address);
                        callback.onDone(m_formatted_address);
                    } else {
                        callback.onError("查無地址!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("查無地址!");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError("查無地址!");
            }
        });

        MySingleton.getInstance().addToRequestQueue(customJsonRequest);
    }

    /**
     * Callback pair for these requests: onDone receives the parsed result, onError a readable
     * message.
     */
    public interface OnRestRequestDoneListener<T1> {
        void onDone(T1 result);

        void onError(String message);
    }

}
