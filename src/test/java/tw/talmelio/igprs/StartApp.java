package tw.talmelio.igprs;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn test -Dtest=StartApp`. Starts the stub server, saves its account in the settings,
 * launches MainActivity as the launcher does, runs it through the first refresh and prints what
 * the screen shows. `mvn test` leaves it out (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Harness.launch(Harness.USER, Harness.PASS);
        ListView list = activity.findViewById(R.id.fragmentFirstListView);
        Harness.waitFor("the first refresh", () -> list.getAdapter().getCount() > 0);
        System.out.println("== " + activity.getActionBar().getTitle() + " | "
                + Harness.text(activity.findViewById(R.id.fragmentFirstListViewTitle)));
        for (String row : Harness.rows(list)) {
            System.out.println(row);
        }
    }
}
