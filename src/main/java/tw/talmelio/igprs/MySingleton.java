/*
 * Holds one process-wide Volley RequestQueue, backed by a 10 MB disk cache under the app cache
 * directory and an HttpURLConnection network. init creates it once and getInstance hands it out,
 * returning null until init has run.
 */
package tw.talmelio.igprs;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class MySingleton {
    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;

    private MySingleton(Context context) {
        if (mRequestQueue == null) {
            File fileDir = new File(context.getCacheDir(), "volley");
            Cache cache = new DiskBasedCache(fileDir, 10 * 1024 * 1024); // 10MB cap
            Network network = new BasicNetwork(new HurlStack());
            // The third argument gives five network dispatcher threads; start() launches them
            // together with the cache thread so added requests get processed.
            mRequestQueue = new RequestQueue(cache, network, 5);
            mRequestQueue.start();
        }
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Later calls do nothing, so the first Context's cache directory wins; the Context itself is
     * not stored.
     */
    public static synchronized void init(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
    }

    public static synchronized MySingleton getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

}
