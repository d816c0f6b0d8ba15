/*
 * Shows a list with one fixed label that opens FragmentFourthListDetail when tapped. onCreateView
 * inflates the layout, wires the list to this fragment's click handler, loads the saved account
 * and server preferences into fields, and sets the action bar title. The options menu toggles the
 * static isPause flag. The nested SearchableAdapter draws rows from filteredData, and its filter
 * rebuilds that list from users by case-insensitive name match.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

import tw.talmelio.igprs.R;

public class FragmentFourthList extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Filled from default SharedPreferences in onCreateView; a missing key yields "0", or
	 * "Server-1" for the server.
	 */
	private String username, passwd, apiURL, type, sort;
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
	/**
	 * Static, so every instance of this class shares it; the pause menu item toggles it and the
	 * filter clears it when every user matches.
	 */
	public static boolean isPause = false;
	/**
	 * users is the source list the filter scans; filteredData is the list the adapter actually
	 * displays.
	 */
	ArrayList<HashMap<String, Object>> users;
	private ArrayList<HashMap<String, Object>> filteredData = null;
	/**
	 * The single row shown; tapping it opens the detail screen.
	 */
	private String[] show_text = new String[] { "歷史軌跡2" };
	private SearchableAdapter adapter;

	/* 設定標題顯示 */
	private void set標題狀態() {
		bar = getActivity().getActionBar();
		// DISPLAY_SHOW_TITLE replaces all display flags at once, and the setters below then adjust
		// the individual flags.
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
		// Needed so this fragment receives onOptionsItemSelected callbacks.
		setHasOptionsMenu(true);

		// Inflated with a null parent, so the layout_* attributes on the XML root are not applied
		// against the container.
		View inflatedView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_fourth_list, null);

		listView = (ListView) inflatedView
				.findViewById(R.id.fragmentFourthListView);
		listView.setOnItemClickListener(this);
		ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_dropdown_item_1line,
				show_text);
		listView.setAdapter(lvAdapter);

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		username = settings.getString("username", "0");
		passwd = settings.getString("passwd", "0");
		sort = settings.getString("sort", "0");
		apiURL = settings.getString("api", "Server-1");

		set標題狀態();

		return inflatedView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_first_pause:
			// The first tap pauses and shows the start icon; the next tap resumes and restores the
			// pause icon.
			if (!isPause) {
				item.setIcon(R.drawable.start);
				isPause = true;
			} else if (isPause) {
				item.setIcon(R.drawable.pause);
				isPause = false;
			}
			break;
		// Home is consumed with no action, so it does not reach the superclass.
		case android.R.id.home:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared when the view is torn down.
		isLoop = false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The tapped position is ignored. The detail fragment replaces content_frame without a
		// back-stack entry, so Back does not return here.
		Fragment fourthListDetail = new FragmentFourthListDetail();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fourthListDetail).commit();

	}

	public class SearchableAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		private Filter mFilter = null;

		public SearchableAdapter(Context context,
				ArrayList<HashMap<String, Object>> results) {
			// A shallow clone, so the new list holds the same row HashMaps as results and later
			// clearing filteredData leaves results untouched.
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
			// The row id is simply its position in filteredData.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated on every call and convertView is ignored. Each row map must
			// hold non-null values for all seven keys read below, because toString is called on
			// each one.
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
				// Both the constraint and each name are upper-cased, so matching is a
				// case-insensitive substring test; for example "ab" matches "CAB-1". An empty
				// constraint matches every name.
				String filterString = constraint.toString().toUpperCase();
				FilterResults results = new FilterResults();
				// filteredData is rebuilt in place, and the adapter shows the new contents once
				// publishResults notifies it.
				filteredData.clear();
				for (int i = 0; i < users.size(); i++) {
					String FItem = users.get(i).get("name").toString()
							.toUpperCase();
					if (FItem.contains(filterString))
						filteredData.add(users.get(i));
				}

				// A full match, such as an empty query, resets the isPause flag.
				if (filteredData.size() == users.size())
					isPause = false;

				// count is set to the total number of users rather than the number of matches, and
				// values is left unset; publishResults reads neither.
				results.count = users.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Redraws the list from the rebuilt filteredData.
				SearchableAdapter.this.notifyDataSetChanged();
			}

		}
	}
}
