/*
 * Robolectric tests of the first tab's vehicle list, run against the stub server through Harness.
 * launch saves the account and opens MainActivity, and firstRefresh waits for rows. names cuts
 * each row's text at its first space to get the plate. The tests cover paging through the action
 * sheet, search and pause of the refresh countdown, and the status icon chosen per row. They also
 * cover the speed and sort settings and stay times.
 */
package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentFirstListTest {

    private MainActivity activity;
    private ListView list;

    /**
     * Each call builds a new activity and rebinds list, so tests that relaunch after changing a
     * preference read the new screen.
     */
    private void launch(String pass) throws Exception {
        activity = Harness.launch(Harness.USER, pass);
        list = activity.findViewById(R.id.fragmentFirstListView);
    }

    private void firstRefresh() {
        Harness.waitFor("the first refresh", () -> list.getAdapter().getCount() > 0);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : Harness.rows(list)) {
            // The plate is the text before the first space; indexOf returning -1 for a row without
            // a space would make substring throw.
            names.add(row.substring(0, row.indexOf(' ')));
        }
        return names;
    }

    @Test
    public void listsTheAccountsVehiclesWithTheirAddresses() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        List<String> rows = Harness.rows(list);
        // Ten rows on the first page out of twelve, as the title 12筆 第1頁 states.
        assertEquals(10, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("352-KV  HDGP1001 即時位置"));
        assertTrue(rows.get(0), rows.get(0).endsWith("台中市西屯區台灣大道三段99號"));
        assertTrue(rows.get(1), rows.get(1).endsWith("台北市信義區市府路1號"));
        assertEquals("12筆 第1頁", Harness.text(activity.findViewById(R.id.fragmentFirstListViewTitle)));
    }

    @Test
    public void aWrongPasswordListsNothing() throws Exception {
        launch("wrong");
        Harness.idle(1500);
        // A fixed idle is used because no row count ever arrives to wait for.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void thePageSheetMovesBetweenPages() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        assertEquals("HDGP1001", Harness.rows(list).get(0).split(" +")[1]);

        // Previous page on page 1 keeps the same ten rows and title, so the page number does not
        // drop below 1.
        pageSheet(R.id.first_actionsheet_1); // 上一頁 on page 1
        Harness.idle(1500);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("12筆 第1頁", Harness.text(activity.findViewById(R.id.fragmentFirstListViewTitle)));

        pageSheet(R.id.first_actionsheet_2); // 下一頁
        // The second page shows the remaining two of the twelve vehicles.
        Harness.waitFor("page 2", () -> list.getAdapter().getCount() == 2);
        assertEquals(List.of("426-DX", "812-BY"), names());
        assertEquals("12筆 第2頁", Harness.text(activity.findViewById(R.id.fragmentFirstListViewTitle)));
    }

    /**
     * Opens the page menu item, which must show a dialog, clicks one of its buttons and checks
     * that the click closed it.
     */
    private void pageSheet(int button) {
        shadowOf(activity).clickMenuItem(R.id.menu_first_page);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(button).performClick();
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void searchKeepsTheMatchingRowsAndClearingResumes() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.menu_first_search).getActionView();
        search.setQuery("kv", false);
        // The lower-case query kv must match 352-KV alone, and a non-empty query pauses the
        // countdown, shown as 暫停中... in the title.
        Harness.waitFor("the filter", () -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("352-KV"), names());
        Harness.idle(1200);
        assertEquals("暫停中...", activity.getActionBar().getTitle().toString());

        search.setQuery("", false);
        // Clearing the query brings back all twelve rows, not only the page's ten, and the title
        // returns to a countdown ending in 秒.
        Harness.waitFor("all rows", () -> list.getAdapter().getCount() == 12);
        Harness.waitFor("the countdown", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));
    }

    @Test
    public void pauseHoldsTheCountdownAndResumes() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        shadowOf(activity).clickMenuItem(R.id.menu_first_pause);
        Harness.waitFor("the pause", () -> "暫停中...".equals(activity.getActionBar().getTitle().toString()));
        shadowOf(activity).clickMenuItem(R.id.menu_first_pause);
        Harness.waitFor("the countdown", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));
    }

    @Test
    public void rowIconsGoStayThenOverThenAccOffThenNormal() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        // 118-RT stays (1) at 0 km/h, ABC-1023 drives 120 km/h, 907-QS has ACC off, 261-MN drives 55 km/h,
        // 045-LP drives 129 km/h with ACC off, 733-HW stays (1) at 129 km/h
        assertEquals(R.drawable.stay, icon(1));
        // Row 2's label is checked so the over icon below is tied to the 120 km/h the row shows.
        assertTrue(Harness.rows(list).get(2).contains("車速:120公里"));
        // With no speed setting stored, 120 km/h already counts as over.
        assertEquals(R.drawable.over, icon(2));
        assertEquals(R.drawable.stop, icon(3));
        assertEquals(R.drawable.normal, icon(4));
        // 045-LP shows over although its ACC is off, while 733-HW at the same speed shows stay:
        // speed beats ACC off, and staying beats speed.
        assertEquals(R.drawable.over, icon(5));
        assertEquals(R.drawable.stay, icon(6));
    }

    @Test
    public void theSpeedSettingDecidesWhatIsOver() throws Exception {
        // The limit is a string preference read when the list loads, so it is saved before launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("speed", "125").commit();
        launch(Harness.PASS);
        firstRefresh();
        // 120 is under 125 and 129 over it, so the limit splits two rows that both show over by
        // default.
        assertEquals(R.drawable.normal, icon(2)); // 120 km/h
        assertEquals(R.drawable.over, icon(5));   // 129 km/h
    }

    /**
     * Builds the row's view afresh and reads which drawable resource its icon came from, so the
     * row need not be on screen.
     */
    private int icon(int row) {
        ImageView image = list.getAdapter().getView(row, null, list).findViewById(R.id.list_first_image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sortsByPlateNumberOrById() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        assertEquals(List.of("352-KV", "118-RT", "ABC-1023", "907-QS", "261-MN", "045-LP", "733-HW",
                "KEA-7781", "580-ZT", "199-CF"), names());

        // The sort covers all twelve vehicles before paging: 426-DX from page 2 moves onto page 1
        // and 812-BY drops off it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sort", "車牌").commit();
        launch(Harness.PASS);
        firstRefresh();
        // plates that do not start with a number count as 0
        assertEquals(List.of("ABC-1023", "KEA-7781", "045-LP", "118-RT", "199-CF", "261-MN", "352-KV",
                "426-DX", "580-ZT", "733-HW"), names());
    }

    @Test
    public void anAccountWithSpacesAndShortPlatesOnEveryList() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sort", "車牌").commit();
        // The account holds a space, @ and #, which have to survive the request for any rows to
        // come back.
        activity = Harness.launch("fleet 2", "p@ss #1");
        list = activity.findViewById(R.id.fragmentFirstListView);
        firstRefresh();
        assertEquals(List.of("7", "31-AB"), names()); // "7 " and "31-" are no numbers

        activity.findViewById(R.id.main_second).performClick();
        // The second tab lists the same two vehicles as plate and id, again with 31-AB first.
        ListView vehicles = Harness.list(activity, R.id.fragmentFourthListDetailView, 2);
        assertEquals("31-AB HDGP2002", Harness.text(vehicles.getAdapter().getView(0, null, vehicles)));
        // Position 1 opens the map of vehicle 7, whose detail text starts with the plate and its
        // id in brackets.
        vehicles.performItemClick(null, 1, 1);
        Harness.waitFor("the vehicle map", () -> Harness.content(activity) instanceof fragmentFirstMap
                && Harness.text(activity.findViewById(R.id.detail_text)).startsWith("7 (HDGP2001)"));

        // The fourth tab uses the same list view id and must list the vehicles in the same order.
        activity.findViewById(R.id.main_fourth).performClick();
        vehicles = Harness.list(activity, R.id.fragmentFourthListDetailView, 2);
        assertEquals("31-AB HDGP2002", Harness.text(vehicles.getAdapter().getView(0, null, vehicles)));
    }

    @Test
    public void staysShowTheirTimeInDaysHoursAndMinutes() throws Exception {
        launch(Harness.PASS);
        firstRefresh();
        List<String> rows = Harness.rows(list);
        // Zero hours are left out (12 分) but zero minutes after an hour are kept (1 時 0 分).
        assertTrue(rows.get(1), rows.get(1).contains("怠速停留 停留時間: 1 時 35 分"));
        assertTrue(rows.get(3), rows.get(3).contains("停留 停留時間: 1 天 1 時"));
        assertTrue(rows.get(6), rows.get(6).contains("停留時間: 12 分"));
        assertTrue(rows.get(9), rows.get(9).contains("停留時間: 1 時 0 分"));
    }
}
