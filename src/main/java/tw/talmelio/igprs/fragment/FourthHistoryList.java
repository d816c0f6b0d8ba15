/*
 * Shows one vehicle's track records for a chosen day and hour range as a list. onCreateView builds
 * the adapter over users. It reads id, date, start and end from the arguments, and the account and
 * server from the default preferences, then asks RESTful for the history. Each returned record
 * becomes a row through add紀錄, which also starts an address lookup that rewrites that row's
 * address when it answers. Both the error dialog's button and the action bar's home go back
 * through setPrePage to the date screen for the same id.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import tw.talmelio.igprs.APIServer;
import tw.talmelio.igprs.R;
import tw.talmelio.igprs.RESTful;
import tw.talmelio.igprs.Tools;
import tw.talmelio.igprs.pojo.HistoryLocationPOJO;
import tw.talmelio.igprs.pojo.HistoryLocationResponsePOJO;

/**
 *  歷史軌跡列表：選擇日期與時段內的紀錄，每筆一列
 */
public class FourthHistoryList extends Fragment {
	private String id;
	/**
	 * Row maps backing the adapter; each map's keys match the from-array given to SimpleAdapter,
	 * and rows are only appended here.
	 */
	private ArrayList<HashMap<String, Object>> users = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View inflatedView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_fourth_list_detail, null);
		ListView listView = (ListView) inflatedView
				.findViewById(R.id.fragmentFourthListDetailView);
		adapter = new SimpleAdapter(getActivity(), users, R.layout.list_first,
				new String[] { "gpstime", "speed", "acc", "address" },
				new int[] { R.id.list_first_gpstime, R.id.list_first_speed,
						R.id.list_first_acc, R.id.list_first_address });
		listView.setAdapter(adapter);

		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(this.getResources().getString(R.string.main_btn_history));

		id = getArguments().getString("id");
		String date = getArguments().getString("date");
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String username = preferences.getString("username", "0");
		String passwd = preferences.getString("passwd", "0");
		String apiServer = APIServer.getAPIServer(preferences.getString("api", "Server-1"));

		try {
			// Start and end are the date argument with the start or end argument appended as-is.
			RESTful.mm歷史軌跡(date + getArguments().getString("start"),
					date + getArguments().getString("end"), id, username,
					passwd, "0", apiServer,
					new RESTful.OnRestRequestDoneListener<HistoryLocationResponsePOJO>() {
						@Override
						public void onDone(HistoryLocationResponsePOJO result) {
							// Rows are added in the order the server returns them; the notify
							// afterwards redraws the list once for the whole batch.
							for (HistoryLocationPOJO pojo : result.gps) {
								add紀錄(pojo);
							}
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onError(String message) {
							// The dialog's button leads back to the date screen through
							// setPrePage.
							new Tools(getActivity()).dialogHaveExit(message,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											setPrePage();
										}
									});
						}
					});
		} catch (IOException e) {
			// An IOException from starting the request is only printed; the view is still
			// returned, with an empty list.
			e.printStackTrace();
		}

		return inflatedView;
	}

	// 一筆紀錄一列，地址查到後填入
	private void add紀錄(HistoryLocationPOJO pojo) {
		// The map is final so the address callbacks below can write into this same row after it is
		// added; until then the row shows pojo.address.
		final HashMap<String, Object> item = new HashMap<String, Object>();
		// The speed below is read in tenths of a knot and truncated to whole km, e.g. 250 gives
		// 250 / 10.0 * 1.852 = 46.3, shown as 46公里.
		item.put("gpstime", pojo.gpstime);
		// 節轉公里
		item.put("speed", "車速:" + (int) (pojo.speed / 10.0 * 1.852) + "公里 ");
		String acc = pojo.acc;
		// Only the exact strings ON and OFF get a label; any other value, including null, leaves
		// the ACC column empty.
		if ("ON".equals(acc)) {
			acc = "ACC:開啟";
		} else if ("OFF".equals(acc)) {
			acc = "ACC:熄火";
		} else {
			acc = "";
		}
		item.put("acc", acc);
		item.put("address", pojo.address);
		// The row is in the list before its lookup starts, so the lookup's answer updates a row
		// that is already displayed.
		users.add(item);

		// Each record starts its own lookup; onDone writes the found address, onError writes the
		// message itself, and either one redraws the list.
		RESTful.mm查詢地址(pojo.lat, pojo.lng, new RESTful.OnRestRequestDoneListener<String>() {
			@Override
			public void onDone(String result) {
				item.put("address", result);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String message) {
				item.put("address", message);
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow enabled in onCreateView returns to the date screen; other items go to the
		// default handling.
		if (item.getItemId() == android.R.id.home) {
			setPrePage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Replaces this fragment with a new date screen, passing only the vehicle id in its arguments.
	 */
	private void setPrePage() {
		FragmentFourthChoiceDate fourthChoiceDate = new FragmentFourthChoiceDate();
		Bundle b = new Bundle();
		b.putString("id", this.id);
		fourthChoiceDate.setArguments(b);
		getFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fourthChoiceDate).commit();
	}
}
