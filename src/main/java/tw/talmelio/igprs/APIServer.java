/*
 * Maps the stored "api" setting to a server base URL; every value, even an unknown one, gets the
 * same local address.
 */
package tw.talmelio.igprs;

/**
 *  伺服器名稱(設定 "api")對應的網址
 */
public class APIServer {

    public static String getAPIServer(String apiURL) {
        switch (apiURL) {
            case "Server-1":
            default:
                return "http://127.0.0.1:8080";
        }
    }
}
