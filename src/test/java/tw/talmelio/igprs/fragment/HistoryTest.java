/*
 * Robolectric tests of the fourth tab's history screens against the stub server. Day 30 is picked
 * with calendar month argument 9, which the records show as October 2020. dateScreen launches the
 * app, opens the first vehicle, picks the day and sets the hour seek bars. The tests then open the
 * history list or the history map from the menu, reading the map's fields by reflection. They
 * check markers, the polyline, info windows, search by hour, playback and the speed and ACC
 * filter.
 */
package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private MainActivity activity;

    /** Tab 4, its first vehicle (HDGP1001), then the date screen with the day and hours set. */
    private void dateScreen(int day, int from, int to) throws Exception {
        activity = Harness.launch(Harness.USER, Harness.PASS);
        activity.findViewById(R.id.main_fourth).performClick();
        openFirstVehicle();
        Harness.idle(100);
        // Clicking a vehicle on the fourth tab replaces the list with the date screen.
        assertTrue(Harness.content(activity) instanceof FragmentFourthChoiceDate);
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        // A day of 0 skips the calendar, leaving no day picked.
        if (day > 0) {
            calendar.onSelectedDayChange(null, 2020, 9, day);
        }
        ((SeekBar) activity.findViewById(R.id.fragmentFourthChoiceDateSeek1)).setProgress(from);
        ((SeekBar) activity.findViewById(R.id.fragmentFourthChoiceDateSeek2)).setProgress(to);
    }

    private void openFirstVehicle() {
        // Waits for all twelve vehicles before clicking, since the list fills only after the
        // request returns.
        Harness.list(activity, R.id.fragmentFourthListDetailView, 12).performItemClick(null, 0, 0);
    }

    private void filter(boolean on, boolean accOn, int limit) {
        ((Switch) activity.findViewById(R.id.fragmentFourthChoiceDateSwitch1)).setChecked(on);
        ((Switch) activity.findViewById(R.id.fragmentFourthChoiceDateSwitch2)).setChecked(accOn);
        ((SeekBar) activity.findViewById(R.id.fragmentFourthChoiceDateSeek3)).setProgress(limit);
    }

    @Test
    public void theHistoryListShowsTheDaysRecordsBetweenTheHours() throws Exception {
        dateScreen(30, 7, 12);
        shadowOf(activity).clickMenuItem(R.id.menu_fourth_search_list);
        Harness.idle(100);
        assertTrue(Harness.content(activity) instanceof FourthHistoryList);
        ListView list = activity.findViewById(R.id.fragmentFourthListDetailView);
        // Hours 7 to 12 keep four of the day's seven records, the last at 12:10. Waiting for every
        // row to end in 查無地址! makes sure each address lookup has answered.
        Harness.waitFor("the records' addresses", () -> list.getAdapter().getCount() == 4
                && Harness.rows(list).stream().allMatch(row -> row.endsWith("查無地址!")));
        List<String> rows = Harness.rows(list);
        // Row 1's 101 km/h is the map's 101.9 truncated.
        assertEquals("2020-10-30 07:15:00 車速:46公里  ACC:開啟 查無地址!", rows.get(0));
        assertEquals("2020-10-30 08:05:00 車速:101公里  ACC:開啟 查無地址!", rows.get(1));
        assertEquals("2020-10-30 12:10:00 車速:0公里  ACC:熄火 查無地址!", rows.get(3));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Harness.idle(100);
        assertTrue(Harness.content(activity) instanceof FragmentFourthChoiceDate);
    }

    @Test
    public void aDayWithoutRecordsListsNone() throws Exception {
        // Day 28 has no records, so the list stays empty after a fixed wait.
        dateScreen(28, 0, 23);
        shadowOf(activity).clickMenuItem(R.id.menu_fourth_search_list);
        Harness.idle(1500);
        ListView list = activity.findViewById(R.id.fragmentFourthListDetailView);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void noDayPickedAsksForOne() throws Exception {
        dateScreen(0, 0, 23);
        shadowOf(activity).clickMenuItem(R.id.menu_fourth_search);
        // Searching with no day picked only shows a toast and stays on the date screen.
        assertEquals("請選擇時間", ShadowToast.getTextOfLatestToast());
        assertTrue(Harness.content(activity) instanceof FragmentFourthChoiceDate);
    }

    @Test
    public void theDateScreenKeepsItsChoicesInTheSettings() throws Exception {
        dateScreen(30, 6, 18);
        filter(true, true, 50);
        activity.findViewById(R.id.main_first).performClick();
        Harness.idle(100);
        // Leaving for another tab saves the choices; the from hour is stored as the string 6.
        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(activity).getString("from", ""));

        activity.findViewById(R.id.main_fourth).performClick();
        openFirstVehicle();
        Harness.idle(100);
        // Reopening the date screen restores hours, speed limit and both switches from the
        // settings, read through their labels.
        assertEquals("從6點", Harness.text(activity.findViewById(R.id.fragmentFourthChoiceDateT1)));
        assertEquals("到18點", Harness.text(activity.findViewById(R.id.fragmentFourthChoiceDateT2)));
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.fragmentFourthChoiceDateSeek3)).getProgress());
        assertEquals("開啟過濾", Harness.text(activity.findViewById(R.id.fragmentFourthChoiceDateSwitch1)));
        assertEquals("ACC狀態:開啟才顯示", Harness.text(activity.findViewById(R.id.fragmentFourthChoiceDateSwitch2)));
    }

    /** Opens the history map from the date screen and waits for its markers. */
    private FragmentFourthFullMap historyMap() {
        shadowOf(activity).clickMenuItem(R.id.menu_fourth_search);
        Harness.idle(100);
        FragmentFourthFullMap fragment = (FragmentFourthFullMap) Harness.content(activity);
        // Markers appear only after the request returns, so this waits for at least one.
        Harness.waitFor("the track", () -> !Harness.markers(fragment).isEmpty());
        return fragment;
    }

    private static List<String> times(List<Marker> markers) {
        List<String> times = new ArrayList<>();
        for (Marker marker : markers) {
            // Characters 11 to 16 of a snippet such as 2020-10-30 08:05:00 are the hour and
            // minute, 08:05.
            times.add(marker.getSnippet().substring(11, 16));
        }
        return times;
    }

    @Test
    public void theHistoryMapJoinsTheDaysPointsInTimeOrder() throws Exception {
        dateScreen(30, 0, 23);
        FragmentFourthFullMap fragment = historyMap();
        // markerLists holds the track in time order, and the single polyline joins all seven
        // points, ending on the last marker.
        List<Marker> track = ReflectionHelpers.getField(fragment, "markerLists");
        assertEquals(List.of("06:30", "07:15", "08:05", "09:40", "12:10", "17:45", "18:20"), times(track));
        GoogleMap map = ReflectionHelpers.getField(fragment, "map");
        List<?> lines = ReflectionHelpers.getField(map, "polylines");
        assertEquals(1, lines.size());
        List<LatLng> points = ReflectionHelpers.getField(lines.get(0), "points");
        assertEquals(7, points.size());
        assertEquals(track.get(6).getPosition(), points.get(6));

        track.get(2).showInfoWindow();
        assertEquals("2020-10-30 08:05:00\n時速:101.9", Harness.text(activity.findViewById(R.id.cus_info_fourth_title)));

        ((EditText) activity.findViewById(R.id.fourthFullMapStart)).setText("7");
        ((EditText) activity.findViewById(R.id.fourthFullMapEnd)).setText("9");
        // Searching hours 7 to 9 leaves three markers on the map and trims markerLists to the same
        // three.
        activity.findViewById(R.id.fourthFullMapSearch).performClick();
        assertEquals(List.of("07:15", "08:05", "09:40"), times(Harness.markers(fragment)));
        assertEquals(List.of("07:15", "08:05", "09:40"), times(track));
    }

    @Test
    public void playWalksTheMarkers() throws Exception {
        // Hours 17 to 18 give two markers, 17:45 and 18:20.
        dateScreen(30, 17, 18);
        FragmentFourthFullMap fragment = historyMap();
        shadowOf(activity).clickMenuItem(R.id.fragment_fourth_pause);
        // a search during the play leaves the play on the markers it started with
        ((EditText) activity.findViewById(R.id.fourthFullMapStart)).setText("18");
        ((EditText) activity.findViewById(R.id.fourthFullMapEnd)).setText("18");
        activity.findViewById(R.id.fourthFullMapSearch).performClick();
        Harness.waitFor("the end of the play", () -> !(boolean) ReflectionHelpers.getField(fragment, "isPlayOrder"));
        GoogleMap map = ReflectionHelpers.getField(fragment, "map");
        CameraPosition camera = map.getCameraPosition();
        // The camera and info window end on 18:20, the last point played and the only marker left
        // after the search.
        assertEquals(Harness.markers(fragment).get(0).getPosition().toString(), camera.target.toString());
        assertTrue(Harness.text(activity.findViewById(R.id.cus_info_fourth_title)).startsWith("2020-10-30 18:20:00"));
    }

    @Test
    public void theFilterHidesSlowPointsAndKeepsTheChosenAcc() throws Exception {
        dateScreen(30, 0, 23);
        filter(true, true, 50);
        // Filter on, ACC on only and limit 50 keep 08:05, 17:45 and 18:20.
        assertEquals(List.of("08:05", "17:45", "18:20"), times(Harness.markers(historyMap())));

        dateScreen(30, 0, 23);
        // ACC off with limit 0 keeps the off points 06:30 and 12:10, so a limit of 0 does not hide
        // the 0 km/h point at 12:10.
        filter(true, false, 0);
        assertEquals(List.of("06:30", "12:10"), times(Harness.markers(historyMap())));
    }

    @Test
    public void aDayWithoutPointsSaysSoAndGoesBack() throws Exception {
        dateScreen(28, 0, 23);
        shadowOf(activity).clickMenuItem(R.id.menu_fourth_search);
        // A day without points brings a message whose OK returns to the date screen.
        Harness.pressOk("沒有可以顯示的紀錄...");
        assertTrue(Harness.content(activity) instanceof FragmentFourthChoiceDate);
    }
}
