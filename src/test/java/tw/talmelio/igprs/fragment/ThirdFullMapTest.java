/*
 * Tests the third tab's map of all vehicles: markers arrive from the server, the action bar title
 * counts down in seconds, and typing in the search view keeps only the markers whose snippet
 * contains the text. A tapped marker fills its info window with the vehicle's details. The pause
 * menu item replaces the countdown with the pause text. Detaching and reattaching the fragment
 * clears the title, and the countdown then starts again.
 */
package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.SearchView;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

@RunWith(RobolectricTestRunner.class)
public class ThirdFullMapTest {

    @Test
    public void allVehiclesOnOneMapSearchedAndTapped() throws Exception {
        MainActivity activity = Harness.launch(Harness.USER, Harness.PASS);
        activity.findViewById(R.id.main_third).performClick();
        Harness.idle(100);
        fragmentThirdFullMap fragment = (fragmentThirdFullMap) Harness.content(activity);
        // The server's answer must yield twelve markers before anything else is checked.
        Harness.waitFor("the markers", () -> Harness.markers(fragment).size() == 12);
        Harness.waitFor("the countdown", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));
        Marker abc = Harness.markers(fragment).stream().filter(m -> m.getSnippet().equals("ABC-1023")).findFirst().get();
        // The rotation is read by reflection because Marker here has no getter; the server's dir
        // counts tenths of a degree, so 450 gives 45 degrees.
        assertEquals(45f, (float) ReflectionHelpers.getField(abc, "rotation"), 0f); // dir 450

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.fragment_third_seach).getActionView();
        // Passing false does not submit the query, so the filter must already act on a text
        // change; "-7" matches only the KEA-7781 snippet.
        search.setQuery("-7", false);
        Harness.idle(100);
        List<String> names = new ArrayList<>();
        for (Marker marker : Harness.markers(fragment)) {
            names.add(marker.getSnippet());
        }
        assertEquals(List.of("KEA-7781"), names);

        Marker marker = Harness.markers(fragment).get(0);
        // GoogleMap here never calls the click listener, so the test calls it itself; a false
        // return means the map should show the window, and the test does that.
        if (!fragment.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
        String info = Harness.text(activity.findViewById(R.id.cus_info_subtitle));
        // The info text is one string with newline-separated fields; checking prefix, middle and
        // end tolerates whatever lies between them.
        assertTrue(info, info.startsWith("KEA-7781\n內碼：HDGP1008\n衛星時間：2020-10-30 14:31:00"));
        assertTrue(info, info.contains("速度：27公里 方向：西南\n電壓：11.8V "));
        assertTrue(info, info.endsWith("溫度: -5℃地址：高雄市苓雅區四維三路2號"));
    }

    @Test
    public void pauseHoldsTheCountdown() throws Exception {
        MainActivity activity = Harness.launch(Harness.USER, Harness.PASS);
        activity.findViewById(R.id.main_third).performClick();
        // Pausing only after the countdown appears shows the pause text replaces a running
        // countdown.
        Harness.waitFor("the countdown", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));
        shadowOf(activity).clickMenuItem(R.id.fragment_third_pause);
        Harness.waitFor("the pause", () -> "暫停中...".equals(activity.getActionBar().getTitle().toString()));
    }

    @Test
    public void aRecreatedViewCountsDownAgain() throws Exception {
        MainActivity activity = Harness.launch(Harness.USER, Harness.PASS);
        activity.findViewById(R.id.main_third).performClick();
        Harness.waitFor("the countdown", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));
        Fragment fragment = Harness.content(activity);
        // Detaching destroys the fragment's view, and attaching builds a new one.
        activity.getFragmentManager().beginTransaction().detach(fragment).commit();
        Harness.idle(100);
        activity.getFragmentManager().beginTransaction().attach(fragment).commit();
        Harness.idle(100);
        // The new view starts with a blank title; trim accepts blank padding before the countdown
        // resumes.
        assertEquals("", activity.getActionBar().getTitle().toString().trim());
        Harness.waitFor("the countdown again", () -> activity.getActionBar().getTitle().toString().endsWith("秒"));
    }
}
