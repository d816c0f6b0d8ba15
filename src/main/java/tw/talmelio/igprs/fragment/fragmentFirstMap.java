/*
 * Shows the latest reported GPS position of one device on a Google map and refreshes it on a
 * countdown. onCreateView reads the settings and adds a MapFragment, then starts a wait loop on
 * the main thread that retries until the map is available. It then schedules MyTimerTask on the
 * Timer tm every second. Each tick counts `time` down in the action bar title, and at zero fetches
 * the device record with Http.getGPSDataWithID. That record fills the detail text, replaces the
 * marker and is stored in the `jsonObject` field, which CCultureAdapter reads to build the info
 * window. The pause menu item and the spinner change `isPause` and the map type while the timer
 * runs.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;
import tw.talmelio.igprs.Tools;

/**
 * Also acts as the listener for the map-type spinner in the action bar, which is wired up in
 * onCreateOptionsMenu.
 */
public class fragmentFirstMap extends Fragment implements AdapterView.OnItemSelectedListener {
    private ActionBar bar;
    private String idString;
    private MapFragment mapFragment;
    /**
     * The only marker on the map, replaced on each fetch; it stays null until the first fetch
     * succeeds, and the toggle, copy and street-view handlers check for that.
     */
    private Marker marker;
    private GoogleMap map;
    /**
     * The last fetched record, written by add地圖標記 on the UI thread and read by CCultureAdapter
     * when an info window is drawn.
     */
    private JSONObject jsonObject;
    /**
     * Address resolved from the last record's coordinates in set下面簡單文字框 and reused in both the
     * detail text and the info window.
     */
    private String address;
    private TextView detail_text;
    /**
     * Remembered so that each new marker from a later fetch opens its info window again if the
     * toggle is on.
     */
    private boolean isShowDetail = false;
    /**
     * Threshold in km/h that the converted speed must exceed before the marker uses the over-speed
     * icon.
     */
    private int speedLimit;
    private SharedPreferences preferences;
    private String username;
    private String passwd;
    private String apiURL;
    private String apiServer;
    /**
     * Seconds between fetches; `time` is reset to this after each successful fetch.
     */
    private int timeOrigin;
    /**
     * Ticks left before the next fetch; it is only changed on the timer thread and shown in the
     * title on the UI thread.
     */
    private int time;
    /**
     * While true, ticks only show the paused title and leave `time` unchanged, so the countdown
     * resumes where it stopped.
     */
    private boolean isPause;
    private Tools tools;
    private int pagesinglelimit;

    private boolean isLoop;

    @Override
    public void onResume() {
        Log.i("onResume()", "Test1");

        super.onResume();
        Log.i("onResume()", "Test2");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoop = false;
        // Stops further ticks; once cancelled, this Timer cannot schedule tasks again.
        tm.cancel();
        map = null;
        jsonObject = null;
        marker = null;
        try {
            // preferences is only set in onCreateView, so the NullPointerException catch covers a
            // fragment destroyed before its view was created.
            preferences.edit().putString("pause", String.valueOf(isPause)).commit();

        } catch (NullPointerException e) {

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //繪製選單
        setHasOptionsMenu(true);
        // Kept in a field because convertTime is needed later for stay durations in both the text
        // box and the info window.
        tools = new Tools(getActivity());
        //由於VIEW要提供給FRAGMENT所以需要背景一個標籤加載器
        LayoutInflater lf = LayoutInflater.from(getActivity());
        //加載fragment_first_map.xml
        View view = lf.inflate(R.layout.fragment_first_map, null);

        //初始化詳細資訊開關
        init詳細開關(view);
        // Written from the timer thread through runOnUiThread by set下面簡單文字框.
        detail_text = (TextView) view.findViewById(R.id.detail_text);


        //創建要顯示的地圖區
        //創建地圖顯視模式 定義中心點 定義顯視縮放
        CameraPosition cp = new CameraPosition.Builder().target(new LatLng(23.678708, 120.911107)).zoom(8).build();
        //創建地圖最初顯視模式
        mapFragment = MapFragment.newInstance(new GoogleMapOptions()
                .camera(cp));
        //將地圖顯示在 R.id.fragment_first_full_map_content 內
        getFragmentManager().beginTransaction().replace(R.id.fragment_first_full_map_content, mapFragment).commit();


        // Precondition: the fragment arguments must hold an "id" entry, otherwise this throws
        // before any setting is read.
        idString = getArguments().get("id").toString();
        //讓標題顯示為空白的

        set標題狀態();

        // Settings are stored as strings, so the numeric ones below are parsed and throw
        // NumberFormatException on non-numeric values.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        username = preferences.getString("username", getResources().getString(R.string.igps_setting_user_name_default, "123"));
        passwd = preferences.getString("passwd", getResources().getString(R.string.igps_setting_user_passwd_default, "123"));
        timeOrigin = Integer.parseInt(preferences.getString("time", "30"));
        // Compared against km/h values in add地圖標記, for example 105 means markers above 105 km/h
        // get the over-speed icon.
        speedLimit = Integer.parseInt(preferences.getString("speed", "105"));
        pagesinglelimit = Integer.parseInt(getResources().getString(R.string.igps_setting_paging, "10"));
        apiURL = preferences.getString("api", "Server-1");
        //使用String產生要連線的api路徑
        apiServer = APIServer.getAPIServer(apiURL);
        // Boolean.parseBoolean gives true only for "true", so the "0" default reads as false; the
        // wait loop also sets this to false once the map is ready.
        isPause = Boolean.parseBoolean(preferences.getString("pause", "0"));
        // Starting at 1 makes the first tick count down to 0 and fetch at once, instead of waiting
        // a full interval.
        time = 1;
        wait地圖載入成功開始迴圈json();

        return view;
    }

    /**
     * Posts a check two seconds later; while getMap returns null it reposts itself every second,
     * and once the map exists it sets up the camera and adapter and starts the one-second timer.
     */
    private void wait地圖載入成功開始迴圈json() {
        //確定地圖有開啟否則不會動作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //如果地圖有啟動才要動作
                //檢查map是否一片空白
                map = mapFragment.getMap();
                if (map == null) {
                    //如果一片空白表示尚未啟動要繼續循環sleep 1000，畫面已關閉就停止
                    if (getView() != null) new Handler().postDelayed(this, 1000);
                } else {
                    // A closer fixed view shown until the first fetch moves the camera to the
                    // device.
                    CameraPosition cp = new CameraPosition.Builder().target(new LatLng(24.493397, 120.965675)).zoom(17).bearing(0).tilt(0).build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
                    // Must be set before markers are added so their info windows use the custom
                    // layout.
                    map.setInfoWindowAdapter(new CCultureAdapter());
                    //當地圖產生之後再開始進行post請求

                    //這個mTimerTask每秒執行一次，倒數結束才送出api
                    mTimerTask = new MyTimerTask();
                    isPause = false;
                    try {
                        // Delay 0 makes the first tick run immediately; schedule throws
                        // IllegalStateException if onDestroy already cancelled tm, which is
                        // ignored here.
                        tm.schedule(mTimerTask, 0, 1000);
                    } catch (IllegalStateException e) {
                    }
                }
            }
        }, 2000);

    }

    /**
     * Runs on the timer thread: parses the record into labelled strings, then hands them to the UI
     * thread to fill detail_text. Any JSONException, including from a missing key whose value is
     * otherwise ignored, abandons the update and leaves the old text.
     */
    private void set下面簡單文字框(JSONObject jsonObject) {
        String id;
        String name;
        String voltageString;
        String gpString;
        String rectime;
        String cpString;
        String gpString_;
        String speedString;
        String stayString = "";
        String staytimeString = "";
        String strTemp = "";
        try {
            id = jsonObject.getString("id");
            name = jsonObject.getString("name");
            jsonObject.getString("gpstime");
            double latD = jsonObject.getDouble("lat");
            double lngD = jsonObject.getDouble("lng");
            address = new Tools(getActivity()).get地址From經緯度(latD, lngD);

            // A "gps" value of 1 means a live position, anything else the last known one; a
            // non-numeric value throws NumberFormatException, which is not caught here.
            int digital = Integer.parseInt(jsonObject.getString("gps"));
            if (digital == 1) {
                gpString = "即時位置";
            } else {
                gpString = "最後位置";
            }
            // Speed arrives in tenths of a knot, for example "300" gives 30.0 knots and 30.0 *
            // 1.852 = 55.56, shown as 55 km/h.
            double speedDouble = Integer.parseInt(jsonObject.getString("speed")) / 10.0;
            speedString = "車速：" + String.valueOf((int) (speedDouble * 1.852)) + "公里";
            jsonObject.getString("dir");
            String cp = jsonObject.getString("cp");
            // Codes 0 to 2 map to power modes; any other code gets the unknown-state label.
            if (cp.equals("0")) {
                cpString = "GPS供電";
            } else if (cp.equals("1")) {
                cpString = "GPS省電";
            } else if (cp.equals("2")) {
                cpString = "GPS超省電";
            } else {
                cpString = "GPS狀態不明";
            }
            // Read only for its possible JSONException; none of the branches change the text.
            String acc = jsonObject.getString("acc");
            if (acc.equals("NO")) {
            } else if (acc.equals("ON")) {
            } else if (acc.equals("OFF")) {
            } else {
            }
            // An empty temperature leaves strTemp empty, so nothing extra appears after the
            // voltage.
            String tp = jsonObject.getString("t");
            if (tp.equals("")) {
            } else {
                strTemp = "溫度：" + tp + "℃";
            }
            float voltageFloat = 0;
            // A voltage that does not parse stays 0, shown as 0.0v rather than aborting the
            // update.
            try {
                voltageFloat = Float.parseFloat(jsonObject.getString("v"));
            } catch (NumberFormatException e) {
            }
            // Voltage is in tenths of a volt, for example "125" gives 12.5v.
            float voltageFloatOK = voltageFloat / 10;
            voltageString = "電壓：" + voltageFloatOK + "v";
            rectime = "接收時間：" + jsonObject.getString("rectime");
            gpString_ = "衛星狀態：" + gpString;

            // Only codes 1 and 2 produce a stay label; any other non-empty code leaves it empty.
            if (!jsonObject.getString("stay").equals("")) {
                if (jsonObject.getString("stay").equals("1")) {
                    stayString = "怠速停留";
                } else if (jsonObject.getString("stay").equals("2")) {
                    stayString = "停留";
                }
            }
            if (!jsonObject.getString("staytime").equals("")) {
                staytimeString = "停留時間: " + tools.convertTime(Integer.parseInt(jsonObject.getString("staytime")));
            }


            // The fragment may already be detached when the fetch returns, in which case the text
            // is not updated.
            if (getActivity() != null) {
                final String finalId = id;
                final String finalName = name;
                final String finalRectime = rectime;
                final String finalSpeedString = speedString;
                final String finalVoltageString = voltageString;
                final String finalCpString = cpString;
                final String finalGpString_ = gpString_;
                final String finalStayString = stayString;
                final String finalStaytimeString = staytimeString;
                final String finalStrTemp = strTemp;
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The stay line is added only when a stay label or stay time
                                // exists, so records without them get one line less.
                                if (finalStayString.equals("") && finalStaytimeString.equals("")) {
                                    detail_text.setText(finalName + " (" + finalId + ") \n" + finalRectime + "\n" + finalGpString_ + "/" + finalCpString + "\n" + finalSpeedString + " " + finalVoltageString + " " + finalStrTemp + "\n" + address);

                                } else {
                                    detail_text.setText(finalName + " (" + finalId + ") \n" + finalRectime + "\n" + finalGpString_ + "/" + finalCpString + "\n" + finalSpeedString + " " + finalVoltageString + " " + finalStrTemp + "\n" + finalStayString + " / " + finalStaytimeString + "\n" + address);
                                }

                            }
                        }
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The listener shows or hides the current marker's info window and records the choice; before
     * the first fetch the marker is null and the catch just keeps the flag.
     */
    private void init詳細開關(View view) {
        ToggleButton mtoggleButton = (ToggleButton) view.findViewById(R.id.detail_toggle);
        mtoggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (isChecked) {
                        isShowDetail = true;
                        marker.showInfoWindow();
                    } else {
                        isShowDetail = false;
                        marker.hideInfoWindow();
                    }
                } catch (NullPointerException e) {

                }

            }
        });

    }


    /**
     * Sets the action bar to show a title with an up arrow and no home icon; the title starts
     * blank and later shows the countdown or paused text.
     */
    private void set標題狀態() {
        //顯示選單
        //消除標題
        bar = getActivity().getActionBar();
        // setDisplayOptions with a single flag replaces all display flags, so the following calls
        // then set each one explicitly.
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayUseLogoEnabled(false);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setTitle("");
        bar.show();
    }

    /**
     * Uses the spinner placed in the menu item's action view, fills it with the three map-type
     * labels and routes selections to onItemSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //指定menu不能是用this而是使用的VIEW內獲得的
        inflater.inflate(R.menu.firstl_map, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_first_spinner);
        mapSpinner = (Spinner) menuItem.getActionView();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, mapSpinnerString);
        //設定下拉式綁定字串內容
        mapSpinner.setAdapter(adapter);
        mapSpinner.setOnItemSelectedListener(this);


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Enabled by setDisplayHomeAsUpEnabled; goes back by replacing the content frame with
            // a new list fragment, which destroys this one and stops its timer.
            case android.R.id.home:
                FragmentFirstList fragmentFirstList = new FragmentFirstList();
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragmentFirstList).commit();
                return true;

            case R.id.menu_first_copy:
                //座標複製
                if (marker != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    LatLng latLng = marker.getPosition();
                    // Copies the marker position as "latitude,longitude" plain text; nothing
                    // happens before the first marker exists.
                    ClipData clip = ClipData.newPlainText("label", latLng.latitude + "," + latLng.longitude);
                    clipboard.setPrimaryClip(clip);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("訊息");
                    builder.setMessage("複製成功!");

                    builder.show();
                }
                return true;
            // Flips isPause and shows the icon for the action that tapping would do next: start
            // while paused, pause while running.
            case R.id.menu_first_pause:
                if (!isPause) {
                    item.setIcon(R.drawable.start);
                    isPause = true;
                } else if (isPause) {
                    item.setIcon(R.drawable.pause);
                    isPause = false;

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Created when the map becomes ready and run by tm once a second.
     */
    private MyTimerTask mTimerTask;

    /**
     * 在地圖上加入位置標記
     *
     * @param jsonObject
     */
    private void add地圖標記(final JSONObject jsonObject) {
        // Called from the timer thread; a detached fragment has no activity to post to, so the
        // update is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarkerOptions markerOptions;
                try {
                    //經緯度
                    double latD = jsonObject.getDouble("lat");
                    double lngD = jsonObject.getDouble("lng");
                    LatLng latLng = new LatLng(latD, lngD);
                    markerOptions = new MarkerOptions().position(latLng).draggable(false).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                    // Removes the previous marker so only the latest position is shown.
                    map.clear();

                    //取得上一個zoom 不要每次都進行zoom
                    float defaultZoom = map.getCameraPosition().zoom;
                    // Keeps the user's current zoom and only recentres, with bearing and tilt
                    // reset to 0.
                    CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(defaultZoom).bearing(0).tilt(0).build();

                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
                    //這邊設置為多次呼叫跟新jsonObject
                    //並準備轉為json傳給cutom用的變數
                    fragmentFirstMap.this.jsonObject = jsonObject;
                    // Read after the record is stored, so a missing key here still leaves the info
                    // window with the new record.
                    String accString = jsonObject.getString("acc");
                    int speed = jsonObject.getInt("speed");
                    float dir = jsonObject.getInt("dir");
                    // Direction is in tenths of a degree, for example 2255 becomes a 225.5 degree
                    // rotation; 0 stays 0.
                    if (dir > 0) {
                        dir = dir / 10;
                    }
                    // Tenths of a knot to km/h, cut to a whole number: 565 becomes 56.5, and
                    // 56.5 * 1.852 = 104.6, which is cut to 104.
                    int speedDoubleOK = (int) (speed / 10.0 * 1.852);
                    try {
                        //檢查速度 或是速度門檻
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.normal));
                        // Each later check overrides the earlier icon, so a stay code of 1 wins
                        // over speeding, which wins over ignition off.
                        if (accString.equals("OFF")) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stop));
                        }
                        // For example a speed of 600 gives 60.0 knots, 60.0 * 1.852 = 111.12, cut
                        // to 111, which exceeds a limit of 105.
                        if (speedDoubleOK > speedLimit) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.over));
                        }
                        if (jsonObject.getString("stay").equals("1")) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stay));
                        }
                        //設置圖釘

                        marker = map.addMarker(markerOptions);
                        // The marker image is rotated to the heading computed above.
                        marker.setRotation(dir);
                        if (isShowDetail) {
                            marker.showInfoWindow();
                        }


                    } catch (JSONException e) {
                        Log.i("add地圖標記:JSONException", e.toString());
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    Log.i("add地圖標記:JSONException", e.toString());
                    e.printStackTrace();
                }
            }
        });

    }


    Spinner mapSpinner;
    /**
     * Spinner positions 0 to 2 are matched by the switch in onItemSelected.
     */
    String[] mapSpinnerString = {"街道圖", "衛星圖", "街景圖"};
    /**
     * Created with the fragment; once cancelled in onDestroy it cannot be reused.
     */
    Timer tm = new Timer();

    /**
     * Ignores selections made before the map exists, since there is nothing to change yet.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
            // Opens street view instead of changing the map type, and moves the spinner back to
            // position 0 so choosing this entry again fires another selection.
            case 2:
                //開啟街景畫面
                mapSpinner.setSelection(0);
                // 還沒有位置時不開街景
                if (marker == null) {
                    break;
                }
                // Passes the current marker coordinates to the street view activity under the keys
                // "lat" and "lng".
                Bundle bundle = new Bundle();
                bundle.putDouble("lat", marker.getPosition().latitude);
                bundle.putDouble("lng", marker.getPosition().longitude);
                startActivity(new Intent(getActivity(), StreetViewPanoramaBasicDemoActivity.class).putExtras(bundle));
                break;

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Runs on the Timer's background thread, so the blocking fetch is kept off the main thread and
     * every UI change is posted with runOnUiThread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // After the fragment is detached, ticks do nothing until onDestroy cancels the timer; nothing
            // touches the UI.
            if (getActivity() == null) {

                return;

            } else if (isPause) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bar.setTitle("暫停中...");
                    }
                });
                return;

            }
            // With timeOrigin 30, time goes 30 to 29 and so on until it reaches 0 on the thirtieth
            // tick, giving one fetch about every 30 seconds.
            time--;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bar.setTitle(time + "秒");
                }
            });
            // Uses <= rather than == so that after a failed fetch the next tick, now at -1, tries
            // again instead of waiting a full interval.
            if (time <= 0) {
                try {
                    // The text box runs before the marker update so that `address` is already
                    // resolved when the info window reads it.
                    JSONObject jsonObject = Http.getGPSDataWithID(getActivity(), idString);
                    set下面簡單文字框(jsonObject);
                    add地圖標記(jsonObject);


                    // Reset only after a successful fetch; an HttpException leaves time at or
                    // below zero.
                    time = timeOrigin;
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*********************自制資訊框************************/
    class CCultureAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Builds the whole info window from the shared jsonObject field, the last fetched record,
         * rather than from the marker argument; any JSONException leaves the subtitle blank.
         */
        @Override
        public View getInfoWindow(final Marker marker) {
            // Getting view from the layout file cus_info_culture
            //這邊要用getactivity而非GOOGLEMAP的getContext();
            View v = getActivity().getLayoutInflater().inflate(R.layout.cus_info_culture, null);
            String name, id, gpstime, rectime, gpString;
            double speedDouble;
            int speedDoubleOK;
            float voltageFloat;
            float voltageFloatOK;
            String accString;
            double latD, lngD;
            // All details go into this one TextView as a multi-line string.
            TextView tvSubtitle = (TextView) v.findViewById(R.id.cus_info_subtitle);
            try {
                name = jsonObject.getString("name");
                id = jsonObject.getString("id");
                rectime = jsonObject.getString("rectime");
                gpstime = jsonObject.getString("gpstime");
                speedDouble = Integer.parseInt(jsonObject.getString("speed")) / 10.0;
                speedDoubleOK = (int) (speedDouble * 1.852);
                String speedDoubleOKString = String.valueOf(speedDoubleOK) + "公里";
                try {
                    // Voltage in tenths of a volt is formatted with one decimal, for example 125
                    // becomes 12.5V; a non-integer value falls back to 0.
                    voltageFloat = Integer.parseInt(jsonObject.getString("v"));
                } catch (NumberFormatException e) {
                    voltageFloat = 0;
                    tvSubtitle.setText("NumberFormatException");
                }
                DecimalFormat df = new DecimalFormat("0.0");

                voltageFloatOK = voltageFloat / 10;
                String voltageFloatOKString = df.format(voltageFloatOK) + "V";


                latD = jsonObject.getDouble("lat");
                lngD = jsonObject.getDouble("lng");

                // After the divide by 10, headings fall into eight 45 degree sectors centred on
                // the compass points, for example 2255 gives 225.5, which is south-west; 0 and
                // negative values land in north.
                double dir = jsonObject.getDouble("dir");
                if (dir > 0) {
                    dir = dir / 10;
                }

                String dirString = "";
                if (dir >= 337.5 || dir <= 22.5) {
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
                // NO becomes empty and drops the ACC prefix; ON and OFF get labels, and any other
                // code is shown as it stands after the prefix.
                accString = jsonObject.getString("acc");
                if (accString.equals("NO")) {
                    accString = "";
                } else if (accString.equals("ON")) {
                    accString = "開啟";
                } else if (accString.equals("OFF")) {
                    accString = "熄火";
                }
                if (!accString.isEmpty()) {
                    accString = "ACC：" + accString;
                }
                String cp = jsonObject.getString("cp");
                String cpString = "";
                if (cp.equals("0")) {
                    cpString = "GPS供電";
                } else if (cp.equals("1")) {
                    cpString = "GPS省電";
                } else if (cp.equals("2")) {
                    cpString = "GPS超省電";
                } else {
                    cpString = "Unknow";
                }
                // An empty temperature adds no line; otherwise it adds its own line before the
                // address.
                String tp = jsonObject.getString("t");
                if (tp.equals("")) {
                    tp = "";
                } else {
                    tp = "溫度：" + tp + "℃" + "\n";
                }
                String gps = jsonObject.getString("gps");
                int digital = Integer.parseInt(gps);
                if (digital == 1) {
                    gpString = "即時位置";
                } else {
                    gpString = "最後位置";
                }
                String stay = "";
                String staytime = "";

                // The stay line appears only when both stay and staytime are non-empty; a stay
                // code other than 1 or 2 leaves just the time after the separator.
                if (!jsonObject.getString("stay").equals("") && !jsonObject.getString("staytime").equals("")) {
                    if (!jsonObject.getString("stay").equals("")) {
                        if (jsonObject.getString("stay").equals("1")) {
                            stay = "怠速停留";
                        } else if (jsonObject.getString("stay").equals("2")) {
                            stay = "停留";
                        }
                    }
                    if (!jsonObject.getString("staytime").equals("")) {
                        staytime = "停留時間: " + tools.convertTime(Integer.parseInt(jsonObject.getString("staytime")));
                    }

                    stay = stay + " / " + staytime + "\n";
                }
                // address is the value set by the most recent set下面簡單文字框 call.
                tvSubtitle.setText(name + "\n" + "內碼：" + id + "\n" + "衛星時間：" + gpstime + "\n" + "接收時間：" + rectime
                        + "\n" + "衛星狀態：" + gpString + "/" + cpString + "\n" + "北緯：" + latD + "  東經：" + lngD + "\n"
                        + "速度：" + speedDoubleOKString + " 方向：" + dirString + "\n" + "電壓：" + voltageFloatOKString + " " + accString + "\n"
                        + stay + tp + "地址：" + address);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;
        }

        /**
         * Returning null is allowed because getInfoWindow always returns a view, and the map only
         * asks for contents when getInfoWindow returns null.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }
}
