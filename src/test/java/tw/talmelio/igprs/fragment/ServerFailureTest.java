package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

/** A server that answers state error, or none at all, leaves each screen empty. */
@RunWith(RobolectricTestRunner.class)
public class ServerFailureTest {

    private MainActivity activity;

    @After
    public void serverBack() throws Exception {
        Harness.startServer();
    }

    private void everyTabStaysEmpty() {
        Harness.idle(1500);
        assertEquals(0, ((ListView) activity.findViewById(R.id.fragmentFirstListView)).getAdapter().getCount());

        activity.findViewById(R.id.main_second).performClick();
        Harness.idle(1500);
        assertNull(((ListView) activity.findViewById(R.id.fragmentFourthListDetailView)).getAdapter());

        activity.findViewById(R.id.main_third).performClick();
        Harness.idle(3500);
        assertEquals(0, Harness.markers(Harness.content(activity)).size());

        activity.findViewById(R.id.main_fourth).performClick();
        Harness.idle(1500);
        assertNull(((ListView) activity.findViewById(R.id.fragmentFourthListDetailView)).getAdapter());
    }

    @Test
    public void aWrongAccount() throws Exception {
        activity = Harness.launch(Harness.USER, "wrong");
        everyTabStaysEmpty();
    }

    @Test
    public void noServer() throws Exception {
        Harness.stopServer();
        activity = Harness.open(Harness.USER, Harness.PASS);
        everyTabStaysEmpty();
    }

    @Test
    public void noServerForTheHistorySaysSoAndGoesBack() throws Exception {
        Harness.stopServer();
        activity = Harness.open(Harness.USER, Harness.PASS);
        FragmentFourthChoiceDate date = new FragmentFourthChoiceDate();
        Bundle args = new Bundle();
        args.putString("id", "1001");
        date.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, date).commit();
        int[] items = {R.id.menu_fourth_search, R.id.menu_fourth_search_list};
        String[] messages = {"與伺服器要求歷史軌跡失敗...", "失敗"};
        for (int i = 0; i < items.length; i++) {
            Harness.idle(100);
            ((MaterialCalendarView) activity.findViewById(R.id.calendarView)).onSelectedDayChange(null, 2020, 9, 30);
            shadowOf(activity).clickMenuItem(items[i]);
            Harness.pressOk(messages[i]);
            assertTrue(Harness.content(activity) instanceof FragmentFourthChoiceDate);
        }
    }
}
