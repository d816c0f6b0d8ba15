/*
 * Lets the user pick a day on a calendar and an hour range on two seek bars, then replaces itself
 * with either a full-map screen or a history list for the vehicle whose id arrived in the fragment
 * arguments. Both screens receive id, a yyyyMMdd date, and two-digit start and end hours in a
 * Bundle. The hour bars, two filter switches and a speed seek bar are restored from default shared
 * preferences when the view is built, and written back before opening the map and again when the
 * view is destroyed. The run body fetches a vehicle list from the configured API server, sorts it
 * and binds it to a list on the UI thread, while a nested filterable adapter narrows that same
 * users list by name into filteredData.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;

/**
 * One object serves as the Runnable, the list click listener, the search listener and the listener
 * for all three seek bars, so each callback works on the same fields.
 */
public class FragmentFourthChoiceDate extends Fragment implements
        Runnable, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SeekBar.OnSeekBarChangeListener {
    public static final String i植物 = "植物";
    public static final String i蛾 = "蛾";
    public static final String i蝴蝶 = "蝴蝶";
    public static final String i青蛙 = "青蛙";

    private RelativeLayout rootView;
    private ProgressDialog progressBar;

    private View menuCancel;

    private int time, timeOrigin;

    private Marker moveMarker;
    private Circle circle;
    private int radius = 1000;
    private String id, type;

    private GoogleMap map;
    private AdView adView;
    private Switch s1, s2;
    private SeekBar seek1, seek2, seek3;
    private TextView t1, t2, t3;
    private MaterialCalendarView datepicker;

    private String apiServer, apiURL,
            username, passwd, sort;
    /**
     * The list built by run(); the name filter reads it as its unfiltered source, so it must be
     * filled before any filtering happens.
     */
    ArrayList<HashMap<String, Object>> users;
    /**
     * Created by the SearchableAdapter constructor and refilled in place by its filter; adapter
     * rows and onItemClick positions both index into it.
     */
    private ArrayList<HashMap<String, Object>> filteredData = null;
    private SearchableAdapter adapter;
    private boolean isLoop;
    private SharedPreferences preferences;
    private ListView listView;

    private String[] show_text = {"歷史軌跡"};
    /**
     * Static, so it is one value shared by every instance and readable from other classes; it is
     * set on query change and item click, and cleared only when a filter keeps every entry.
     */
    public static boolean isPause;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fourth_choice_date, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Callers must set arguments holding an "id" string before this fragment is shown; with no
        // arguments getArguments() returns null and this line throws.
        id = bundle.getString("id");

        setHasOptionsMenu(true); // 有設定Menu

        View viewRoot = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_fourth_choice_date, null);
        seek1 = (SeekBar) viewRoot.findViewById(R.id.fragmentFourthChoiceDateSeek1);
        seek1.setOnSeekBarChangeListener(this);
        seek2 = (SeekBar) viewRoot.findViewById(R.id.fragmentFourthChoiceDateSeek2);
        seek2.setOnSeekBarChangeListener(this);
        seek3 = (SeekBar) viewRoot.findViewById(R.id.fragmentFourthChoiceDateSeek3);
        seek3.setOnSeekBarChangeListener(this);
        t1 = (TextView) viewRoot.findViewById(R.id.fragmentFourthChoiceDateT1);
        t2 = (TextView) viewRoot.findViewById(R.id.fragmentFourthChoiceDateT2);
        t3 = (TextView) viewRoot.findViewById(R.id.fragmentFourthChoiceDateT3);
        s1 = (Switch) viewRoot.findViewById(R.id.fragmentFourthChoiceDateSwitch1);
        // The listener only relabels the switch; its checked state reaches preferences through
        // save元件儲存值.
        s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) s1.setText("開啟過濾");
                else s1.setText("關閉過濾");
            }
        });
        s2 = (Switch) viewRoot.findViewById(R.id.fragmentFourthChoiceDateSwitch2);
        s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) s2.setText("ACC狀態:開啟才顯示");
                else s2.setText("ACC狀態:關閉才顯示");
            }
        });
        datepicker = (MaterialCalendarView) viewRoot.findViewById(R.id.calendarView);
        // Both calls must come after every widget above is looked up, because they set titles,
        // progress, checked state and labels on them.
        setTitleStatus();
        read元件儲存值();
        return viewRoot;
    }

    private void setTitleStatus() {
        getActivity().setTitle("選擇日期");
        // Assumes the host activity has an action bar; the up button enabled here arrives in
        // onOptionsItemSelected as android.R.id.home.
        ActionBar actionbar = getActivity().getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.show();
    }

    /**
     * Every value is stored as a string, so it is parsed back here; the strings written by
     * save元件儲存值 come from getProgress and isChecked, so they parse cleanly.
     */
    private void read元件儲存值() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String from = preferences.getString("from", "0");
        seek1.setProgress(Integer.parseInt(from));
        t1.setText("從" + Integer.parseInt(from) + "點");
        String to = preferences.getString("to", "23");
        seek2.setProgress(Integer.parseInt(to));
        t2.setText("到" + Integer.parseInt(to) + "點");
        String s1 = preferences.getString("s1", "0");
        // Boolean.parseBoolean gives true only for "true" in any case, so the "0" default reads as
        // false.
        this.s1.setChecked(Boolean.parseBoolean(s1));
        // setChecked fires the change listener only when the state actually changes, so the label
        // is set here as well to cover a switch that stays unchanged.
        if (Boolean.parseBoolean(s1)) this.s1.setText("開啟過濾");
        else this.s1.setText("關閉過濾");
        String s2 = preferences.getString("s2", "0");
        this.s2.setChecked(Boolean.parseBoolean(s2));
        if (Boolean.parseBoolean(s2)) this.s2.setText("ACC狀態:開啟才顯示");
        else this.s2.setText("ACC狀態:關閉才顯示");
        String slimit = preferences.getString("slimit", "60");
        seek3.setProgress(Integer.parseInt(slimit));
        t3.setText("車速超過" + Integer.parseInt(slimit) + "公里才顯示");

        // A server key, defaulting to "Server-1", that APIServer maps to a base URL; run() puts
        // request paths after that base.
        apiURL = preferences.getString("api", "Server-1");
        apiServer = APIServer.getAPIServer(apiURL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Opens the full map; if no day is selected, it shows a toast and still returns true
            // so the event counts as handled.
            case R.id.menu_fourth_search: {
                CalendarDay calendarDay = datepicker.getSelectedDate();
                if (calendarDay == null) {
                    Toast.makeText(getActivity(), "請選擇時間", Toast.LENGTH_SHORT).show();
                    return true;
                }
                int y = calendarDay.getYear();
                // CalendarDay months start at zero, so month index 2 becomes 3 and is formatted as
                // "03".
                int m = calendarDay.getMonth() + 1;
                int d = calendarDay.getDay();
                String date = String.valueOf(y);
                DecimalFormat dft = new DecimalFormat("00");
                date += dft.format(m);
                // DecimalFormat("00") pads to two digits, so year y with month 3 and day 5 yields
                // y + "0305".
                date += dft.format(d);

                // 為了傳遞參數
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("date", date);
                // Hours are padded the same way: a bar at 7 gives "07" and one at 23 gives "23".
                bundle.putString("start", dft.format(seek1.getProgress()));
                bundle.putString("end", dft.format(seek2.getProgress()));

                // Per the note above save元件儲存值, values are stored before the replace, because the
                // next screen may read them first.
                save元件儲存值();
                FragmentFourthFullMap fullmap = new FragmentFourthFullMap();
                fullmap.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                // The transaction has no addToBackStack, so the back key does not return to this
                // screen.
                fm.beginTransaction()
                        .replace(R.id.content_frame, fullmap)
                        .commit();
                return true;
            }
            // Opens the history list with the same Bundle as the map branch; it does not save
            // first, so values reach preferences only through onDestroyView.
            case R.id.menu_fourth_search_list: {
                CalendarDay calendarDay = datepicker.getSelectedDate();
                if (calendarDay == null) {
                    Toast.makeText(getActivity(), "請選擇時間", Toast.LENGTH_SHORT).show();
                    return true;
                }
                int y = calendarDay.getYear();
                int m = calendarDay.getMonth() + 1;
                int d = calendarDay.getDay();
                String date = String.valueOf(y);
                DecimalFormat dft = new DecimalFormat("00");
                date += dft.format(m);
                date += dft.format(d);

                // 為了傳遞參數
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("date", date);
                bundle.putString("start", dft.format(seek1.getProgress()));
                bundle.putString("end", dft.format(seek2.getProgress()));

                FourthHistoryList his_list = new FourthHistoryList();
                his_list.setArguments(bundle);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction()
                        .replace(R.id.content_frame, his_list)
                        .commit();
                return true;
            }
            // Up navigation replaces this screen with a FragmentFourthListDetail built without
            // arguments.
            case android.R.id.home: {
                FragmentFourthListDetail detail = new FragmentFourthListDetail();
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction()
                        .replace(R.id.content_frame, detail)
                        .commit();
                return true;
            }
        }
        // Ids not handled above fall through to the framework default.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // preferences was set in read元件儲存值 during onCreateView, so it is non-null here.
        isLoop = false;
        save元件儲存值();
    }

    // 新畫面的 onCreateView 會比這畫面的 onDestroyView 先執行，所以換頁前先存
    private void save元件儲存值() {
        // Each key gets its own editor and a synchronous commit; booleans are stored as "true" or
        // "false", which the reader parses back.
        preferences.edit().putString("from", String.valueOf(seek1.getProgress())).commit();
        preferences.edit().putString("to", String.valueOf(seek2.getProgress())).commit();
        preferences.edit().putString("s1", String.valueOf(s1.isChecked())).commit();
        preferences.edit().putString("s2", String.valueOf(s2.isChecked())).commit();
        preferences.edit().putString("slimit", String.valueOf(seek3.getProgress())).commit();
    }

    @Override
    public void run() {

        try {
            // Both credentials are Uri-encoded, which also escapes any comma inside them, so the
            // literal comma is the only separator in the h parameter.
            String url = apiServer + "/hangdi/getDataAll.ashx?h=" + Uri.encode(username) + "," + Uri.encode(passwd);
            HttpGet request = new HttpGet(url);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity, "UTF-8");
            // The body is read fully into result before the connection manager shuts down, so
            // parsing afterwards needs no open connection.
            httpClient.getConnectionManager().shutdown();

            JSONObject json = new JSONObject(result);
            String state = json.getString("state");
            // Any state other than "ok" leaves users and the list as they were; network and JSON
            // errors are only printed.
            if (state.equals("ok")) {
                JSONArray gpslist = json.getJSONArray("gps");
                // users is replaced by a new list rather than cleared, and the filter and adapters
                // read whichever list is current.
                users = new ArrayList<>();
                for (int i = 0; i < gpslist.length(); i++) {
                    JSONObject data = gpslist.getJSONObject(i);
                    HashMap<String, Object> items = new HashMap<>();
                    items.put("id", data.getString("id"));
                    items.put("name", data.getString("name"));
                    users.add(items);
                }
                // sort must be non-null; the value "車牌" chooses the name sort, and anything else
                // sorts by id.
                if (sort.equals("車牌")) { // name升冪排序
                    Collections.sort(users, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(HashMap<String, Object> o1,
                                           HashMap<String, Object> o2) {
                            final String KEY = "name";
                            // Only the first three characters count, or the whole name if it is
                            // shorter: "123-AB" gives 123, while "AB-1" gives "AB-", which fails
                            // to parse and stays 0, so it sorts before any positive prefix.
                            String s1 = o1.get(KEY).toString().substring(0, Math.min(3, o1.get(KEY).toString().length()));
                            String s2 = o2.get(KEY).toString().substring(0, Math.min(3, o2.get(KEY).toString().length()));
                            int i1 = 0;
                            int i2 = 0;

                            try {
                                i1 = Integer.parseInt(s1);
                            } catch (NumberFormatException e) {
                            }
                            try {
                                i2 = Integer.parseInt(s2);
                            } catch (NumberFormatException e) {
                            }
                            // Three characters parse to a value between -99 and 999, so this
                            // subtraction cannot overflow; Collections.sort is stable, so equal
                            // prefixes keep server order.
                            return i1 - i2;
                        }
                    });
                } else { // id升冪排序
                    Collections.sort(users, new Comparator<HashMap<String, Object>>() {
                        @Override
                        public int compare(HashMap<String, Object> o1,
                                           HashMap<String, Object> o2) {
                            final String KEY = "id";
                            // The first four characters are dropped and the rest is compared as a
                            // number, so "abcd0042" gives 42; an id shorter than four characters
                            // throws StringIndexOutOfBoundsException.
                            String s1 = o1.get(KEY).toString().substring(4);
                            String s2 = o2.get(KEY).toString().substring(4);
                            int i1 = 0;
                            int i2 = 0;

                            try {
                                i1 = Integer.parseInt(s1);
                            } catch (NumberFormatException e) {
                            }
                            try {
                                i2 = Integer.parseInt(s2);
                            } catch (NumberFormatException e) {
                            }
                            return i1 - i2;
                        }
                    });
                }

                // The list view may only be touched on the UI thread; this SimpleAdapter maps each
                // map's name and id to the two text views of list_fourth.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleAdapter adapter = new SimpleAdapter(
                                getActivity(), users, R.layout.list_fourth,
                                new String[]{"name", "id"},
                                new int[]{R.id.list_fourth_name, R.id.list_fourth_id}
                        );
                        listView.setAdapter(adapter);
                    }
                });
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Strips the same four-character prefix used by the id sort; position indexes
        // filteredData, so it has to match the rows the list shows.
        String tar = filteredData.get(position).get("id").toString().substring(4);
        Bundle bundle = new Bundle();
        bundle.putString("id", tar);
        isPause = true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling; filtering is driven per
        // keystroke in onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        isPause = true;
        // Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
        // the list refreshes after this call returns.
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // One listener serves all three bars, so the bar is identified by view id and only its
        // label is updated.
        if (seekBar.getId() == R.id.fragmentFourthChoiceDateSeek1) {
            t1.setText("從" + progress + "點");
        } else if (seekBar.getId() == R.id.fragmentFourthChoiceDateSeek2) {
            t2.setText("到" + progress + "點");
        } else if (seekBar.getId() == R.id.fragmentFourthChoiceDateSeek3) {
            t3.setText("車速超過" + progress + "才顯示");
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Reads and writes the outer fragment's filteredData, so the adapter, the filter and
     * onItemClick all share one list.
     */
    public class SearchableAdapter extends BaseAdapter implements
            Filterable {
        private LayoutInflater mInflater;
        private ItemFilter mFilter = new ItemFilter();

        public SearchableAdapter(Context context, ArrayList<HashMap<String, Object>> datas) {
            // ArrayList.clone is shallow: the clone holds the same maps as datas, while later
            // clears and adds affect only the clone.
            filteredData = (ArrayList<HashMap<String, Object>>) datas.clone();
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return filteredData.size();
        }

        public Object getItem(int position) {
            return filteredData.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as its id, so ids change whenever filtering reorders the
            // list.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; the row map must hold name, gps, gpstime,
            // rectime, speed and acc, since a missing key gives null and toString throws.
            convertView = mInflater.inflate(R.layout.list_first, null);

            TextView nameText = (TextView) convertView
                    .findViewById(R.id.list_first_name);
            String name = filteredData.get(position).get("name").toString();
            nameText.setText(name);

            TextView gpsText = (TextView) convertView.findViewById(R.id.list_first_gps);
            gpsText.setText(filteredData.get(position).get("gps").toString());

            TextView gpstimeText = (TextView) convertView.findViewById(R.id.list_first_gpstime);
            gpstimeText.setText(filteredData.get(position).get("gpstime").toString());

            TextView rectimeText = (TextView) convertView.findViewById(R.id.list_first_rectime);
            rectimeText.setText(filteredData.get(position).get("rectime").toString());

            TextView speedText = (TextView) convertView.findViewById(R.id.list_first_speed);
            speedText.setText(filteredData.get(position).get("speed").toString());

            TextView accText = (TextView) convertView.findViewById(R.id.list_first_acc);
            accText.setText(filteredData.get(position).get("acc").toString());
            return convertView;
        }

        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // filteredData is emptied and rebuilt in place from users; the match is an
                // upper-cased substring test, so "ab" matches "xAB1", and empty text matches every
                // entry.
                filteredData.clear();
                String filterString = constraint.toString().toUpperCase();
                for (int i = 0; i < users.size(); i++) {
                    String filterableString = users.get(i).get("name").toString();
                    if (filterableString.toUpperCase().contains(filterString)) {
                        filteredData.add(users.get(i));
                    }
                }
                // Keeping every entry means no narrowing is in effect, so the pause flag set by
                // onQueryTextChange is lifted.
                if (filteredData.size() == users.size())
                    isPause = false;
                FilterResults results = new FilterResults();
                // Only count is set; publishResults ignores results and relies on filteredData
                // having been rebuilt above.
                results.count = users.size();
                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Tells the list to re-read getCount and getView, which now see the rebuilt
                // filteredData.
                notifyDataSetChanged();
            }
        }
    }
}
