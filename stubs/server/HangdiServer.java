// Stand-in for the vendor's "hangdi" tracking server, which can't be had here: a small JDK HTTP
// server that answers the /hangdi/*.ashx calls of the app from the plain data files beside it
// (accounts.tsv, vehicles.tsv, points.tsv, places.tsv). Every answer is computed from the request
// and those files. Run it with `java stubs/server/HangdiServer.java` from the project's root; the
// tests and the start run it in-process.
package hangdi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class HangdiServer {
    public static final int PORT = 8080;
    // The fields of points.tsv after the vehicle's id, in order; the answers use these names.
    private static final String[] FIELDS = {"gpstime", "rectime", "lat", "lng", "gps", "speed", "dir",
            "acc", "v", "cp", "t", "io", "stay", "staytime"};

    private final List<String[]> accounts;
    private final List<String[]> vehicles;
    private final List<String[]> points;
    private final List<String[]> places;

    HangdiServer(Path dir) throws IOException {
        accounts = read(dir.resolve("accounts.tsv"));
        vehicles = read(dir.resolve("vehicles.tsv"));
        points = read(dir.resolve("points.tsv"));
        points.sort(Comparator.comparing(p -> p[1]));
        places = read(dir.resolve("places.tsv"));
    }

    /** Starts the server on 127.0.0.1:PORT with the data files of the folder stubs/server. */
    public static HttpServer start() throws IOException {
        HangdiServer data = new HangdiServer(Paths.get("stubs", "server"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/hangdi/", data::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("hangdi stub server on http://127.0.0.1:" + PORT);
    }

    private static List<String[]> read(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                .map(line -> line.split("\t", -1))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String[] h = query != null && query.startsWith("h=") ? query.substring(2).split(",", -1) : new String[0];
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.equals("/hangdi/getDataAll.ashx") && h.length == 2) {
            body = newestPoints(h[0], h[1], null);
        } else if (path.equals("/hangdi/getDataByID.ashx") && h.length == 3) {
            body = newestPoints(h[0], h[1], h[2]);
        } else if (path.equals("/hangdi/getRangeData.ashx") && h.length == 6 && exchange.getRequestMethod().equals("GET")) {
            // id, yyyyMMdd, first hour, last hour, user, pass
            body = range(h[4], h[5], h[0], h[1] + h[2], h[1] + h[3]);
        } else if (path.equals("/hangdi/getRangeData.ashx") && h.length == 6 && exchange.getRequestMethod().equals("POST")) {
            // yyyyMMddHH from, yyyyMMddHH to, id, user, pass, mode
            body = range(h[3], h[4], h[2], h[0], h[1]);
        } else if (path.equals("/hangdi/getAddress.ashx") && h.length == 2) {
            body = address(Double.parseDouble(h[0]), Double.parseDouble(h[1]));
            type = "text/plain; charset=utf-8";
        } else {
            body = "not found";
            type = "text/plain; charset=utf-8";
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean isAccount(String user, String pass) {
        return accounts.stream().anyMatch(a -> a[0].equals(user) && a[1].equals(pass));
    }

    /** The account's vehicles (or the one whose id ends in the given digits), each at its newest point. */
    private String newestPoints(String user, String pass, String digits) {
        if (!isAccount(user, pass)) {
            return "{\"state\":\"error\"}";
        }
        List<String> found = new ArrayList<>();
        for (String[] vehicle : vehicles) {
            if (!vehicle[0].equals(user) || (digits != null && !vehicle[1].substring(4).equals(digits))) {
                continue;
            }
            String[] newest = null;
            for (String[] point : points) {
                if (point[0].equals(vehicle[1])) {
                    newest = point;
                }
            }
            if (newest != null) {
                found.add(json(vehicle, newest));
            }
        }
        if (found.isEmpty()) {
            return "{\"state\":\"error\"}";
        }
        return "{\"state\":\"ok\",\"gps\":[" + String.join(",", found) + "]}";
    }

    /** The points of vehicle id (its digits) from one yyyyMMddHH to another, both included, in time order. */
    private String range(String user, String pass, String digits, String from, String to) {
        if (!isAccount(user, pass)) {
            return "{\"state\":\"error\"}";
        }
        List<String> found = new ArrayList<>();
        for (String[] vehicle : vehicles) {
            if (!vehicle[0].equals(user) || !vehicle[1].substring(4).equals(digits)) {
                continue;
            }
            for (String[] point : points) {
                String hour = point[1].substring(0, 13).replaceAll("[^0-9]", "");
                if (point[0].equals(vehicle[1]) && hour.compareTo(from) >= 0 && hour.compareTo(to) <= 0) {
                    found.add(json(vehicle, point));
                }
            }
        }
        return "{\"state\":\"ok\",\"gps\":[" + String.join(",", found) + "]}";
    }

    /** The address of the place nearest to the position. */
    private String address(double lat, double lng) {
        String[] nearest = null;
        double best = Double.MAX_VALUE;
        for (String[] place : places) {
            double dLat = Double.parseDouble(place[0]) - lat;
            double dLng = Double.parseDouble(place[1]) - lng;
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = place;
            }
        }
        return nearest == null ? "" : nearest[2];
    }

    private static String json(String[] vehicle, String[] point) {
        StringBuilder out = new StringBuilder("{\"id\":\"").append(vehicle[1])
                .append("\",\"name\":\"").append(vehicle[2]).append('"');
        for (int i = 0; i < FIELDS.length; i++) {
            boolean number = FIELDS[i].equals("lat") || FIELDS[i].equals("lng");
            out.append(",\"").append(FIELDS[i]).append("\":");
            out.append(number ? point[i + 1] : "\"" + point[i + 1] + "\"");
        }
        return out.append('}').toString();
    }
}
