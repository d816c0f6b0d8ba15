/*
 * Holds a history response: a state string plus a list of location records.
 */
package tw.talmelio.igprs.pojo;

import java.util.ArrayList;
import java.util.List;

public class HistoryLocationResponsePOJO {
    public String state;
    public List<HistoryLocationPOJO> gps;

    public HistoryLocationResponsePOJO() {
        // Empty defaults keep a freshly built object's fields non-null.
        this.state = "";
        this.gps = new ArrayList<>();
    }
}
