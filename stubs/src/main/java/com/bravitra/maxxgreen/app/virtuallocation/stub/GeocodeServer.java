// Stand-in for the two HTTP geocoding servers (Google Geocoding JSON and Naver local search XML), JDK only.
package com.bravitra.maxxgreen.app.virtuallocation.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class GeocodeServer {
    private record Place(String id, String name, String address, double lat, double lng) { }

    private final HttpServer server;
    private final List<Place> places = new ArrayList<>();

    private GeocodeServer(int port) throws IOException {
        try (InputStream in = GeocodeServer.class.getResourceAsStream("/places.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.trim().split("\t");
                if (f.length == 5 && !line.startsWith("#")) {
                    places.add(new Place(f[0], f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4])));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/maps/api/geocode/json", this::geocode);
        server.createContext("/v1/search/local.xml", this::localSearch);
    }

    public static GeocodeServer start(int port) throws IOException {
        GeocodeServer s = new GeocodeServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GeocodeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Geocode server at " + s.baseUrl());
    }

    private void geocode(HttpExchange ex) throws IOException {
        String address = param(ex, "address");
        String latlng = param(ex, "latlng");
        List<Place> found = new ArrayList<>();
        if (address != null) {
            found = matching(address);
        } else if (latlng != null && latlng.matches("\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*")) {
            String[] ll = latlng.split(",");
            double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
            found.addAll(places);
            // Returns every loaded place, sorted by squared degree distance, instead of only
            // nearby results as the Google Geocoding API does; each result carries only
            // formatted_address, place_id and geometry.location.
            found.sort(Comparator.comparingDouble(p -> Math.pow(p.lat - lat, 2) + Math.pow(p.lng - lng, 2)));
        }
        // With neither an address nor a well-formed latlng this answers ZERO_RESULTS, where the
        // Google service answers INVALID_REQUEST.
        StringBuilder sb = new StringBuilder("{\"status\":\"").append(found.isEmpty() ? "ZERO_RESULTS" : "OK")
                .append("\",\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            Place p = found.get(i);
            sb.append(i > 0 ? "," : "").append("{\"formatted_address\":").append(json(p.address))
                    .append(",\"place_id\":").append(json(p.id))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(p.lat)
                    .append(",\"lng\":").append(p.lng).append("}}}");
        }
        send(ex, "application/json", sb.append("]}").toString());
    }

    /**
     * Request headers are never read, so the client id and secret that Naver's local search
     * requires are not checked, and each item carries only a title and an address.
     */
    private void localSearch(HttpExchange ex) throws IOException {
        String query = param(ex, "query");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel>");
        for (Place p : matching(query == null ? "" : query)) {
            sb.append("<item><title>").append(xml(p.name)).append("</title><address>")
                    .append(xml(p.address)).append("</address></item>");
        }
        send(ex, "text/xml", sb.append("</channel></rss>").toString());
    }

    private List<Place> matching(String text) {
        String q = text.trim().toLowerCase(Locale.ROOT);
        return places.stream().filter(p -> !q.isEmpty() && (p.name.toLowerCase(Locale.ROOT).contains(q)
                || p.address.toLowerCase(Locale.ROOT).contains(q))).toList();
    }

    /** The decoded value of a query parameter, with '+' read as a space, or null. */
    private static String param(HttpExchange ex, String name) {
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
