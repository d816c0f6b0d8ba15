/*
 * A Volley JSON object request that adds nothing of its own: the constructor passes method, URL,
 * body and both listeners straight to JsonObjectRequest.
 */
package tw.talmelio.igprs;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class CustomJsonRequest extends JsonObjectRequest {

    public CustomJsonRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
