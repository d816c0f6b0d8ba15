package tw.talmelio.igprs.pojo;

// Field names match the keys of the server's JSON response.
public class HistoryLocationPOJO {

    public String gps;
    public int dir;
    /**
     * Boxed, so null when the response omits them; dir and speed default to 0.
     */
    public Double lat;
    public Double lng;
    public String acc;
    public String io;
    public String rectime;
    public int speed;
    public String gpstime;
    public String t;
    public String v;
    public String address = "更新中";
    public String cp;

    public HistoryLocationPOJO() {
    }
}
