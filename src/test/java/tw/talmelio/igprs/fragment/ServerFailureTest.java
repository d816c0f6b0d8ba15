/*
 * Checks that a rejected login or an unreachable server leaves every tab of MainActivity without
 * data, and that the history date screen reports a failed or unusable answer by a message and
 * stays on screen. everyTabStaysEmpty visits the tabs in order one, two, three, four, idling
 * between clicks, and expects an empty list, a null adapter or no markers on each. The activity
 * field is set by each test before a helper reads it. serverBack calls Harness.startServer after
 * every test, so tests that stopped the server leave one running for the next. The last test binds
 * its own HttpServer on HangdiServer.PORT and changes its answer through a one-element array that
 * the handler reads on each request.
 */
package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.ListView;

import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hangdi.HangdiServer;
import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

/** A server that answers state error, or none at all, leaves each screen empty. */
@RunWith(RobolectricTestRunner.class)
public class ServerFailureTest {

    /**
     * Assigned by each test, or by historySaysSoAndGoesBack, before the helpers read it.
     */
    private MainActivity activity;

    /**
     * Runs even when a test fails, so a test that called Harness.stopServer never leaves the next
     * test without a server.
     */
    @After
    public void serverBack() throws Exception {
        Harness.startServer();
    }

    /**
     * Order matters: the second tab's fragment is captured while it is shown, so its timer can
     * still be checked after the third tab replaces it.
     */
    private void everyTabStaysEmpty() {
        Harness.idle(1500);
        assertEquals(0, ((ListView) activity.findViewById(R.id.fragmentFirstListView)).getAdapter().getCount());

        activity.findViewById(R.id.main_second).performClick();
        Harness.idle(1500);
        // The second tab's list uses the same view id as the fourth tab's; a null adapter means no
        // adapter was ever set.
        assertNull(((ListView) activity.findViewById(R.id.fragmentFourthListDetailView)).getAdapter());
        FragmentSecondList second = (FragmentSecondList) Harness.content(activity);

        activity.findViewById(R.id.main_third).performClick();
        // The longer wait gives the second tab's timer time to fire, if it were still running,
        // before Harness.stopped is checked.
        Harness.idle(3500);
        assertTrue(Harness.stopped(second.tm)); // tab 2 polls only while it is shown
        assertEquals(0, Harness.markers(Harness.content(activity)).size());

        activity.findViewById(R.id.main_fourth).performClick();
        Harness.idle(1500);
        assertNull(((ListView) activity.findViewById(R.id.fragmentFourthListDetailView)).getAdapter());
    }

    @Test
    public void aWrongAccount() throws Exception {
        // The server is up, but the login uses a wrong password for the user.
        activity = Harness.launch(Harness.USER, "wrong");
        everyTabStaysEmpty();
    }

    @Test
    public void noServer() throws Exception {
        // Stopped before the activity opens, so no request can reach a server.
        Harness.stopServer();
        activity = Harness.open(Harness.USER, Harness.PASS);
        everyTabStaysEmpty();
    }

    /** From the date screen of HDGP1001, each menu item in turn, each answered by its message. */
    private void historySaysSoAndGoesBack(int[] items, String[] messages) {
        activity = Harness.open(Harness.USER, Harness.PASS);
        // The date screen is put in place by hand with the vehicle id "1001" in its arguments.
        FragmentFourthChoiceDate date = new FragmentFourthChoiceDate();
        Bundle args = new Bundle();
        args.putString("id", "1001");
        date.setArguments(args);
        activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, date).commit();
        // Item i is answered by message i, so messages must be at least as long as items or the
        // loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < items.length; i++) {
            Harness.idle(100);
            ((MaterialCalendarView) activity.findViewById(R.id.calendarView)).onSelectedDayChange(null, 2020, 9, 30);
            shadowOf(activity).clickMenuItem(items[i]);
            // Harness.pressOk is given the expected dialog text, so the message shown must match
            // it.
            Harness.pressOk(messages[i]);
            // After the dialog is dismissed, the date screen must still be the content.
            assertTrue(Harness.content(activity) instanceof FragmentFourthChoiceDate);
        }
    }

    @Test
    public void noServerForTheHistorySaysSoAndGoesBack() throws Exception {
        Harness.stopServer();
        historySaysSoAndGoesBack(new int[] {R.id.menu_fourth_search, R.id.menu_fourth_search_list},
                new String[] {"與伺服器要求歷史軌跡失敗...", "失敗"});
    }

    @Test
    public void aHistoryAnswerThatIsNotJsonOrNotOkSaysSo() throws Exception {
        Harness.stopServer();
        // A one-element array lets the handler lambda see a new body without reassigning a
        // captured variable, which Java forbids.
        String[] body = {"<html>"};
        // Binds the port HangdiServer uses, so the app's requests reach this server; a backlog of
        // 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HangdiServer.PORT), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // The exact length is sent; in HttpServer a length of 0 would mean a chunked body, and
            // -1 would mean no body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            // "<html>" is not JSON, so the request counts as failed.
            historySaysSoAndGoesBack(new int[] {R.id.menu_fourth_search}, new String[] {"與伺服器要求歷史軌跡失敗..."});
            // Valid JSON, but a state other than ok gives the "no records" message instead.
            body[0] = "{\"state\":\"busy\"}";
            historySaysSoAndGoesBack(new int[] {R.id.menu_fourth_search}, new String[] {"沒有可以顯示的紀錄..."});
        } finally {
            // Stopping in finally frees the port even after a failed assertion, before serverBack
            // starts the Harness server on it.
            server.stop(0);
        }
    }
}
