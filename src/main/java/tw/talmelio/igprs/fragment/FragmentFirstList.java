/*
 * Shows a paged, periodically refreshed list of GPS vehicle records fetched as JSON over HTTP and
 * lets the user search, pause and change pages. At creation a background thread counts the records
 * to size the paging, then schedules a one-second timer task that counts down and, on reaching
 * zero, downloads every record, rebuilds and sorts the shared `users` list and copies the current
 * page into `showData` for the adapter. Searching pauses the countdown and filters `users` by
 * name, so the timer does not overwrite the filtered view. Page moves reset the countdown to 1, so
 * the next tick fetches and shows the chosen page.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;
import tw.talmelio.igprs.Tools;

/**
 * Fragment that is its own item-click, search-text and action-sheet button listener; its state is
 * shared between the UI thread, the Timer thread, the counting thread and the Filter's worker
 * thread.
 */
public class FragmentFirstList extends Fragment implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener, View.OnClickListener {

	private String sort,username,passwd,apiServer,apiURL;
	public int count = 0;
	/**
	 * Static, so the paused state is shared by every instance of this fragment; it is also saved
	 * to and restored from preferences as the text "true" or "false".
	 */
	public static boolean isPause = false;
	/**
	 * Full record list, cleared and rebuilt on each refresh; every thread that touches it locks on
	 * the list itself.
	 */
	ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
	/**
	 * Slice of `users` for the current page, rebuilt on the UI thread after each fetch.
	 */
	ArrayList<HashMap<String, Object>> showData = new ArrayList<HashMap<String, Object>>();

	/**
	 * List the adapter actually draws: either `showData` after a refresh or the result of the last
	 * name filter.
	 */
	private ArrayList<HashMap<String, Object>> filteredData = null;
	private ListView listView;
	private TextView title;
	/**
	 * Total record count, speed limit in km/h for the over-speed icon, rows per page, current page
	 * (1-based) and page count.
	 */
	private int idSum,speedLimit,pagesinglelimit,pagenow,pagelimit;

	private SharedPreferences preferences;
	private Tools tools;

	private boolean isLoop;
	private ActionBar bar;
	private SearchableAdapter adapter;
	private Handler handler = new Handler();
	// 計時時間-原始
	private int timeOrigin;
	// 計時時間-倒數
	private int time;
	// 計時器
	Timer tm = new Timer();
	// ****多執行序****
	// 定義一個新類別「MyTimerTask」來繼承TimerTask
	private MyTimerTask mTimerTask;

	private Dialog actionSheetDialog;
	private Button b跳頁, b上一頁, b下一頁, b取消;

	/************* 宣告區 END **************/

	@Override
	public void onDestroy() {

		// Stops the countdown loop and timer, then saves the page and pause flag; a
		// NullPointerException is swallowed when fields such as `preferences` were never set.
		super.onDestroy();
		try {
			isLoop = false;
			if (mTimerTask != null) mTimerTask.cancel();
			tm.cancel();
						
			// The saved page is read back in `onCreateView`, so reopening the fragment returns to
			// the same page.
			preferences.edit().putInt("currpage", pagenow).commit();
			preferences.edit().putString("pause", String.valueOf(isPause)).commit();
			
		} catch (NullPointerException ne) {

		}
	}

	/**
	 * Switches the activity's action bar to the custom `actionbar` layout with the title shown,
	 * and the home and logo parts hidden.
	 */
	private void set標題狀態() {
		bar = getActivity().getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setCustomView(R.layout.actionbar);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Builds the bottom action sheet with jump, previous, next and cancel buttons, all routed to
	 * `onClick`.
	 */
	private void setActionSheet() {
		LayoutInflater factory = getActivity().getLayoutInflater();
		View actionSheet = factory.inflate(R.layout.actionsheet_new_cash_account,
				null);
		b跳頁 = (Button) actionSheet.findViewById(R.id.first_actionsheet_0);
		b跳頁.setOnClickListener(this);
		b上一頁 = (Button) actionSheet.findViewById(R.id.first_actionsheet_1);
		b上一頁.setOnClickListener(this);
		b下一頁 = (Button) actionSheet.findViewById(R.id.first_actionsheet_2);
		b下一頁.setOnClickListener(this);
		b取消 = (Button) actionSheet.findViewById(R.id.first_actionsheet_3);
		b取消.setOnClickListener(this);

		actionSheetDialog = new Dialog(getActivity(),
				R.style.transparentFrameWindowStyle);
		actionSheetDialog.setContentView(actionSheet, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = actionSheetDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		// Places the sheet at x 0 and y equal to the screen height with full width, so it sits at
		// the bottom of the screen.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		actionSheetDialog.onWindowAttributesChanged(wl);
		actionSheetDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Opens a dialog whose spinner lists the pages 1 to `pagelimit`; with `pagelimit` 3 it offers
	 * "1", "2", "3".
	 */
	private void init換頁() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.first_choice_paging, null);
		final Spinner spinner = (Spinner) view
				.findViewById(R.id.first_choice_paging_spinner);
		ArrayList<String> al = new ArrayList<String>();
		for (int i = 1; i <= pagelimit; i++) {
			al.add(String.valueOf(i));
		}
		String[] strings = al.toArray(new String[al.size()]);
		spinner.setAdapter(new ArrayAdapter<String>(getActivity()
				.getBaseContext(), android.R.layout.simple_list_item_1, strings));
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Holo_Light_Dialog);
		dialog.setTitle("選擇頁數");
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);

		Button b確定 = (Button) view.findViewById(R.id.first_choice_paging_ok);
		b確定.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting `time` to 1 makes the next timer tick count down to 0 and fetch the
				// chosen page at once.
				pagenow = Integer.parseInt(spinner.getSelectedItem().toString());
				time = 1;
				isPause = false;
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Sets up the views and adapter, reads settings, then starts the count request on a background
	 * thread, because network calls cannot run on the UI thread.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true); // 加此行，使Fragment可以有menu
		// Notify that this fragment has menu items to contribute
		tools = new Tools(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_first_list, null);

		set標題狀態();

		setActionSheet();

		listView = (ListView) view.findViewById(R.id.fragmentFirstListView);
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		// While the list flings or is dragged the adapter's scrolling flag is set; on idle it is
		// cleared and the rows are redrawn.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					adapter.setIsScrolling(true);
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					adapter.setIsScrolling(false);
					adapter.notifyDataSetChanged();
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					adapter.setIsScrolling(true);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		
		// The adapter starts from a copy of the still empty `showData`; later refreshes hand it
		// `showData` itself.
		adapter = new SearchableAdapter(getActivity(), showData);
		listView.setAdapter(adapter);

		title = (TextView) view.findViewById(R.id.fragmentFirstListViewTitle);
		title.setText("    ");

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		username = preferences.getString("username", getResources().getString(R.string.igps_setting_user_name_default,"user"));
		passwd = preferences.getString("passwd", getResources().getString(R.string.igps_setting_user_passwd_default,"user"));
		sort = preferences.getString("sort", "0");
		speedLimit = Integer.parseInt(preferences.getString("speed", "105"));
		// Rows per page comes from a string resource and is parsed as an integer, like the speed
		// limit above.
		pagesinglelimit = Integer.parseInt(getResources().getString(
				R.string.igps_setting_paging, "10"));
		apiURL = preferences.getString("api", "Server-1");
		apiServer = APIServer.getAPIServer(apiURL);
		timeOrigin = Integer.parseInt(preferences.getString("time", "30"));
		// `time` starts at 1 so the first tick after scheduling triggers a fetch instead of
		// waiting the full `timeOrigin` seconds.
		pagenow = preferences.getInt("currpage", 1);
		
		time = 1;
		// ***多執行緒開始****
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Page count is the ceiling of records divided by page size: 23 records with
					// 10 per page gives 2, and the remainder of 3 adds a third page.
					idSum = get總車機數量();
					pagelimit = idSum / pagesinglelimit;
					if (!(idSum % pagesinglelimit == 0)) {
						pagelimit++;
					}
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							title.setText(idSum + "筆" + " 第" + pagenow + "頁");
							// The default "0" parses as false, so a fresh install starts unpaused.
							isPause = Boolean.parseBoolean(preferences.getString("pause", "0"));
							mTimerTask = new MyTimerTask();
							try {
								// Scheduling waits until the count is known so the first page
								// slice uses a valid `pagelimit`; an IllegalStateException from an
								// already cancelled timer is ignored.
								tm.schedule(mTimerTask, 0, 1000); // 立即開始，之後每1秒執行一次MyTimerTask
							} catch (IllegalStateException ie){
								
							}
						}

					});

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException ne){
					
				}
			}

		}).start(); // ***多執行緒結束****

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.firstl, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_first_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);

		super.onCreateOptionsMenu(menu, inflater);
	}

	// 監控menu的狀態
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_first_pause: // 暫停/繼續切換
			// Each press flips the pause flag and swaps the icon to show the action that the next
			// press will take.
			if (isPause == false) {
				item.setIcon(R.drawable.start);
				isPause = true;
			} else if (isPause == true) {
				item.setIcon(R.drawable.pause);
				isPause = false;

			}
			break;

		// Opens the bottom sheet prepared in `setActionSheet`.
		case R.id.menu_first_page:
			actionSheetDialog.show();
			break;

		case android.R.id.home:
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Adapter over `filteredData` that also supplies the name filter used by the search box.
	 */
	public class SearchableAdapter extends BaseAdapter implements Filterable {

		private LayoutInflater mInflater;
		private ItemFilter mFilter = new ItemFilter();
		private boolean IsScrolling;
		String address = "地址查詢中，請稍候";
		
		HashMap<Integer, List<String>> addressHashMap = new HashMap<Integer, List<String>>();
		public List<String> value1 = new ArrayList<String>();
		List<String> latArray = new ArrayList<String>();
		List<String> lngArray = new ArrayList<String>();
		List<String> addressArray = new ArrayList<String>();

		public SearchableAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			// Assigns the outer fragment's `filteredData`, so the adapter and `onItemClick` read
			// the same list.
			filteredData = (ArrayList<HashMap<String, Object>>) data.clone();
			mInflater = LayoutInflater.from(getActivity());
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

		/**
		 * Replaces the displayed list by reference and redraws; the timer's UI runnable passes
		 * `showData` here after each fetch.
		 */
		public void refresh(ArrayList<HashMap<String, Object>> list) {
			filteredData = list;
			notifyDataSetChanged();
		}
		
		/*
		 * 從資料集中，抓出資料顯示在各個listView的item
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row and ignores `convertView`; each value is read from its
			// record map with `toString`, so a record without one of these keys throws.
			convertView = mInflater.inflate(R.layout.list_first, null);			
			// 直接指定位置 的資料 到view (getView)
			((TextView) convertView.findViewById(R.id.list_first_name)).setText(filteredData.get(position)
							.get("name").toString());
			((TextView) convertView.findViewById(R.id.list_first_gps)).setText(filteredData.get(position)
							.get("gps").toString());
			((TextView) convertView.findViewById(R.id.list_first_gpstime)).setText("");
			((TextView) convertView.findViewById(R.id.list_first_rectime)).setText(filteredData.get(position)
							.get("rectime").toString());
			((TextView) convertView.findViewById(R.id.list_first_speed)).setText("車速:"
							+ filteredData.get(position).get("speed").toString());
			((TextView) convertView.findViewById(R.id.list_first_acc)).setText(filteredData.get(position)
							.get("acc").toString());
			((TextView) convertView.findViewById(R.id.list_first_id)).setText(filteredData.get(position)
							.get("id").toString());
			((TextView) convertView.findViewById(R.id.list_first_address)).setText(filteredData.get(position)
							.get("address").toString());
			((TextView) convertView.findViewById(R.id.list_first_v)).setText("電壓:"
							+ filteredData.get(position).get("v").toString()+" ");
			((TextView) convertView.findViewById(R.id.list_first_cp)).setText(filteredData.get(position)
							.get("cp").toString()+" ");
			((TextView) convertView.findViewById(R.id.list_first_temp)).setText(filteredData.get(position)
							.get("t").toString());
			
			// The icon is set in steps, and a later match overrides an earlier one: normal, then
			// stop for ACC off, then over-speed, then the stay icon when `stay` is "1".
			ImageView imageName = (ImageView) convertView.findViewById(R.id.list_first_image);
			String acc = filteredData.get(position).get("acc").toString();
			imageName.setImageResource(R.drawable.normal);
			if (acc.equals("ACC:熄火")) {
				imageName.setImageResource(R.drawable.stop);
			}
			String vv = filteredData.get(position).get("speed").toString();

			// The speed text is built as e.g. "55公里 ", so the number before "公里" is 55, and it is
			// compared with `speedLimit` (105 by default).
			if (Integer.parseInt(vv.substring(0,vv.indexOf("公里"))) > speedLimit ){
				imageName.setImageResource(R.drawable.over);
			}
			
			TextView txtStay = (TextView) convertView.findViewById(R.id.list_first_stay);
			TextView txtStayCp = (TextView) convertView.findViewById(R.id.list_first_stay_cp);
			// Stay code "1" shows the idle-stay icon and label, "2" only the plain stay label.
			if(filteredData.get(position).get("stay").toString().equals("1")) {
				imageName.setImageResource(R.drawable.stay);
				txtStay.setText("怠速停留");}
			if(filteredData.get(position).get("stay").toString().equals("2")) {
				txtStay.setText("停留");}
			TextView txtStaytime = (TextView) convertView.findViewById(R.id.list_first_staytime);
			txtStaytime.setText(filteredData.get(position).get("staytime").toString());
			
			// With neither a stay code nor a stay time, the three stay views are removed from the
			// layout.
			if(filteredData.get(position).get("stay").toString().equals("") && filteredData.get(position).get("staytime").toString().equals("")) {
				txtStay.setVisibility(View.GONE);
				txtStayCp.setVisibility(View.GONE);
				txtStaytime.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		private class ItemFilter extends Filter {

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				// Matching is case-insensitive containment on the name; an empty query matches
				// every record.
				String constant = prefix.toString().toUpperCase();

				// Filtering runs on the Filter's worker thread while the timer may rebuild
				// `users`, hence the lock.
				synchronized (users) {
					for (int i = 0; i < users.size(); i++) {

						String filterName = users.get(i).get("name").toString()
								.toUpperCase();
						if (filterName.contains(constant)) {
							list.add(users.get(i));
						}
					}
					// When every record matches, such as after the search text is cleared, the
					// countdown resumes.
					if (list.size() == users.size()) {
						isPause = false;
					}
				}
				FilterResults results = new FilterResults();
				results.count = users.size();
				results.values = list;
				
				return results;
			}
			
			@Override
			protected void publishResults(CharSequence constraint,FilterResults result) {
				// Runs on the UI thread and swaps the displayed list for the matches drawn from
				// all records, not only the current page.
				filteredData = (ArrayList<HashMap<String, Object>>) result.values;
				notifyDataSetChanged();
			}			
		}

		public void setIsScrolling(boolean isScrolling) {
			if (isScrolling) {
				IsScrolling = true;
			} else if (!isScrolling) {
				IsScrolling = false;
			}
		}
		
	}

	// 點擊項目事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// parent:事件發生的AdapterView本身
		// view: 事件發生的view
		// position:事件發生點在清單中的索引值
		// id: 事件發生點的項目id
		String idString = filteredData.get(position).get("id").toString().substring(4);

		// Opens the map fragment for the tapped record, passing its id from the fifth character
		// onward, and replaces the content frame with it.
		Bundle args = new Bundle();
		args.putString("id", idString); // Value為String型態。

		Fragment fragment = new fragmentFirstMap();
		fragment.setArguments(args);
		// 替換容器所裝的物件
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

	}

	@Override
	public boolean onQueryTextSubmit(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Pausing first stops the timer from replacing the filtered list with a freshly fetched
		// page.
		isPause = true;
		if (adapter == null) {
			return true;
		}

		// Filtering is asynchronous; results arrive through `publishResults`.
		adapter.getFilter().filter(newText);
		return false;

	}

	// 網路-回傳JSON-取得全部車機資料，回傳車機數量
	private int get總車機數量() throws ClientProtocolException, IOException,
			JSONException {
		// Makes a blocking request to the same endpoint the timer polls and returns the length of
		// the `gps` array, or 0 when `state` is not "ok".
		int idSum = 0;
		// Credentials are URI-encoded and sent joined by a comma in the `h` query parameter.
		HttpGet request = new HttpGet(apiServer+"/hangdi/getDataAll.ashx?h="
				+ Uri.encode(username) + "," + Uri.encode(passwd));

		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		final String strResult = EntityUtils
				.toString(response.getEntity(), "UTF-8");
		client.getConnectionManager().shutdown();

		JSONObject jsObject = new JSONObject(strResult);
		String state = jsObject.getString("state");

		if (state.equals("ok")) {
			JSONArray jsonArray = jsObject.getJSONArray("gps");
			idSum = jsonArray.length();
		}
		return idSum;
	}

	/**
	 * Converts one JSON record into a display map of preformatted strings and appends it to
	 * `users`; it makes its own blocking address request, so it must run off the UI thread.
	 */
	private void thread更新(JSONObject jsObject) {
		HashMap<String, Object> hmap;
		String address;
		try {
			hmap = new HashMap<String, Object>();
			hmap.put("id", jsObject.getString("id"));
			hmap.put("name", jsObject.getString("name") + " ");
			hmap.put("gpstime", jsObject.getString("gpstime"));
			// 經緯度轉換地址區域
			double lat = jsObject.getDouble("lat");
			double lng = jsObject.getDouble("lng");
			hmap.put("lat", String.valueOf(lat));
			hmap.put("lng", String.valueOf(lng));

			// One address request per record, so a refresh makes one request per vehicle plus the
			// list request.
			address = getAddress(lat, lng); // thread回調會出現空地址，所以先填上，在判斷以前是否有查過地址，如有就要用舊的地址
			hmap.put("address", address);

			// gps :
			if (Integer.parseInt(jsObject.getString("gps")) == 1) {
				// A `gps` value of 1 labels the position as live; any other number labels it as
				// the last known position.
				hmap.put("gps", "即時位置 ");
			} else {
				hmap.put("gps", "最後位置 ");
			}

			// 節轉公里
			double speed = Integer.parseInt(jsObject.getString("speed")) / 10.0;
			// The raw value is in tenths of knots: "300" gives 30.0 knots, times 1.852 is 55.56,
			// truncated to "55公里 ".
			speed = speed * 1.852;
			// 速度:
			hmap.put("speed", String.valueOf((int) speed) + "公里 ");
			hmap.put("dir", jsObject.getString("dir"));

			// acc :
			String accS = jsObject.getString("acc");
			// Unknown ACC codes other than NO, ON and OFF pass through unchanged.
			if (accS.equals("NO")) {
				accS = "";
			} else if (accS.equals("ON")) {
				accS = "ACC:開啟";
			} else if (accS.equals("OFF")) {
				accS = "ACC:熄火";
			}
			hmap.put("acc", accS);

			// 電壓
			float v = 0;
			// The raw voltage is in tenths of a volt: "125" gives "12.5V"; unparsable text leaves
			// 0 and shows "0.0V".
			String vv = jsObject.getString("v");
			try {
				v = Float.parseFloat(vv);
			} catch (NumberFormatException e) {

			}
			hmap.put("v", v / 10 + "V");

			String rectime = jsObject.getString("rectime");
			hmap.put("rectime", rectime);

			// 電源狀態-副
			String cp = jsObject.getString("cp");
			// Power codes 0, 1 and 2 map to labels; anything else becomes "Unknow".
			if (cp.equals("0")) {
				hmap.put("cp", "GPS供電");
			} else if (cp.equals("1")) {
				hmap.put("cp", "GPS省電");
			} else if (cp.equals("2")) {
				hmap.put("cp", "GPS超省電");
			} else {
				hmap.put("cp", "Unknow");
			}

			// An empty temperature yields an empty field, so the row shows nothing for it.
			String t = jsObject.getString("t");
			if (!t.equals("")) {
				hmap.put("t", " 溫度:" + t + "℃");
			} else {
				hmap.put("t", "");
			}
			
			// Stay codes are kept raw because `getView` compares them with "1" and "2".
			String stay = jsObject.getString("stay");
			if (!stay.equals("")) {
				hmap.put("stay", stay);
			} else {
				hmap.put("stay", "");
			}
			
			String staytime = jsObject.getString("staytime");
			if (!staytime.equals("")) {
				// A non-empty stay time must be an integer, or `parseInt` throws an unchecked
				// NumberFormatException that the JSONException handler does not catch.
				hmap.put("staytime", "停留時間: " +  tools.convertTime(Integer.parseInt(staytime)));
			} else {
				hmap.put("staytime", "");
			}
			
			// `check` records whether the id was already in `users`, `checkRec` whether its
			// receive time differed.
			boolean check = true;// 判斷資料是否存在
			boolean checkRec = false;// 判斷時間是否一樣

			String id = jsObject.getString("id");
			String rt = jsObject.getString("rectime");
			// Scans `users` for an entry with the same id so the new map can replace it.
			for (int i = 0; i < users.size(); i++) {

				if (id.compareTo(users.get(i).get("id").toString()) == 0) {
					check = false;
					if (rt.compareTo(users.get(i).get("rectime").toString()) != 0) {
						checkRec = true;

					}
					// Removal happens in the same loop that scans forward through `users`.
					users.remove(i);
				}

			}
			
			if (check == true || checkRec == true) {
				hmap.put("address", address);
			}
			// The map is added even when the JSON lacks a later field, but not when an earlier
			// field throws JSONException, because the add is inside the try.
			users.add(hmap);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once a second on the Timer thread, driving the countdown, the periodic fetch and the
	 * page display.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			try {
				// While paused the countdown freezes and the action bar only shows the paused
				// title.
				if (isPause) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bar.setTitle("暫停中...");
						}
					});

					return;
				}
				// `time` is written here and by UI-thread handlers, which set it to 1 to force an
				// early refresh.
				time -= 1;

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							getActivity().getActionBar().setTitle(time + "秒");
							title.setText(idSum + "筆" + " 第" + pagenow + "頁");
						} catch (NullPointerException ne) {

						}
					}
				});

				// At zero the countdown restarts from `timeOrigin`, 30 seconds by default, and the
				// full list is fetched.
				if (time <= 0) {
					time = timeOrigin;

					// Same request as `get總車機數量`, but the whole body is used here instead of just
					// the count.
					HttpGet request = new HttpGet(apiServer+"/hangdi/getDataAll.ashx?h="
							+ Uri.encode(username) + "," + Uri.encode(passwd));

					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					final String strResult = EntityUtils.toString(
							response.getEntity(), "UTF-8");
					client.getConnectionManager().shutdown();

					JSONObject jsObject = new JSONObject(strResult);

					String state = jsObject.getString("state");

					// With any other state the list, page and display stay as they were.
					if (state.equals("ok")) {
						int i;
						JSONArray jsonArray = jsObject.getJSONArray("gps");
						// The clear, rebuild and sort happen under one lock, so the filter and
						// page slicing never see a half-built list.
						synchronized (users) {
							users.clear();
							for (i = 0; i < jsonArray.length(); i++) {
								jsObject = jsonArray.getJSONObject(i);
								thread更新(jsObject);
							}

							// The "車牌" setting sorts by the number in the first three name
							// characters; any other value, including the default "0", sorts by the
							// number in the id from the fifth character on.
							if (sort.equals("車牌")) {
								Collections.sort(users,
										new Comparator<HashMap<String, Object>>() {
											public int compare(
													HashMap<String, Object> o1,
													HashMap<String, Object> o2) {
												int o1IdNum, o2IdNum;
												o1IdNum = 0;
												o2IdNum = 0;
												// Up to three leading characters are parsed: name
												// "123-AB " gives 123, while "AB-123" fails to parse
												// and counts as 0.
												String o1IdStrLeft = o1.get("name").toString()
														.substring(0, Math.min(3, o1.get("name").toString().length()));
												String o2IdStrLeft = o2.get("name").toString()
														.substring(0, Math.min(3, o2.get("name").toString().length()));
												try {
													o1IdNum = Integer
															.parseInt(o1IdStrLeft);
												} catch (NumberFormatException e) {
													o1IdNum = 0;
												}
												try {
													o2IdNum = Integer
															.parseInt(o2IdStrLeft);
												} catch (NumberFormatException e) {
													o2IdNum = 0;
												}
												// Subtraction is safe here since both values come
												// from at most three characters; the id comparator
												// below subtracts parsed ids the same way.
												return o1IdNum - o2IdNum;
											}
										});

							} else {
								Collections.sort(users,
										new Comparator<HashMap<String, Object>>() {
											public int compare(
													HashMap<String, Object> o1,
													HashMap<String, Object> o2) {
												int o1IdNum, o2IdNum;
												o1IdNum = 0;
												o2IdNum = 0;
												// An id whose text from the fifth character is "17"
												// sorts as 17; non-numeric remainders sort as 0.
												String o1IdStrLeft = o1.get("id").toString()
														.substring(4);
												String o2IdStrLeft = o2.get("id").toString()
														.substring(4);
												try {
													o1IdNum = Integer
															.parseInt(o1IdStrLeft);
												} catch (NumberFormatException e) {
													o1IdNum = 0;
												}
												try {
													o2IdNum = Integer
															.parseInt(o2IdStrLeft);
												} catch (NumberFormatException e) {
													o2IdNum = 0;
												}
												return o1IdNum - o2IdNum;
											}
										});
							}
						}
						
						// Views may only be changed on the UI thread, so slicing and refreshing
						// are posted there.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showData.clear();
								synchronized (users) {
									// Page n covers indices (n-1)*size up to n*size, capped by the
									// list size: page 3 with 10 per page and 23 records copies
									// indices 20 to 22.
									for (int i = (pagenow - 1) * pagesinglelimit; i < Math.min(users.size(), pagenow * pagesinglelimit); i++) {
										showData.add(users.get(i));
									}
								}
								adapter.refresh(showData);
							}
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException ne){
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocking lookup of a text address for a coordinate; a non-200 status or an IOException
	 * leaves the "查無地址!" default.
	 */
	private String getAddress(double lat, double lng) {
		String address = "查無地址!";
		try {

			HttpGet request = new HttpGet(apiServer+"/hangdi/getAddress.ashx?h=" + lat
					+ "," + lng);

			DefaultHttpClient client = new DefaultHttpClient();

			HttpResponse response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				address = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return address;
	}

	@Override
	public void onClick(View v) {
		// Previous and next keep `pagenow` between 1 and `pagelimit`, reset `time` to 1 for an
		// immediate fetch and unpause.
		switch (v.getId()) {
		case R.id.first_actionsheet_1:
			// On page 1 the page stays 1; otherwise it drops by one.
			pagenow = (pagenow > 1) ? --pagenow : 1;
			time = 1;
			isPause = false;

			actionSheetDialog.dismiss();
			break;
		case R.id.first_actionsheet_2:
			// On the last page `pagenow` is set to `pagelimit`, which is also the result when
			// `pagelimit` is 0 because no records were counted.
			pagenow = (pagenow < pagelimit) ? ++pagenow : pagelimit;
			time = 1;
			isPause = false;

			actionSheetDialog.dismiss();
			break;
		// Opens the page picker; the picked page is applied by that dialog's OK button.
		case R.id.first_actionsheet_0:
			init換頁();
			actionSheetDialog.dismiss();
			break;
			
		case R.id.first_actionsheet_3:
			actionSheetDialog.dismiss();
			break;

		}
	}
}
