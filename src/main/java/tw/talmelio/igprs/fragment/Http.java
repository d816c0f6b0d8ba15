/*
 * Fetches one device's latest record from the server by id. getGPSDataWithID reads the login and
 * server choice from the default shared preferences on each call, sends a blocking GET and returns
 * the first element of the reply's "gps" array. Every failure reaches the caller as a bare
 * HttpException.
 */
package tw.talmelio.igprs.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;

public class Http {
    /**
     * Each call overwrites these. Because they are static, calls on different threads share them.
     */
    private static String apiURL;
    private static String apiServer;

    public static JSONObject getGPSDataWithID(Activity activity, String id) throws HttpException {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // 讀取設定
            String username = preferences.getString("username", "user");
            String passwd = preferences.getString("passwd", "user");
            apiURL = preferences.getString("api", "Server-1");
            apiServer = APIServer.getAPIServer(apiURL);

            // The id is appended without encoding, after the encoded username and password.
            HttpGet httpRequest = new HttpGet(
                    apiServer + "/hangdi/getDataByID.ashx?h=" + Uri.encode(username) + "," + Uri.encode(passwd) + "," + id);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(httpRequest);
            String strResult = EntityUtils.toString(response
                    .getEntity(), "UTF-8");
            client.getConnectionManager().shutdown();

            JSONObject json = new JSONObject(strResult);
            if (json.getString("state").equals("ok")) {
                JSONArray jArray = json.getJSONArray("gps");

                // Only the first record is returned. An empty array throws JSONException, which
                // becomes an HttpException.
                return jArray.getJSONObject(0);
            } else {
                throw new HttpException();
            }
        } catch (Exception e) {
            // The original cause is dropped. On Android's main thread the network call throws
            // NetworkOnMainThreadException, which also ends here, so callers see the same
            // HttpException for every kind of failure.
            throw new HttpException();
        }
    }
}
