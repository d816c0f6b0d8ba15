/*
 * Calls RESTful's history request directly against the stub server and records whatever its
 * listener gets. The shared callback appends either the result object or the error message to
 * answers. Each test therefore waits until the list is non-empty, then checks the first entry by
 * casting it or comparing it with a string.
 */
package tw.talmelio.igprs;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.talmelio.igprs.pojo.HistoryLocationPOJO;
import tw.talmelio.igprs.pojo.HistoryLocationResponsePOJO;

@RunWith(RobolectricTestRunner.class)
public class RESTfulTest {

    private final List<Object> answers = new ArrayList<>();

    private final RESTful.OnRestRequestDoneListener<HistoryLocationResponsePOJO> callback =
            new RESTful.OnRestRequestDoneListener<HistoryLocationResponsePOJO>() {
                @Override
                public void onDone(HistoryLocationResponsePOJO result) {
                    answers.add(result);
                }

                @Override
                public void onError(String message) {
                    answers.add(message);
                }
            };

    @Test
    public void historyRecordsComeBackAsPojos() throws Exception {
        Harness.launch(Harness.USER, Harness.PASS);
        // Start and end are a date with the hour appended, 2020103007 to 2020103009, and the stub
        // answers with three records for vehicle 1001.
        RESTful.mm歷史軌跡("2020103007", "2020103009", "1001", Harness.USER, Harness.PASS, "0",
                APIServer.getAPIServer("Server-1"), callback);
        Harness.waitFor("the answer", () -> !answers.isEmpty());

        HistoryLocationResponsePOJO result = (HistoryLocationResponsePOJO) answers.get(0);
        assertEquals("ok", result.state);
        assertEquals(3, result.gps.size());
        HistoryLocationPOJO first = result.gps.get(0);
        assertEquals("2020-10-30 07:15:00", first.gpstime);
        // Speed stays the raw integer from the server; 250 here is what the history list shows as
        // 46 km/h.
        assertEquals(250, first.speed);
        assertEquals(450, first.dir);
        assertEquals("ON", first.acc);
        assertEquals(24.1668, first.lat, 1e-6);
        assertEquals("更新中", first.address);
        assertEquals("2020-10-30 09:40:00", result.gps.get(2).gpstime);
    }

    @Test
    public void nothingListeningGivesAnError() throws Exception {
        Harness.launch(Harness.USER, Harness.PASS);
        RESTful.mm歷史軌跡("2020103007", "2020103009", "1001", Harness.USER, Harness.PASS, "0",
                "http://127.0.0.1:9", callback);
        Harness.waitFor("the answer", () -> !answers.isEmpty());
        assertEquals("失敗", answers.get(0));
    }
}
