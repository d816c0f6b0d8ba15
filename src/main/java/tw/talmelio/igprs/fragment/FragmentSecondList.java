/*
 * Shows the list of devices for the saved account. onCreateView reads the login, sort order and
 * server from the default shared preferences, then starts a Timer that fires at once and then
 * every second. Each run requests the full device list over HTTP, builds `users` as name/id maps,
 * sorts them and posts a SimpleAdapter to the ListView on the UI thread. After the first reply
 * whose state is "ok", the task and the Timer cancel themselves; other replies and caught errors
 * leave it retrying. Tapping a row opens fragmentFirstMap with that row's id, and
 * SearchableAdapter with the static isPause flag gives a name search that writes into
 * `filteredData`.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;

/**
 *  第二頁：車機列表
 */
public class FragmentSecondList extends Fragment implements AdapterView.OnItemClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener, SearchView.OnQueryTextListener {
    /**
     * Search adapter that onQueryTextChange filters through its ItemFilter.
     */
    private SearchableAdapter adapter;
    /**
     * Rows the SearchableAdapter shows. Its constructor fills this with a copy of the given list,
     * and ItemFilter rebuilds it from users on each filter pass.
     */
    private ArrayList<HashMap<String, Object>> filteredData = null;
    /**
     * Each successful timer reply replaces this with a new list on the Timer thread. The UI
     * thread, the filter and onItemClick read it, and positions in onItemClick index into it.
     */
    ArrayList<HashMap<String, Object>> users;
    private ListView listView;
    private SharedPreferences preferences;
    private String apiURL;
    private String apiServer;
    private String username;
    private String passwd;
    private String sort;
    /**
     * A single Timer for the fragment's life. Once cancelled, after the first good reply or in
     * onDestroy, a Timer accepts no new tasks.
     */
    Timer tm = new Timer();

    /**
     *  創建
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 激活選單
        setHasOptionsMenu(true);
        // 取得版面
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fourth_list_detail, null);
        listView = (ListView) view.findViewById(R.id.fragmentFourthListDetailView);
        // 設置事件
        listView.setOnItemClickListener(this);
        // 設置標題
        set標題狀態();


        // Defaults apply when a key was never saved: "0" for username, password and sort, and
        // "Server-1" for the server choice. APIServer.getAPIServer turns that choice into the base
        // URL put in front of every request.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // 讀取設定
        username = preferences.getString("username", "0");
        passwd = preferences.getString("passwd", "0");
        // Only the exact value "車牌" makes MyTimerTask sort by the leading digits of the name. Any
        // other value, including the default "0", sorts by id.
        sort = preferences.getString("sort", "0");// 排序
        apiURL = preferences.getString("api", "Server-1");
        apiServer = APIServer.getAPIServer(apiURL);

        MyTimerTask mt = new MyTimerTask();
        // A delay of 0 starts the first request at once, on the Timer's own thread. The 1000 ms
        // period repeats it until MyTimerTask cancels after a good reply.
        tm.schedule(mt, 0, 1000);// 每一秒做一次

        // 返回
        return view;
    }

    /**
     *  設置標題狀態
     */
    private void set標題狀態() {
        // 設置標題
        ActionBar actionBar = getActivity().getActionBar();
        // setDisplayOptions replaces every display flag with DISPLAY_SHOW_TITLE alone. The setters
        // after it turn home, logo and home-as-up off and the title on, so only the title text
        // shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("選擇車機");
        actionBar.show();

    }// end public void set標題狀態()

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling so no new request starts after the fragment is destroyed. A request
        // already running still finishes.
        tm.cancel();
    }

    /**
     *  搜尋字句變更事件
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Marks the list as paused while search text changes. ItemFilter clears the flag again
        // when the text filters out nothing.
        isPause = true;
        // An Android Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread.
        adapter.getFilter().filter(newText);
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    /**
     *  搜尋字句送出
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The map info-window and marker-drag callbacks do nothing here.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    /**
     *  List View Item 被 Click 事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes users, and the first four characters of the id are dropped: an id
        // like "XXXX0123" sends "0123". An id shorter than four characters throws
        // StringIndexOutOfBoundsException.
        String id_Str = users.get(position).get("id").toString().substring(4);

        Bundle bundle = new Bundle();
        bundle.putString("id", id_Str);

        Fragment fragment = new fragmentFirstMap();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getFragmentManager();
        // replace swaps whatever is in content_frame for the map fragment. With no addToBackStack,
        // the back key does not return to this list.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     *  Option Item Select 時執行的動作
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home and the pause item are reported as handled without any action. Every other item
        // goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            case R.id.menu_first_pause:
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 搜尋用類別
    public class SearchableAdapter extends BaseAdapter implements Filterable {
        private LayoutInflater mInflater;
        private final ItemFilter mFilter = new ItemFilter();

        public SearchableAdapter(Context mContext,ArrayList<HashMap<String, Object>> data) {
            // clone makes a shallow copy: the list is new, but its maps are shared with data.
            filteredData = (ArrayList<HashMap<String, Object>>) data.clone();
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return  filteredData.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever filtering changes the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView. Each map must hold
            // non-null name, gps, gpstime, rectime, speed and acc values, or toString throws.
            View v = mInflater.inflate(R.layout.list_first, null);

            TextView text = (TextView) v.findViewById(R.id.list_first_name);
            text.setText(filteredData.get(position).get("name").toString());

            text = (TextView) v.findViewById(R.id.list_first_gps);
            text.setText(filteredData.get(position).get("gps").toString());

            text = (TextView) v.findViewById(R.id.list_first_gpstime);
            text.setText(filteredData.get(position).get("gpstime").toString());

            text = (TextView) v.findViewById(R.id.list_first_rectime);
            text.setText(filteredData.get(position).get("rectime").toString());

            text = (TextView) v.findViewById(R.id.list_first_speed);
            text.setText(filteredData.get(position).get("speed").toString());

            text = (TextView) v.findViewById(R.id.list_first_acc);
            text.setText(filteredData.get(position).get("acc").toString());

            return v;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Rebuilt from scratch on each pass: cleared, then filled with the users whose
                // name contains the text, ignoring case. For example, "ab" matches "XAB1", an
                // empty constraint matches every row, and a null constraint throws on toString.
                filteredData.clear();
                String filterString = constraint.toString().toUpperCase();
                for (int i=0; i<users.size(); i++) {
                    if (users.get(i).get("name").toString().toUpperCase().contains(filterString))
                        filteredData.add(users.get(i));
                }

                // 沒有過濾掉任何項目時，解除暫停
                if (filteredData.size() == users.size())
                    isPause = false;

                // The results carry only a count, set to the size of users and not the number of
                // matches. publishResults ignores them because filteredData was already changed in
                // place.
                FilterResults results = new FilterResults();
                results.count = users.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Redraws the rows from the updated filteredData.
                notifyDataSetChanged();
            }

        }
    }// end public class SearchableAdapter extends BaseAdapter implements Filterable {

    /**
     * Static, so every instance shares it and other classes can reach it. In this file
     * onQueryTextChange sets it and ItemFilter clears it.
     */
    public static boolean isPause = false;

    /**
     *  監聽 Timer Task
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            try {
                // The credentials go in the query as h=username,passwd. Each value is Uri-encoded,
                // so a comma inside a value is escaped and is not confused with the separator.
                HttpGet httpRequest = new HttpGet(
                        apiServer + "/hangdi/getDataAll.ashx?h=" + Uri.encode(username) + "," + Uri.encode(passwd));

                // A new client is made for each run. Shutting down its connection manager after
                // the body is read releases its connections.
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(httpRequest);
                String strResult = EntityUtils.toString(response
                        .getEntity(), "UTF-8");
                client.getConnectionManager().shutdown();

                JSONObject json = new JSONObject(strResult);
                // getString throws JSONException if "state" is missing. Any state other than "ok"
                // is logged, and the task runs again one second later.
                if (json.getString("state").equals("ok")) {
                    JSONArray jArray = json.getJSONArray("gps");

                    // Each reply builds a new list with only name and id for each device, and does
                    // not change the old list.
                    users = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> item;
                    JSONObject obj = null;

                    for (int i = 0; i < jArray.length(); i++) {
                        obj = jArray.getJSONObject(i);
                        item = new HashMap<String, Object>();

                        item.put("name", obj.getString("name"));
                        item.put("id", obj.getString("id"));
                        users.add(item);
                    }

                    if (sort.equals("車牌")) {
                    // 將 用戶名 排好順序
                        Collections.sort(users, new Comparator<HashMap<String, Object>>() {
                            @Override
                            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                String strA = lhs.get("name").toString();
                                String strB = rhs.get("name").toString();

                                // Compares the first three characters of each name as an integer:
                                // "123-AB" gives 123, "12" gives 12, and a non-numeric start such
                                // as "AB1" counts as 0, so those names sort ahead of numbered
                                // ones. Collections.sort is stable, so equal keys keep the
                                // server's order.
                                strA = strA.substring(0, Math.min(3, strA.length()));
                                strB = strB.substring(0, Math.min(3, strB.length()));

                                int intA = 0;
                                int intB = 0;

                                try {
                                    intA = Integer.parseInt(strA);
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    intB = Integer.parseInt(strB);
                                } catch (NumberFormatException e) {
                                }

                                // 由小到大排序
                                return intA - intB;
                            }
                        });
                    } else {
                        // 依 ID 排好順序
                        Collections.sort(users, new Comparator<HashMap<String, Object>>() {
                            @Override
                            public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                                String strA = lhs.get("id").toString();
                                String strB = rhs.get("id").toString();

                                // Drops the first four characters of each id and compares the rest
                                // as an integer, smallest first. A rest that does not parse counts
                                // as 0, and an id shorter than four characters throws.
                                strA = strA.substring(4);
                                strB = strB.substring(4);

                                int intA = 0;
                                int intB = 0;

                                try {
                                    intA = Integer.parseInt(strA);
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    intB = Integer.parseInt(strB);
                                } catch (NumberFormatException e) {
                                }

                                // 由小到大排序
                                return intA - intB;
                            }
                        });
                    }


                    // ListView changes must run on the UI thread. If the fragment is detached,
                    // getActivity() returns null here and the outer NullPointerException catch
                    // ends this run.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // UI thread
                            try {
                                // Binds each map's name and id to the two text views of
                                // list_fourth. This replaces the ListView's adapter on every good
                                // reply and does not use the SearchableAdapter.
                                SimpleAdapter adapter = new SimpleAdapter(
                                        getActivity(),
                                        users,
                                        R.layout.list_fourth,
                                        new String[]{"name", "id"},
                                        new int[]{R.id.list_fourth_name, R.id.list_fourth_id});

                                listView.setAdapter(adapter);
                            } catch (NullPointerException e) {
                            }
                        }
                    });

                    // Polling stops after the first good reply: cancel() removes this task, and
                    // tm.cancel() ends the Timer thread once this run returns.
                    cancel();// 關閉監聽
                    tm.cancel();
                } else {
                    Log.e("畫面二", "要求資料失敗");
                }
            } catch (ClientProtocolException e) {
                // Network and parse failures are only printed. The schedule continues, so the
                // request is tried again one second later.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            }

        }// end public void run()
    }// end class MyTimerTask extends TimerTask {
}
