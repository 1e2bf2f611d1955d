// Stand-in for the public weather server (see README): run on localhost, it answers the current-
// weather call GET /weather?lat=..&lon=.. with the weather of the nearest place in places.csv.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads the places file once at start, keeping each non-empty line not starting with # as
 * comma-split columns, then answers every request on the loopback address: paths other than
 * /weather get 404, a missing or unparsable lat or lon gets 400, and otherwise the place at the
 * smallest angle on the globe is returned as JSON, with columns 5, 2, 4 and 3 filling name,
 * temperature, condition and icon.
 */
public final class WeatherServer {
    public static final String PLACES = "stubs/weatherserver/places.csv";

    private WeatherServer() {
    }

    /** Arguments: the port (8089 unless given) and the places file. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : PLACES);
        System.out.println("Weather server at http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the server on the port (0: any free one) with the places of the file. */
    public static HttpServer start(int port, String placesFile) throws IOException {
        final List<String[]> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(placesFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, places));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> places) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        if (!"/weather".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"Not found\"}");
            return;
        }
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(query.get("lat"));
            longitude = Double.parseDouble(query.get("lon"));
        } catch (NullPointerException | NumberFormatException e) {
            send(exchange, 400, "{\"cod\":\"400\",\"message\":\"lat and lon are needed\"}");
            return;
        }
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String[] place : places) {
            double distance = distance(latitude, longitude, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        send(exchange, 200, String.format(Locale.US,
                "{\"name\":\"%s\",\"main\":{\"temp\":%s},\"weather\":[{\"main\":\"%s\",\"icon\":\"%s\"}]}",
                nearest[5], nearest[2], nearest[4], nearest[3]));
    }

    /** The angle between two places on the globe, in radians. */
    static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double phi1 = Math.toRadians(latitude1);
        double phi2 = Math.toRadians(latitude2);
        double cos = Math.sin(phi1) * Math.sin(phi2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.cos(Math.toRadians(longitude2 - longitude1));
        return Math.acos(Math.max(-1, Math.min(1, cos)));
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
