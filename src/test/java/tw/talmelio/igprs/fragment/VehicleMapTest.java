/*
 * Tests the map of a single vehicle, opened from a row of the first tab's list or of the second
 * tab's list. After the first refresh it shows the vehicle's detail text and one marker rotated by
 * its heading. It also checks an info window toggled by a button and the copy menu item, which
 * puts "lat,lng" on the clipboard and confirms it in a dialog. The map type spinner switches to
 * hybrid at position 1; at position 2 it opens street view at the marker and falls back to
 * position 0. Street view waits for a position. Going home returns to the list and stops the
 * refresh timer. The helpers share the activity field, and every openFromList call launches a
 * fresh activity into it.
 */
package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

@RunWith(RobolectricTestRunner.class)
public class VehicleMapTest {

    /**
     * Reassigned by every openFromList call, so a test that opens two vehicles checks the second
     * activity.
     */
    private MainActivity activity;

    /** Taps the list's row and waits for the vehicle map's first refresh. */
    private fragmentFirstMap openFromList(int row, String vehicle) throws Exception {
        // Launches a new activity each time, so a second call in the same test starts over from
        // the list.
        activity = Harness.launch(Harness.USER, Harness.PASS);
        ListView list = activity.findViewById(R.id.fragmentFirstListView);
        Harness.waitFor("the list", () -> list.getAdapter().getCount() > 0);
        // The row index is passed as both position and id, with no row view.
        list.performItemClick(null, row, row);
        return firstRefresh(vehicle);
    }

    /**
     * Done only when the content is the vehicle map and the detail text begins with the given
     * text; being a prefix check, "352-KV" also matches "352-KV (HDGP1001)".
     */
    private fragmentFirstMap firstRefresh(String vehicle) {
        Harness.waitFor("the vehicle map", () -> Harness.content(activity) instanceof fragmentFirstMap
                && Harness.text(activity.findViewById(R.id.detail_text)).startsWith(vehicle));
        return (fragmentFirstMap) Harness.content(activity);
    }

    private String infoWindow() {
        ((ToggleButton) activity.findViewById(R.id.detail_toggle)).setChecked(true);
        return Harness.text(activity.findViewById(R.id.cus_info_subtitle));
    }

    @Test
    public void aListRowShowsItsVehicleLive() throws Exception {
        fragmentFirstMap fragment = openFromList(0, "352-KV (HDGP1001)");
        assertTrue(Harness.text(activity.findViewById(R.id.detail_text)).endsWith("台中市西屯區台灣大道三段99號"));
        // Read through the fragment's field named map, so mapType can be checked on the same
        // object later.
        GoogleMap map = ReflectionHelpers.getField(fragment, "map");
        List<Marker> markers = Harness.markers(fragment);
        assertEquals(1, markers.size());
        // 315 degrees matches the northwest heading the info window names below.
        assertEquals(315f, (float) ReflectionHelpers.getField(markers.get(0), "rotation"), 0f);
        Harness.waitFor("the countdown", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));

        String info = infoWindow();
        assertTrue(info, info.startsWith("352-KV\n內碼：HDGP1001\n衛星時間：2020-10-30 18:20:00"));
        assertTrue(info, info.contains("速度：55公里 方向：西北"));
        ((ToggleButton) activity.findViewById(R.id.detail_toggle)).setChecked(false);
        // Unchecking removes the window view from the frame, so the subtitle can no longer be
        // found.
        assertNull(activity.findViewById(R.id.cus_info_subtitle));

        shadowOf(activity).clickMenuItem(R.id.menu_first_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The marker's position is copied as "lat,lng", here 24.1918,120.6709.
        assertEquals("24.1918,120.6709", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("複製成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_first_pause);
        Harness.waitFor("the pause", () -> "暫停中...".equals(activity.getActionBar().getTitle().toString()));

        // Position 1 of the spinner selects the hybrid map type.
        mapType().setSelection(1);
        Harness.idle(100);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, (int) ReflectionHelpers.getField(map, "mapType"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Harness.idle(100);
        assertTrue(Harness.content(activity) instanceof FragmentFirstList);
    }

    private Spinner mapType() {
        return (Spinner) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_first_spinner).getActionView();
    }

    @Test
    public void streetViewOpensAtTheMarker() throws Exception {
        openFromList(0, "352-KV");
        // Position 2 starts street view instead of changing the map type, and the spinner is set
        // back to 0 afterwards.
        mapType().setSelection(2);
        Harness.idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StreetViewPanoramaBasicDemoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(24.1918, intent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(120.6709, intent.getDoubleExtra("lng", 0), 1e-9);
        assertEquals(0, mapType().getSelectedItemPosition());

        StreetViewPanoramaBasicDemoActivity streetView =
                Robolectric.buildActivity(StreetViewPanoramaBasicDemoActivity.class, intent).setup().get();
        // StreetViewPanoramaView here shows "街景 " followed by the LatLng text, so the started
        // activity received the marker's coordinates.
        assertEquals("街景 24.1918,120.6709", Harness.text(streetView.findViewById(android.R.id.content)));
    }

    @Test
    public void streetViewWaitsForAPositionAndLeavingStopsTheTimer() throws Exception {
        activity = Harness.launch(Harness.USER, Harness.PASS);
        fragmentFirstMap fragment = new fragmentFirstMap();
        Bundle args = new Bundle();
        args.putString("id", "9999"); // no such vehicle: no position comes
        fragment.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Three seconds gives the map time to try a refresh, which finds no vehicle and sets no
        // position.
        Harness.idle(3000);
        mapType().setSelection(2);
        Harness.idle(100);
        // With no position known, choosing street view starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Harness.idle(100);
        // Leaving through home must stop the fragment's timer, or it would keep polling after the
        // map is gone.
        assertTrue(Harness.stopped(fragment.tm));
    }

    @Test
    public void theInfoWindowNamesTheHeadingBySector() throws Exception {
        openFromList(1, "118-RT");
        // A dir of 0 falls in the north sector.
        assertTrue(infoWindow().contains("方向：北\n"));   // 0
        openFromList(7, "KEA-7781");
        // 2250 tenths is 225 degrees, which falls in the southwest sector.
        assertTrue(infoWindow().contains("方向：西南\n")); // 2250
    }

    @Test
    public void tabTwoOpensTheTappedVehiclesMap() throws Exception {
        activity = Harness.launch(Harness.USER, Harness.PASS);
        activity.findViewById(R.id.main_second).performClick();
        ListView vehicles = Harness.list(activity, R.id.fragmentFourthListDetailView, 12);
        // The second tab's row shows name and code separated by a space, while the map's detail
        // text puts the code in parentheses.
        assertEquals("ABC-1023 HDGP1003", Harness.text(vehicles.getAdapter().getView(2, null, vehicles)));
        vehicles.performItemClick(null, 2, 2);
        firstRefresh("ABC-1023 (HDGP1003)");
    }
}
