/*
 * Downloads the vehicle list for the saved account and shows each vehicle's name and id.
 * onCreateView reads the preferences, resolves the server base URL through APIServer and starts
 * run() on a new thread. run() fills users, sorts it and posts a SimpleAdapter to the UI thread.
 * onItemClick indexes users by position, so it depends on that sorted order, and passes the
 * trimmed id to FragmentFourthChoiceDate. The home button swaps back to FragmentFourthList, and
 * onQueryTextChange forwards search text to the adapter field's filter.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;

public class FragmentFourthListDetail extends Fragment implements Runnable,
		AdapterView.OnItemClickListener,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerDragListener,
		SearchView.OnQueryTextListener {
	/**
	 * apiServer is the base URL that APIServer resolves from the apiURL preference; run() builds
	 * the request from it.
	 */
	private String username, passwd, apiServer, apiURL, type, sort;
	private int time;
	private int timeOrigin;
	private RelativeLayout rootView;
	private AdView adView;
	private ListView listView;
	private ActionBar bar;
	private GoogleMap map;
	private Marker moveMarker;
	private Circle circle;
	private int radius = 1000;
	public static final String i蝴蝶 = "蝴蝶";
	public static final String i蛾 = "蛾";
	public static final String i青蛙 = "青蛙";
	public static final String i植物 = "植物";
	private boolean isLoop;
	private View menuCancel;
	private ProgressDialog progressBar;
	public static boolean isPause = false;
	/**
	 * Written by run() on the background thread, then read by the UI-thread adapter and by
	 * onItemClick.
	 */
	ArrayList<HashMap<String, Object>> users;
	private ArrayList<HashMap<String, Object>> filteredData = null;
	private String[] show_text = new String[] { "歷史軌跡" };
	private SearchableAdapter adapter;

	/* 設定標題顯示 */
	private void set標題狀態() {
		bar = getActivity().getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(this.getResources().getString(R.string.main_btn_history));
		bar.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View inflatedView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_fourth_list_detail, null);

		listView = (ListView) inflatedView
				.findViewById(R.id.fragmentFourthListDetailView);
		listView.setOnItemClickListener(this);

		// set標題狀態, called at the end of this method, resets these action bar options and overrides
		// the title, so its settings are the ones that remain.
		getActivity().setTitle("選擇車輛");
		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		username = settings.getString("username", "0");
		passwd = settings.getString("passwd", "0");
		sort = settings.getString("sort", "0");
		apiURL = settings.getString("api", "Server-1");

		// The server must be resolved before the thread starts, because run() reads apiServer.
		apiServer = APIServer.getAPIServer(apiURL);
		// The request runs off the main thread because Android rejects network calls made on the
		// UI thread.
		new Thread(this).start();

		set標題狀態();

		return inflatedView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_first_pause:
			break;
		case android.R.id.home:
			Fragment fourthList = new FragmentFourthList();
			FragmentManager fragmentManager = getFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content_frame, fourthList).commit();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isLoop = false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The flag is set before filtering starts; the filter clears it again if the query matches
		// every user.
		isPause = true;
		adapter.getFilter().filter(newText);
		// Returning false leaves the SearchView's default handling in place.
		return false;
	}

	@Override
	public void run() {
		try {
			// Each credential is percent-encoded before being joined with a comma, so a comma
			// inside either value is sent as %2C and cannot be mistaken for the separator.
			HttpGet httpRequest = new HttpGet(apiServer
					+ "/hangdi/getDataAll.ashx?h=" + Uri.encode(username) + "," + Uri.encode(passwd));

			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			String strResult = EntityUtils.toString(httpResponse.getEntity(),
					HTTP.UTF_8);
			// Connections are released only after the body has been read into strResult.
			httpclient.getConnectionManager().shutdown();
			JSONObject jobj = new JSONObject(strResult);
			String state = jobj.getString("state");
			// Any other state leaves users and the list unchanged. Missing keys make getString
			// throw a JSONException, which is caught below.
			if (state.equals("ok")) {
				JSONArray car_array = jobj.getJSONArray("gps");
				// A fresh list on each run, so a repeated load does not append duplicates.
				users = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < car_array.length(); i++) {
					JSONObject gps = car_array.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", gps.getString("id"));
					map.put("name", gps.getString("name"));
					users.add(map);
				}

				// The sort preference picks the ordering: the 車牌 value sorts by name prefix, and
				// any other value sorts by id suffix.
				if (sort.equals("車牌")) {
					// sort by the leading three characters of the name as a number
					Collections.sort(users,
							new Comparator<HashMap<String, Object>>() {
								@Override
								public int compare(
										HashMap<String, Object> object1,
										HashMap<String, Object> object2) {
									// Math.min keeps substring in range for names shorter than
									// three characters. For example, "123-AB" parses to 123, while
									// "AB-1" fails to parse and counts as 0, so it sorts first.
									String str1 = object1.get("name")
											.toString().substring(0, Math.min(3, object1.get("name").toString().length()));
									String str2 = object2.get("name")
											.toString().substring(0, Math.min(3, object2.get("name").toString().length()));
									int r1 = 0, r2 = 0;

									try {
										r1 = Integer.parseInt(str1);
									} catch (NumberFormatException ex) {
									}
									try {
										r2 = Integer.parseInt(str2);
									} catch (NumberFormatException ex) {
									}
									// Both values fit in -99..999, so the difference cannot
									// overflow.
									return r1 - r2;
								}
							});
				} else {
					// sort by the numeric part of the id after its first four characters
					Collections.sort(users,
							new Comparator<HashMap<String, Object>>() {
								@Override
								public int compare(
										HashMap<String, Object> object1,
										HashMap<String, Object> object2) {
									// Every id must be at least four characters long or substring
									// throws. For example, "ABCD0012" yields "0012", which parses
									// to 12; an unparsable suffix counts as 0.
									String str1 = object1.get("id").toString()
											.substring(4);
									String str2 = object2.get("id").toString()
											.substring(4);
									int r1 = 0, r2 = 0;

									try {
										r1 = Integer.parseInt(str1);
									} catch (NumberFormatException ex) {
									}
									try {
										r2 = Integer.parseInt(str2);
									} catch (NumberFormatException ex) {
									}
									return r1 - r2;
								}
							});
				}

				// The fragment may have been detached while the request was running.
				if (getActivity() == null) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because the fragment can detach between posting this
						// runnable and running it.
						if (getActivity() == null) {
							return;
						}
						// A local adapter, separate from the adapter field used by
						// onQueryTextChange. It maps the name and id keys to the two TextViews in
						// each row.
						SimpleAdapter adapter = new SimpleAdapter(getActivity(),
								users, R.layout.list_fourth, new String[] {
										"name", "id" }, new int[] {
										R.id.list_fourth_name, R.id.list_fourth_id });
						listView.setAdapter(adapter);
					}
				});
			}
		} catch (ClientProtocolException e) {
			// Failures are only logged, and the list keeps whatever adapter it already had.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the map reference when the fragment is destroyed.
		map = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes users directly, which matches the SimpleAdapter's order. The first four
		// characters are dropped, as in the id sort, and the rest is passed under "id".
		String item_id = users.get(position).get("id").toString().substring(4);
		Bundle bundle = new Bundle();
		bundle.putString("id", item_id);

		Fragment fourthChoiceDate = new FragmentFourthChoiceDate();
		fourthChoiceDate.setArguments(bundle);

		FragmentManager fragmentManager = getFragmentManager();
		// Replaces this screen without a back-stack entry.
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fourthChoiceDate).commit();

	}

	public class SearchableAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		private Filter mFilter = null;

		public SearchableAdapter(Context context,
				ArrayList<HashMap<String, Object>> results) {
			// A shallow clone, so the new list shares the row maps with results.
			filteredData = (ArrayList<HashMap<String, Object>>) results.clone();
			mInflater = LayoutInflater.from(context);
			mFilter = new ItemFilter();
		}

		@Override
		public int getCount() {
			return filteredData.size();
		}

		@Override
		public Object getItem(int position) {
			return filteredData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call; each row map must hold non-null values for all
			// seven keys read below.
			View view = mInflater.inflate(R.layout.list_first, null);
			TextView text = (TextView) view.findViewById(R.id.list_first_name);
			text.setText(filteredData.get(position).get("name").toString());

			text = (TextView) view.findViewById(R.id.list_first_gps);
			text.setText(filteredData.get(position).get("gps").toString());

			text = (TextView) view.findViewById(R.id.list_first_gpstime);
			text.setText(filteredData.get(position).get("gpstime").toString());

			text = (TextView) view.findViewById(R.id.list_first_rectime);
			text.setText(filteredData.get(position).get("rectime").toString());

			text = (TextView) view.findViewById(R.id.list_first_speed);
			text.setText(filteredData.get(position).get("speed").toString());

			text = (TextView) view.findViewById(R.id.list_first_acc);
			text.setText(filteredData.get(position).get("acc").toString());

			text = (TextView) view.findViewById(R.id.list_first_id);
			text.setText(filteredData.get(position).get("id").toString());

			return view;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A case-insensitive substring match on name; an empty query keeps every row.
				String filterString = constraint.toString().toUpperCase();
				FilterResults results = new FilterResults();
				filteredData.clear();
				for (int i = 0; i < users.size(); i++) {
					String FItem = users.get(i).get("name").toString()
							.toUpperCase();
					if (FItem.contains(filterString))
						filteredData.add(users.get(i));
				}

				if (filteredData.size() == users.size())
					isPause = false;

				// count holds the total number of users, not the match count, and publishResults
				// does not read it.
				results.count = users.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				SearchableAdapter.this.notifyDataSetChanged();
			}

		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false lets the SearchView handle the submit itself.
		return false;
	}

	/**
	 * Empty bodies that satisfy the map listener interfaces this class implements.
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
}
