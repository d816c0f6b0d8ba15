/*
 * Shows each vehicle from the configured tracking server as a marker on an embedded map,
 * refreshing on a countdown and offering name search, pause and map-type controls in the action
 * bar. onCreateView reads settings from the default shared preferences and embeds the map. Once
 * the map is ready it starts a one-second Timer whose MyTimerTask counts down in the title. At
 * zero the task downloads all vehicles, stores them in users and posts add地圖標記 calls to the UI
 * thread. A marker's title holds its index in users, which onMarkerClick, the search filter and
 * CCultureAdapter use to find the vehicle's JSON. The pause flag is shared by the timer, the pause
 * menu item and the search box; onDestroyView saves it and the ready map reads it back.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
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
import tw.talmelio.igprs.Tools;

public class fragmentThirdFullMap extends Fragment implements GoogleMap.OnInfoWindowClickListener,GoogleMap.OnMarkerClickListener,SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener{
	Spinner mapSpinner;
    /**
     * Labels for the map-type spinner; their order matches the position cases handled in
     * onItemSelected.
     */
    String[] mapSpinnerString={"街道圖","衛星圖"};
	ActionBar bar;
	private SharedPreferences preferences;
	/**
	 * Seconds left before the next download; the timer task decrements it and, at zero, resets it
	 * to timeOrigin.
	 */
	private int time;
	private int timeOrigin;
	private boolean isLoop;
	/**
	 * When true, the timer task only shows a paused title and neither counts down nor downloads.
	 */
	private boolean isPause;
	private String apiURL;
	private String apiServer;
	private int speedLimit;
	/**
	 * Vehicles from the latest successful download, in server order; a marker's title is its index
	 * here.
	 */
	private ArrayList<JSONObject> users;
	/**
	 * Index of the marker the user last clicked, or -1 for none; add地圖標記 recenters on that index
	 * after each refresh.
	 */
	private int userClickMarkerIndex=-1;
	/**
	 * Vehicles matched by the current search text, refilled on each query change.
	 */
	private ArrayList<JSONObject> filteredData = new ArrayList<JSONObject>();
	Tools tools;
	MapFragment mapFragment ;
	Timer tm;
	MyTimerTask mTimerTask;
	private JSONObject jsonObject;
	private GoogleMap map;
	private int idSum;
	private int pagesinglelimit;
	private int pagelimit;
	private String username;
	private String passwd;
	// =================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true); // 設定有主選單
		tools = new Tools(getActivity());
		View view = inflater.inflate(R.layout.fragment_third_full_map, null, false);
		// Initial camera over the fixed coordinates at zoom 8, applied again with animateCamera
		// once the map is ready.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(23.678708, 120.911107)).zoom(8).build();		
		mapFragment = MapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_third_full_map_content, mapFragment).commit();
		set標題狀態();
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		username = preferences.getString("username", "user");
		passwd = preferences.getString("passwd", "user");
		// Refresh interval in seconds and the speed threshold are stored as strings, so a
		// non-numeric value makes parseInt throw here.
		timeOrigin = Integer.parseInt(preferences.getString("time", "30"));
		speedLimit = Integer.parseInt(preferences.getString("speed", "105"));
		apiURL = preferences.getString("api", "Server-1");
		// Resolves the stored server choice to the base address prefixed to every request path.
		apiServer=APIServer.getAPIServer(apiURL);
		pagesinglelimit = Integer.parseInt(preferences.getString("paging", "10"));
		// Starting at 1 makes the first tick decrement to 0, so the first download happens on the
		// first tick rather than after a full interval.
		time=1;	
		// A fresh Timer per view, since onDestroyView cancels the previous one and a cancelled
		// Timer cannot schedule again.
		tm = new Timer();// onDestroyView 取消了上一個
		// The map is looked up after two seconds, giving the child MapFragment time to be
		// committed and create its map.
		new Handler().postDelayed(new Runnable() {	
		    @Override
		    public void run() {		    	
		        map=mapFragment.getMap();
		    	if(map==null){	//mapFragment尚未就緒時map為null，一秒後再試
		    		// Retries every second until the map exists, stopping once the fragment's view
		    		// is gone.
		    		if (getView() != null) new Handler().postDelayed(this, 1000);
		    	}else{
		    		CameraPosition cameraPosition = new CameraPosition.Builder()
				        .target(new LatLng(23.678708, 120.911107))      // 屏幕中心座標
				        .zoom(8)                // 縮放比例
				        .bearing(0)             // 地圖朝向
				        .tilt(0)                // 傾斜角度
				        .build();
				    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		    		map.setOnInfoWindowClickListener(fragmentThirdFullMap.this);
		    		map.setInfoWindowAdapter(new CCultureAdapter());
		    		map.setOnMarkerClickListener(fragmentThirdFullMap.this);
		    		mTimerTask = new MyTimerTask();
		    		isPause=false;
	    			// parseBoolean yields true only for "true", so the default "0" starts
	    			// unpaused; onDestroyView writes back "true" or "false".
	    			isPause=Boolean.parseBoolean(String.valueOf(preferences.getString("pause", "0")));
		    		try {
			    		// Ticks every second from now; Timer.schedule throws IllegalStateException
			    		// when the timer was already cancelled, as when onDestroyView ran before
			    		// the map was ready, and the task then never starts.
			    		tm.schedule(mTimerTask, 0, 1000);	        	
		    		} catch ( IllegalStateException e) {
					}
		    	}	
		    }
		}, 2000);		
		return view;
	}
	
	@Override
    public void onDestroyView() {		
		super.onDestroyView();
		try{
			// Both the task and the Timer are cancelled so no later tick touches the map or the
			// activity.
			if(mTimerTask!=null) mTimerTask.cancel();
			if(tm!=null) tm.cancel();
			preferences.edit().putString("pause", String.valueOf(isPause)).commit();
			// Removes the child map fragment that onCreateView added to the container.
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_third_full_map_content);
			if (fragment != null) {
				getChildFragmentManager().beginTransaction().remove(fragment).commit();
			}
		 // if onDestroyView is called, then release resources 	
		}catch(NullPointerException e){
			
		}
		
	 }
	// =================
	private void set標題狀態() {
		// Shows only the title, which the timer task later overwrites with the countdown or the
		// paused text.
		bar = getActivity().getActionBar();
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setDisplayUseLogoEnabled(false);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle("      ");
		bar.show();
	}
	
	/**
	 * Requests the paged endpoint with "1,1" appended after the encoded username and password in
	 * h, and returns the "total" field when state is "ok", otherwise 0; network and JSON errors
	 * propagate to the caller.
	 */
	@SuppressWarnings("unused")
	private int get總車機數量() throws ClientProtocolException, IOException, JSONException {
		String url = "/hangdi/getDataByPageCount.ashx?";
		String h = Uri.encode(username)+","+Uri.encode(passwd);
		String pagingString = "1,1";
		url = apiServer + url + "h=" + h + "," + pagingString;

		HttpGet request = new HttpGet(url);

		DefaultHttpClient client = new DefaultHttpClient();

		HttpResponse response = client.execute(request);

		HttpEntity entity = response.getEntity();

		String result = EntityUtils.toString(entity, "UTF-8");
		client.getConnectionManager().shutdown();

		JSONObject object = new JSONObject(result);
		if (object.getString("state").equals("ok")) {
			int total = object.getInt("total");
			return total;
		} else {
			return 0;
		}
	}
	/**
	 * Adds one vehicle marker at center, choosing its icon from the vehicle's JSON and tagging it
	 * with position so later lookups find the vehicle in users; it touches the map, so callers
	 * post it to the UI thread.
	 */
	private void add地圖標記(LatLng center,JSONObject vehicle, int position) {
		int rad=0;
		int speed=0;
		String stay="";
		MarkerOptions markerOptions = new MarkerOptions().position(center);
		// The yellow default stays only when acc is none of "NO", "ON" or "OFF" and neither
		// override below applies.
		markerOptions.draggable(false).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));// 更換圖標顏色
		// 更換圖示
		String acc="ON";
		// If a field is missing, fields read before it keep their values and the rest keep their
		// defaults; a missing acc leaves "ON", giving the normal icon.
		try {
			acc = vehicle.getString("acc");
			speed=vehicle.getInt("speed");
			rad = vehicle.getInt("dir");
			// Direction arrives in tenths of a degree, so 2700 becomes a rotation of 270.
			if(rad>0){
				rad=rad/10;
			}
			// A raw 600 becomes 1111 and then 111, which exceeds the default limit of 105 and
			// picks the overspeed icon.
			speed=(int) (speed*1.852);
			speed=(speed/10);
			stay = vehicle.getString("stay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (acc.equals("NO")) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.normal));
		} else if (acc.equals("ON")) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.normal));
		} else if (acc.equals("OFF")) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
		}
		//超速
		if(speed>speedLimit){ 
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.over));
		}
		//停留		
		if(stay.equals("1")){ 
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stay));
		}
		
		Marker marker = map.addMarker(markerOptions);		
		marker.setRotation(rad);
		try {
			marker.setSnippet(vehicle.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The title stores the index in users as text; onMarkerClick and CCultureAdapter parse it
		// back with parseInt.
		marker.setTitle(String.valueOf(position));
		// After a refresh redraws every marker, the last clicked vehicle is recentred at the
		// current zoom and its info window reopened, so it stays selected across refreshes.
		if(userClickMarkerIndex==position){
			CameraPosition cameraPosition = new CameraPosition.Builder()
            .target(marker.getPosition())          // 屏幕中心座標
            .zoom(map.getCameraPosition().zoom)                // 縮放比例
            .bearing(0)             // 地圖朝向
            .tilt(0)                // 傾斜角度
            .build();
			map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			marker.showInfoWindow();						
		}
	}
	/**
	 * Runs on the Timer's background thread once per second; map and title changes are posted with
	 * runOnUiThread while the download and address lookups run on this thread.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			// getActivity() returns null once the fragment is detached; the resulting
			// NullPointerException is caught below and ends the tick, while network and JSON
			// errors end it after a stack trace.
			try {
				boolean paused=isPause;
				if(paused==true){
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							bar.setTitle("暫停中...");
						}
					});
				}else if(paused==false){
					time--;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							bar.setTitle(time + "秒");
						}
					});
					// At zero the map is cleared, the countdown restarted and the whole list
					// downloaded; if state is not "ok", the map stays empty and users keeps its
					// previous list.
					if (time <= 0 ) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								map.clear();
							}
						});
						time = timeOrigin;
						
						String url = "/hangdi/getDataAll.ashx?";
						String h = Uri.encode(username) + "," + Uri.encode(passwd);
						
						url = apiServer + url + "h=" + h ;
						HttpGet request = new HttpGet(url);

						DefaultHttpClient client = new DefaultHttpClient();

						HttpResponse response = client.execute(request);

						HttpEntity entity = response.getEntity();

						String result = EntityUtils.toString(entity, "UTF-8");
						client.getConnectionManager().shutdown();

						JSONObject json = new JSONObject(result);
						if (json.getString("state").equals("ok")) {
							JSONArray array = json.getJSONArray("gps");
							// A new list replaces users, filled in server order so index i matches
							// the position given to marker i.
							users = new ArrayList<JSONObject>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject vehicle = array.getJSONObject(i);
								double lat = vehicle.getDouble("lat");
								double lng = vehicle.getDouble("lng");
								final LatLng center = new LatLng(lat, lng);
								String address ="查無地址!";
								// When the address lookup throws IndexOutOfBoundsException the
								// placeholder text is kept.
								try{
									address=tools.get地址From經緯度(lat,lng);
								}catch(IndexOutOfBoundsException e){
									
								}
								// The address is stored on the vehicle JSON so CCultureAdapter can
								// show it without another lookup.
								vehicle.put("address", address);
								users.add(vehicle);
								final int position = i;
								final JSONObject finalObject = vehicle;
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										add地圖標記(center, finalObject, position);
									}
								});
							}
						}
					}
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (NullPointerException e) {
			}
		}
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_third_full_map, menu); // 群組，menu
		MenuItem search = menu.findItem(R.id.fragment_third_seach);
		SearchView searchview = (SearchView) search.getActionView();
		searchview.setOnQueryTextListener(this);
		searchview.setSubmitButtonEnabled(false);
		MenuItem item = menu.findItem(R.id.menu_third_spinner);
		mapSpinner = (Spinner) item.getActionView();
        ArrayAdapter<String> mapAdapter =new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mapSpinnerString);
        mapSpinner.setAdapter(mapAdapter);
        mapSpinner.setOnItemSelectedListener(this);
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Toggles isPause, showing the start icon while paused and the pause icon while running;
		// the timer reads the flag on its next tick.
		case R.id.fragment_third_pause:
			boolean paused=isPause;
			if (paused==false) {
				item.setIcon(R.drawable.start);
				isPause = true;
			} else if (paused==true ) {
				item.setIcon(R.drawable.pause);
				isPause = false;
			}		
			return true;

		case android.R.id.home:		
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Remembers the clicked vehicle's index; returning false keeps the map's default behaviour
		// of centring the marker and opening its info window.
		userClickMarkerIndex = Integer.parseInt(marker.getTitle());
		return false;
	}
	@Override
	public boolean onQueryTextChange(String queryText) {
		// Typing pauses the refresh so the filtered markers are not wiped by the next download.
		isPause=true;
		filteredData.clear();
		// Before the map is ready or before the first download there is nothing to filter, and the
		// refresh stays paused.
		if(map==null || users==null){
			return true;
		}
		map.clear();
		// Case-insensitive substring match on the name; an empty query matches every vehicle.
		String text = queryText.toUpperCase();
		for (int i = 0; i < users.size(); i++) {
			try {
				if (users.get(i).get("name").toString().toUpperCase().contains(text)) {
					filteredData.add(users.get(i));
					// Markers keep their index in users rather than in filteredData, so titles
					// still resolve in CCultureAdapter.
					final int position=i;
					JSONObject vehicle = users.get(i);
					final double lat = vehicle.getDouble("lat");
					final double lng = vehicle.getDouble("lng");
					final JSONObject finalObject = vehicle;
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							add地圖標記(new LatLng(lat, lng), finalObject, position);
						}
					});
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Refresh resumes only when every vehicle matches, e.g. after the query is emptied; with 5
		// vehicles and 2 matches it stays paused.
		if (filteredData.size() == users.size()) {
			isPause = false;
		}

		return false;
	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submission to the SearchView's default handling.
		return false;
	}

	class CCultureAdapter implements GoogleMap.InfoWindowAdapter {

		@Override
		public View getInfoWindow(Marker marker) {
			int position = Integer.parseInt(marker.getTitle());
			// Reads the vehicle at the title's index from the current users list and keeps it in
			// the jsonObject field.
			jsonObject = users.get(position);
			View v = getActivity().getLayoutInflater().inflate(R.layout.cus_info_culture, null);
			try {
				TextView subtitle = (TextView) v.findViewById(R.id.cus_info_subtitle);
				String name = jsonObject.getString("name");
				String id = jsonObject.getString("id");
				String rectime = jsonObject.getString("rectime");
				String gpstime = jsonObject.getString("gpstime");
				// Raw speed is divided by 10 then multiplied by 1.852, so 600 shows as 111公里.
				double speedDouble = Integer.parseInt(jsonObject.getString("speed")) / 10.0;
				int speed =(int) (speedDouble * 1.852);
				String sspeed =speed + "公里";
				float voltageFloat = 0.0f;
				// A non-numeric v leaves voltage at 0 and shows "0.0V"; a raw 125 shows as
				// "12.5V".
				try{
				 voltageFloat = Integer.parseInt(jsonObject.getString("v"));
				}catch(NumberFormatException e){
					
				}
				float voltageFloatOK = voltageFloat / 10;
				DecimalFormat df = new DecimalFormat("0.0");
				String voltageFloatOKString = df.format(voltageFloatOK);
				String volt = voltageFloatOKString + "V ";
				double lat = jsonObject.getDouble("lat");
				double lng = jsonObject.getDouble("lng");
				double dir = jsonObject.getDouble("dir");
				String dirString ="";
				// Tenths of a degree are mapped to one of eight 45-degree sectors; 2700 becomes
				// 270, inside 247.5 to 292.5, so it shows 西, and 0 shows 北.
				if(dir > 0.0){
					dir /= 10.0;
				}
				if (dir <= 22.5 || dir >= 337.5) {
					dirString = "北";
				} else if (dir > 22.5 && dir <= 67.5) {
					dirString = "東北";
				} else if (dir > 67.5 && dir <= 112.5) {
					dirString = "東";
				} else if (dir > 112.5 && dir <= 157.5) {
					dirString = "東南";
				} else if (dir > 157.5 && dir <= 202.5) {
					dirString = "南";
				} else if (dir > 202.5 && dir <= 247.5) {
					dirString = "西南";
				} else if (dir > 247.5 && dir <= 292.5) {
					dirString = "西";
				} else if (dir > 292.5 && dir < 337.5) {
					dirString = "西北";
				}
				String address = jsonObject.getString("address");
				String accString = jsonObject.getString("acc");
				String stay = "";
				// "NO" hides the ACC part entirely, since the prefix is added only to a non-empty
				// string; unknown values are shown as received.
				if (accString.equals("NO")) {
					accString = "";
				} else if (accString.equals("ON")) {
					accString = "開啟";
				} else if (accString.equals("OFF")) {
					accString = "熄火";
				}
				if (!accString.isEmpty()){
					accString = "ACC：" + accString;
				}
				String cp = jsonObject.getString("cp");
				// Codes 0 to 2 map to power modes; any other code shows "Unknow".
				String cpString = "Unknow";
				if (cp.equals("0")) {
					cpString = "GPS供電";
				} else if (cp.equals("1")) {
					cpString = "GPS省電";
				} else if (cp.equals("2")) {
					cpString = "GPS超省電";
				}
				String temp = jsonObject.getString("t");
				if (!temp.equals("")) {
					temp = " 溫度: " + temp + "℃";
				}
				String positiontype = "";
				// gps equal to 1 marks a live position, anything else the last known one.
				if (Integer.parseInt(jsonObject.getString("gps")) == 1) // 若有收到即時位置
				{
					positiontype = "即時位置";
				} else { // 最後位置：
					positiontype = "最後位置";
				}
				// The stay line is added only when both stay and staytime are non-empty; staytime
				// is formatted by tools.convertTime.
				if (!jsonObject.getString("stay").equals("")
						&& !jsonObject.getString("staytime").equals("")) // 若有資料
				{
					String stayinfo = "";

					if (!jsonObject.getString("stay").equals("")) {
						if (jsonObject.getString("stay").equals("1")) // 停留型態
							stayinfo += "怠速停留";
						else if (jsonObject.getString("stay").equals("2"))
							stayinfo += "停留";

					}

					if (!jsonObject.getString("staytime").equals("")) {
						String timemm = tools.convertTime(Integer.parseInt(jsonObject.getString("staytime"))); // 停留時間
						stayinfo += " / " + "停留時間: " + timemm;
					}
					stay = stayinfo + "\n";
				}
				// A missing field throws JSONException before this point, and the window is then
				// returned with the layout's default text.
				subtitle.setText(name + "\n內碼：" + id + "\n衛星時間：" + gpstime + "\n接收時間：" + rectime + "\n衛星狀態："
						+ positiontype + "/" + cpString + "\n北緯：" + lat + "  東經：" + lng + "\n速度：" + sspeed
						+ " 方向：" + dirString + "\n電壓：" + volt + " " + accString + "\n" + stay + temp + "地址：" + address);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return v;

		}

		/**
		 * The map does not call this, because getInfoWindow returns a view.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Selections made before the map is ready are ignored.
		if(map==null){
			return;
		}
		switch (position) {
		case 0:
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Normal
			break;
		case 1:
			// Position 1 selects the hybrid type, satellite imagery with roads and labels.
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			// Hybrid
			break;
		default:
			break;
		}

	}
	@Override
	public void onInfoWindowClick(Marker marker) {
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
