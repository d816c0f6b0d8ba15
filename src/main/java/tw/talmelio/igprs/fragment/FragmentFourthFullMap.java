/*
 * Shows one vehicle's recorded GPS track for a chosen range as rotated markers joined by a
 * polyline, and can replay the markers one by one. onCreateView reads the fragment arguments and
 * preferences, then starts GetGpsHistoryTask. When the task finishes it gets the GoogleMap,
 * filters each record with checkData, adds markers and fills listCarGpsHistory, then sorts the
 * markers by time and draws the line. The search button redraws markers from listCarGpsHistory for
 * an hour range, and the pause item replays markerLists on a worker thread. The error and
 * empty-data dialogs both lead back to FragmentFourthChoiceDate.
 */
package tw.talmelio.igprs.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;
import tw.talmelio.igprs.pojo.HistoryLocationPOJO;

/**
 * Registers itself as the map's marker and info-window listener, the search button's click
 * listener and the map-type spinner's listener, so one instance holds all the state those
 * callbacks share.
 */
public class FragmentFourthFullMap extends Fragment implements 
							GoogleMap.OnInfoWindowClickListener,
							GoogleMap.OnMarkerClickListener,
							SearchView.OnQueryTextListener,
							View.OnClickListener,
							AdapterView.OnItemSelectedListener{

	private GoogleMap map;
	private MapFragment mapFragment;
	private SharedPreferences preferences;
	private Spinner mapSpinner;
	private MenuItem playOrderItem;
	private Button searchButton;
	private EditText startEdit;
	private EditText endEdit;
	private boolean isPause;
	
	private String username;
	private String passwd;
	private String apiURL;
	private String apiServer;
	
	private String date;
	private String start;
	private String end;
	private String id;
	private String historyplay;
	
	private int timeOrigin;
	private int time;
	private boolean s1;
	private boolean s2;
	private int slimit;
	private int from;
	private int to;
	private int speedLimit;
	private ProgressDialog progress;
	private GetGpsHistoryTask getGpsHistoryTask;
	
	private JSONObject jsonObject;
	private boolean isLoop;
	private int userClickMarkerIndex = -1;
	/**
	 * Not read or written anywhere below.
	 */
	private ArrayList<HistoryLocationPOJO> users = new ArrayList<HistoryLocationPOJO>();
	private ArrayList<JSONObject> filteredData = new ArrayList<JSONObject>();
	/**
	 * Markers in the order addMarker created them; after a download it is sorted by time, and that
	 * order drives both the polyline and the replay.
	 */
	private ArrayList<Marker> markerLists = new ArrayList<Marker>();
	/**
	 * Volatile because the replay thread reads it while the menu handler on the UI thread changes
	 * it.
	 */
	volatile boolean isPlayOrder = false;
	
	/**
	 * Records that passed checkData during the last download, in server order; the search button
	 * re-reads these rather than downloading again.
	 */
	private ArrayList<ItemCarGpsHistory> listCarGpsHistory = new ArrayList<ItemCarGpsHistory>();
	
	private final int ERROR_DATA 	= 0;
	private final int NO_DATA		= 1;

	/**
	 * Spinner positions 0 and 1 match the two cases in onItemSelected.
	 */
	String[] mapSpinnerString={
			"街道圖",
			"衛星圖",
			};
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getArguments() must be non-null; the caller has to supply a Bundle, or this line throws.
		id = this.getArguments().getString("id");
		setHasOptionsMenu(true);
		View fragmentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_fourth_full_map, null);
		CameraPosition camera =  new CameraPosition.Builder()
									.target(new LatLng(23.678708,120.911107))
									.zoom(8)
									.build();
		// The map starts centred at fixed coordinates with zoom 8; the GoogleMap object itself is
		// fetched only later, in setMap, after a successful download.
		mapFragment = MapFragment.newInstance(new GoogleMapOptions().camera(camera));
		getFragmentManager().beginTransaction().replace(R.id.fragment_fourth_full_map_content, mapFragment).commit();

		startEdit = (EditText) fragmentView.findViewById(R.id.fourthFullMapStart);
		endEdit = (EditText) fragmentView.findViewById(R.id.fourthFullMapEnd);
		searchButton = (Button) fragmentView.findViewById(R.id.fourthFullMapSearch);
		searchButton.setOnClickListener(this);
		
		// get arguments
		date = this.getArguments().getString("date");
		start = this.getArguments().getString("start");
		end = this.getArguments().getString("end");
		id = this.getArguments().getString("id");

		// get account
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		username = preferences.getString("username", "0");
		passwd = preferences.getString("passwd", "0");

		// get setting
		historyplay = getResources().getString(R.string.igps_setting_historyplay, "500");
		// Each preference is stored as a string, so a non-numeric value makes Integer.parseInt
		// throw here and the fragment fails to build.
		timeOrigin = Integer.parseInt(preferences.getString("time", "30"));
		speedLimit = Integer.parseInt(preferences.getString("speed", "105"));
		from = Integer.parseInt(preferences.getString("from", "0"));
		to = Integer.parseInt(preferences.getString("to", "23"));
		// Boolean.parseBoolean returns true only for "true" in any case, so the default "0" leaves
		// both flags false.
		s1 = Boolean.parseBoolean(preferences.getString("s1", "0"));
		s2 = Boolean.parseBoolean(preferences.getString("s2", "0"));
		slimit = Integer.parseInt(preferences.getString("slimit", "60"));
		apiURL = preferences.getString("api", "Server-1");
		// apiServer becomes the base of the request URL built in setWebApiUrl, so it has to be set
		// before startGetGpsHistoryTask below.
		apiServer = APIServer.getAPIServer(apiURL);
		
		time = 0;
		isLoop = true;
					
		setTitle();
		// Starts the download at once; map markers only appear once onPostExecute runs.
		startGetGpsHistoryTask();
		
		return fragmentView;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_fourth_full_map, menu);
		
		// The spinner lives inside the menu item's action view, so it is only reachable after the
		// menu is inflated.
		MenuItem mi_MapSpinner = menu.findItem(R.id.menu_fourth_spinner);
    	mapSpinner = (Spinner)mi_MapSpinner.getActionView();
		
    	ArrayAdapter<String> adapterMapType = new ArrayAdapter<String>(this.getActivity(),
				android.R.layout.simple_spinner_dropdown_item, mapSpinnerString);
		mapSpinner.setAdapter(adapterMapType);
		mapSpinner.setOnItemSelectedListener(this);
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	private void setTitle() {
        getActivity().setTitle("");
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.show();
	}
	
	/**
	 * Home swaps in FragmentFourthChoiceDate with the same id, just as setPrePage does. The pause
	 * item toggles replay: turning it on starts playOrder, and turning it off only clears
	 * isPlayOrder, which the replay thread checks before each step. Because that check comes
	 * before the sleep, one more camera move can still happen after pausing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			FragmentFourthChoiceDate fourthChoiceDate = new FragmentFourthChoiceDate();
			Bundle b = new Bundle();
			b.putString("id", this.id);
			fourthChoiceDate.setArguments(b);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fourthChoiceDate);
			ft.commit();
			
			return true;
			
		case R.id.fragment_fourth_pause:
			// Kept so the replay thread can reset this icon when it ends.
			playOrderItem = item;
			if (!isPlayOrder) {
				item.setIcon(R.drawable.pause);
				isPlayOrder = true;
				playOrder();
			} else {
				if (isPlayOrder) {
					item.setIcon(R.drawable.start);
					isPlayOrder = false;
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Steps through the markers on a background thread, waiting historyplay milliseconds before
	 * each one, then moving the camera to it at zoom 14 and opening its info window. Map calls
	 * must run on the UI thread, so each step is posted with runOnUiThread.
	 */
	private void playOrder() {
		// 播放走的是按下時的標記，搜尋換掉 markerLists 也不影響
		final ArrayList<Marker> markers = new ArrayList<Marker>(markerLists);
		new Thread(new Runnable() {
  		  // historyplay must parse as an integer, or building this Runnable throws on the UI
  		  // thread before the thread starts.
  		  final int sleepMillis = Integer.parseInt(historyplay);
  		  @Override
  		  public void run() {
  			  for (final Marker m : markers) {
  				  // Re-checked for each marker, so clearing isPlayOrder from the menu stops the
  				  // loop at its next step.
  				  if (isPlayOrder) {
  					  try {
  						  Thread.sleep(sleepMillis);
  						  try {
  							  getActivity().runOnUiThread(new Runnable() {
  								  @Override
  								  public void run() {
										CameraPosition position = new CameraPosition.Builder()
										.target(m.getPosition())
										.zoom(14)
										.bearing(0)
										.tilt(0)
										.build();
									map.moveCamera(CameraUpdateFactory
												.newCameraPosition(position));
									m.showInfoWindow();
  								  }
  							  });
  						  } catch (NullPointerException e) {
  							  break;
  						  }
  					  }  catch (InterruptedException e) {
  	    				  e.printStackTrace();
  	    			  }
  				  } else {
  					  break;
  				  }
  			  }
  			  // Runs whether the loop finished, was paused or was cut short, so the menu icon
  			  // always returns to the start state while an activity exists.
  			  try {
  				  getActivity().runOnUiThread(new Runnable() {
  					  @Override
  					  public void run() {
  						playOrderItem.setIcon(R.drawable.start);
  						isPlayOrder = false;
  					  }
  				  });
  			  } catch (NullPointerException e) {}
  		  }
  	  }).start();
	}
	
	@Override
	public void onInfoWindowClick(Marker m) {
		
	}
	
	@Override
	public boolean onMarkerClick(Marker m) {
		
		// Titles hold the index given to addMarker, so parseInt succeeds for every marker this
		// fragment creates. Returning false leaves the map's default behaviour in place: centring
		// on the marker and showing its info window.
		userClickMarkerIndex = Integer.parseInt(m.getTitle());
		
		return false;
	}
	
	/**
	 * Rebuilds markers from listCarGpsHistory for the hour range typed into the two fields. The
	 * map, markerLists and filteredData are cleared first, and no polyline is redrawn, so only
	 * markers remain after a search.
	 */
	@Override
	public void onClick(View v) {
		if (v.equals(searchButton)) {
			filteredData.clear();
			map.clear();
			markerLists.clear();
			
			int start = -1;
			int end = -1;
			
			// If either field fails to parse, start is set to -1. With both fields empty, start
			// and end both stay -1, which the test below treats as showing every record.
			try {
				start = Integer.parseInt(startEdit.getText().toString());
				end = Integer.parseInt(endEdit.getText().toString());
			} catch (NumberFormatException e) {
				start = -1;
			}
			
			
			
			if (listCarGpsHistory.size() > 0) {
				for (int i = 0; i < listCarGpsHistory.size(); i++) {
					ItemCarGpsHistory itemCarGpsHistory = listCarGpsHistory.get(i);
					// Characters 11 and 12 of the GPS time string are read as the value checked
					// against start..end inclusive. For example, start 8 and end 17 keep a record
					// whose two digits are "12".
					int temp = Integer.parseInt(itemCarGpsHistory.getGpsDateTime().substring(11, 13));
					if ((temp >= start && temp <= end) || (start == -1 && end == -1)) {
						double lat = Double.parseDouble(listCarGpsHistory.get(i).getLat());
						double lng = Double.parseDouble(listCarGpsHistory.get(i).getLng());
						// Here the title index is the position in listCarGpsHistory, not the
						// position in the downloaded JSON array used in onPostExecute.
						addMarker(new LatLng(lat,lng),itemCarGpsHistory,i);
					}
				}
			}
		}
		
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// map stays null until setMap has run after a successful download, so a spinner selection
		// made before that has no effect.
		if (map == null) {
			return;
		}
	    switch (position) {
	    case 0: 
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
	    break;
	    case 1:
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
	    break;
	    default:
	    break;
	    }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	/**
	 * Decides whether a downloaded record is kept. With s1 off every record passes. Otherwise only
	 * records at or above slimit pass, and acc then decides: "NO" and "ON" pass only when s2 is
	 * set, "OFF" passes only when s2 is clear, and any other value fails. For example, slimit 60
	 * and speed "400" give 40.0 * 1.85185 ≈ 74.1, so an "OFF" record with s2 clear is kept.
	 */
	private boolean checkData(ItemCarGpsHistory item) {
		
		if (!s1) {
			return true;
		}
		
		String acc;
		float speed;
		double speedKph;
		
		acc = item.getAcc();
		// Speed arrives as an integer string in tenths: "400" becomes 40.0. A non-integer string
		// throws NumberFormatException, which onPostExecute does not catch.
		speed = (float)(Integer.parseInt(item.getSpeed())/10.0);
		
		speedKph = speed*1.85185;
		if (speedKph >= slimit) {
			if (acc.equals("NO")) {
				if (s2) {
					return true;
				} else {
					return false;
				}
			} else if (acc.equals("ON")) {
				if (s2) {
					return true;
				} else {
					return false;
				}
			} else if (acc.equals("OFF")) {
				if (!s2) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Adds one marker whose icon reflects acc and speed, whose rotation is the heading, whose
	 * title is the index and whose snippet is the GPS time followed by the speed. The marker is
	 * also appended to markerLists, so the replay and the polyline see it.
	 */
	private void addMarker(LatLng latLng, ItemCarGpsHistory item, int index) {
		//指標選項
        MarkerOptions markerOptions = new MarkerOptions()
        							.position(latLng)
        							.draggable(false)
        							.icon(BitmapDescriptorFactory
        							.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
        
        float speed;
    	double speedKph;
    	float direction;
    	String acc;
    	
    	acc = item.getAcc();
		speed = (float)(Integer.parseInt(item.getSpeed())/10.0);
		speedKph = speed*1.85185;
		direction = Integer.parseInt(item.getDirection());
		// Float division: "900" becomes 90.0 and "15" becomes 1.5, while values of 10 or less are
		// used as they are.
		if (direction > 10) direction = direction/10;
		
        // Replaces the yellow default icon. An acc value outside these three keeps the yellow one.
        if (acc.equals("NO")) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.normal));
		} else if (acc.equals("ON")) {
			// With acc "ON", a speed under 10 shows the stay icon. For example, "50" gives 5.0 *
			// 1.85185 ≈ 9.3.
			if (speedKph < 10) {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stay));
			} else {
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.normal));
			}
		} else if (acc.equals("OFF")) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
		}
    	
        // Checked last so that speeding overrides every acc icon. With the default limit of 105,
        // "600" gives ≈ 111.1 and uses the over icon.
        if (speedKph > speedLimit) {
        	markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.over));
        }
        // onMarkerClick and the info-window adapter both parse this title back to an int.
        markerOptions.title(String.valueOf(index));
        markerOptions.rotation(direction);
        DecimalFormat dFormat = new DecimalFormat("#0.0");
        markerOptions.snippet(item.getGpsDateTime() 
        					+"\n時速:"+dFormat.format(speedKph));
        
        Marker marker = map.addMarker(markerOptions);
        markerLists.add(marker);
	}
	/**
	 * Orders markerLists by the time of day found in each snippet. Because the snippet begins with
	 * the GPS time, characters 11 to 18 with the colons removed become a number: "12:34:56" gives
	 * 123456. A snippet that fails to parse counts as 0 and sorts first, and a snippet shorter
	 * than 19 characters throws.
	 */
	@SuppressLint("NewApi")
	private void sortMarkerList() {
		Collections.sort(markerLists, new Comparator<Marker>() {
			@Override
			public int compare(Marker m1, Marker m2) {
				String str1 = m1.getSnippet().substring(11, 19).replace(":", "");
				String str2 = m2.getSnippet().substring(11, 19).replace(":", "");
				int a = 0;
				int b = 0;
				try {
					a = Integer.parseInt(str1);
				} catch (NumberFormatException e) {
				}
				try {
					b = Integer.parseInt(str2);
				} catch (NumberFormatException e) {
				}
				// Subtracting is safe here because values of this form are at most six digits and
				// cannot overflow an int.
				return a-b;
			}
		});
	}
	
	/**
	 * Joins the markers in their current list order, so it must run after sortMarkerList for the
	 * line to follow time order.
	 */
	private void paintGpsHistoryTrackOnMap() {
		PolylineOptions polylineOptions = new PolylineOptions();
		for (Marker marker : markerLists)
			polylineOptions.add(marker.getPosition());
		polylineOptions.color(Color.BLUE);
		Polyline polyline = map.addPolyline(polylineOptions);
		polyline.setWidth(10);
	}
	
	/**
	 * AsyncTask.execute runs doInBackground off the UI thread, then onPostExecute back on it.
	 */
	private void startGetGpsHistoryTask() {
		String url = setWebApiUrl();
		getGpsHistoryTask = new GetGpsHistoryTask();
		getGpsHistoryTask.execute(url);
		
	}
	
	/**
	 * The h parameter packs id, date, start, end, username and password separated by commas. Only
	 * the username and password are passed through Uri.encode.
	 */
	private String setWebApiUrl() {
		return apiServer+"/hangdi/getRangeData.ashx?h="
												+ id + ","
												+ date + ","
												+ start + ","
												+ end + ","
												+ Uri.encode(username) + ","
												+ Uri.encode(passwd);
	}
	
	// async task for download car history gps data
	private class GetGpsHistoryTask extends AsyncTask<String, Integer, String> {
		
		String result = "";
		
		/**
		 * This task's own dialog, separate from the outer progress field; every dismiss below
		 * refers to this one.
		 */
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Not cancelable, so it stays up until a branch below dismisses it.
			progress =	ProgressDialog.show(getActivity(), "請稍後", "下載軌跡中...",
					true, false);
		}

		/**
		 * Returns the first line of the response. A null line makes result.equals throw, which,
		 * like any download failure, lands in the catch, shows the error dialog and dismisses the
		 * progress dialog.
		 */
		@Override
		protected String doInBackground(String... urls) {
			try {
				result = downloadCarGpsHistoryJsonData(urls[0]);
				// Thread.interrupted() also clears the interrupt flag; an interrupt turns into the
				// error path below.
				if (Thread.interrupted()) {
					throw new InterruptedException();
		        }
				// An empty reply waits one second before returning, and onPostExecute then skips
				// it.
				if (result.equals("")) {
					Thread.sleep(1000);
					return result;
				} else {
					
					return result;
				}
			} catch (Exception e) {
				// 對話框要在 UI 執行緒開
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setMessage(ERROR_DATA);
						progress.dismiss();
					}
				});
				// Returns whatever was stored before the failure, and onPostExecute ignores it
				// when it is null or empty.
				return result;
			}
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(null);
			
			try {

				// Only a non-empty body is parsed; a null or empty result does nothing here.
				if (result != null && !result.equals("")) {

					JSONObject j = new JSONObject(result);
					String state = j.getString("state");

					if (state.equals("ok")) {

						// The map must be fetched before any marker is added, because addMarker
						// uses map directly.
						setMap();
						JSONArray jsonArray = j.getJSONArray("gps");
						// Cleared before the loop so that listCarGpsHistory holds only this
						// response's kept records.
						listCarGpsHistory.clear();
						
						if (jsonArray.length() == 0) {
							setMessage(NO_DATA);			
							progress.dismiss();
						} else {
							markerLists.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								
									JSONObject obj = jsonArray.getJSONObject(i);
									ItemCarGpsHistory itemCarGpsHistory = new ItemCarGpsHistory();
									itemCarGpsHistory.setGpsDateTime(obj.getString("gpstime"));
									itemCarGpsHistory.setLat(obj.getString("lat"));
									itemCarGpsHistory.setLng(obj.getString("lng"));
									itemCarGpsHistory.setGpsMode(obj.getString("gps"));
									itemCarGpsHistory.setSpeed(obj.getString("speed"));
									itemCarGpsHistory.setDirection(obj.getString("dir"));
									itemCarGpsHistory.setAcc(obj.getString("acc"));
									itemCarGpsHistory.setReceiveDateTime(obj.getString("rectime"));
									itemCarGpsHistory.setVoltage(obj.getString("v"));
									itemCarGpsHistory.setCheckPoint(obj.getString("cp"));
									itemCarGpsHistory.setTemp(obj.getString("t"));
									itemCarGpsHistory.setIO(obj.getString("io"));
									// The marker title uses i, the position in the JSON array, so
									// titles can skip numbers when checkData drops records.
									boolean isAddData = checkData(itemCarGpsHistory);
									if (isAddData) {
										double lat = Double.parseDouble(obj.getString("lat"));
										double lng = Double .parseDouble(obj.getString("lng"));
										addMarker(new LatLng(lat, lng), itemCarGpsHistory, i);
										listCarGpsHistory.add(itemCarGpsHistory);
									}
							}

							// Records can exist but all fail checkData, and that case shows the
							// no-data dialog as well.
							if (markerLists.size() > 0) {

								sortMarkerList();
								paintGpsHistoryTrackOnMap();
								progress.dismiss();

							} else {
								setMessage(NO_DATA);
								progress.dismiss();
							}
						}

					} else {
						setMessage(NO_DATA);
						progress.dismiss();
					}

				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				setMessage(ERROR_DATA);
				progress.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

	}
	

	/**
	 * Shows the message for ERROR_DATA or NO_DATA; any other code leaves the text empty. The
	 * dialog is not cancelable, so its only exit is the button, which goes back to the date page.
	 */
	private void setMessage(int i) {
		String s = "";
		switch (i) {
		case ERROR_DATA:
			s = "與伺服器要求歷史軌跡失敗...";
			break;

		case NO_DATA:
			s = "沒有可以顯示的紀錄...";
			break;
		}
		showMessage(
				getActivity(), 
				s, 
				false, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPrePage();
					}
				});
	}
	
	private void showMessage(Activity activity, String msg, boolean isOp,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder message = new AlertDialog.Builder(activity);
		message.setMessage(msg);
		message.setTitle("訊息");
		// isOp controls whether back or an outside tap can close the dialog; setMessage always
		// passes false.
		message.setCancelable(isOp);
		message.setPositiveButton("確定", listener);
		message.create().show();
	}
	
	/**
	 * Replaces the main content frame, passing only the vehicle id on to the date-choice fragment.
	 */
	private void setPrePage() {
		FragmentFourthChoiceDate fourthChoiceDate = new FragmentFourthChoiceDate();
		Bundle b = new Bundle();
		b.putString("id", this.id);
		fourthChoiceDate.setArguments(b);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, fourthChoiceDate);
		ft.commit();
	}
	
	/**
	 * Fetches the map, resets the camera to its starting view and registers the listeners and the
	 * info-window adapter. It runs each time a download returns "ok".
	 */
	private void setMap() {
		
		// getMap returns null when the map is not ready yet, in which case nothing is set up and
		// map stays null.
		map = mapFragment.getMap();
		
		if (map != null) {

			CameraPosition camera = new CameraPosition.Builder().target(
					new LatLng(23.678708,120.911107)).zoom(8)
					.bearing(0).tilt(0).build();
			map.animateCamera(CameraUpdateFactory
					.newCameraPosition(camera));

			map.setOnInfoWindowClickListener(this);
			// this.new creates the inner adapter bound to this fragment, so it can use
			// getActivity() to inflate views.
			map.setInfoWindowAdapter(this.new CCultureAdapter());
			map.setOnMarkerClickListener(this);

			isPause = false;

		}

	}
	
	
	// downloads the JSON data of car history gps path from the server
		private String downloadCarGpsHistoryJsonData(String url) throws IOException {

			// Timeouts are 15 seconds for connecting and 15 for each read; an IOException reaches
			// the catch in doInBackground.
			URL downloadURL = new URL(url);
			HttpURLConnection con = (HttpURLConnection) downloadURL.openConnection();
			con.setReadTimeout(15000 /* milliseconds */);
			con.setConnectTimeout(15000 /* milliseconds */);
			con.setRequestMethod("GET");
			con.connect();

			InputStream is = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// Only the first line is read, so the whole JSON reply has to arrive on one line.
			String result = reader.readLine();
			reader.close();
			con.disconnect();

			return result;

		}
		
	
	/**
	 * Holds one downloaded record exactly as the server sent its string fields; callers parse
	 * speed, direction and coordinates where they need them.
	 */
	private class ItemCarGpsHistory implements Serializable {
		String strGpsDateTime;
		String strLng;
		String strLat;
		String strGpsMode;
		String strSpeed;
		String strDirection;
		String strAcc;
		String strReceiveDateTime;
		String strVoltage;
		String strCheckPoint;
		String strTemp;
		String strIO;
		String strStay;
		String strStaytime;
		
		public void setGpsDateTime(String strGpsDateTime) {
			this.strGpsDateTime = strGpsDateTime;
		}

		public void setLng(String strLng) {
			this.strLng = strLng;
		}

		public void setLat(String strLat) {
			this.strLat = strLat;
		}

		public void setGpsMode(String strGpsMode) {
			this.strGpsMode = strGpsMode;
		}

		public void setSpeed(String strSpeed) {
			this.strSpeed = strSpeed;
		}

		public void setDirection(String strDirection) {
			this.strDirection = strDirection;
		}

		public void setAcc(String strAcc) {
			this.strAcc = strAcc;
		}

		public void setReceiveDateTime(String strReceiveDateTime) {
			this.strReceiveDateTime = strReceiveDateTime;
		}

		public void setVoltage(String strVoltage) {
			this.strVoltage = strVoltage;
		}

		public void setCheckPoint(String strCheckPoint) {
			this.strCheckPoint = strCheckPoint;
		}

		public void setTemp(String strTemp) {
			this.strTemp = strTemp;
		}

		public void setIO(String strIO) {
			this.strIO = strIO;
		}

		public void setStay(String strStay) {
			this.strStay = strStay;
		}

		public void setStaytime(String strStaytime) {
			this.strStaytime = strStaytime;
		}
		
		public String getGpsDateTime() {
			return strGpsDateTime;
		}

		public String getLng() {
			return strLng;
		}

		public String getLat() {
			return strLat;
		}

		public String getGpsMode() {
			return strGpsMode;
		}

		public String getSpeed() {
			return strSpeed;
		}

		public String getDirection() {
			return strDirection;
		}

		public String getAcc() {
			return strAcc;
		}

		public String getReceiveDateTime() {
			return strReceiveDateTime;
		}

		public String getVoltage() {
			return strVoltage;
		}

		public String getCheckPoint() {
			return strCheckPoint;
		}

		public String getTemp() {
			return strTemp;
		}

		public String getIO() {
			return strIO;
		}

		public String getStay() {
			return strStay;
		}
		
		public String getStaytime() {
			return strStaytime;
		}
	}
	
	/**
	 * Supplies the whole info-window view: a custom layout whose title text shows the marker's
	 * snippet, meaning the GPS time and the speed.
	 */
	class CCultureAdapter implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			Integer.parseInt(marker.getTitle());
			View infoWindow = getActivity().getLayoutInflater().inflate(
					R.layout.cus_info_fourth_map, null);

			TextView ctitle = (TextView) infoWindow
					.findViewById(R.id.cus_info_fourth_title);
			ctitle.setText(marker.getSnippet());

			return infoWindow;
		}

		/**
		 * The map calls this only when getInfoWindow returns null, and getInfoWindow always
		 * returns a view.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}

}
