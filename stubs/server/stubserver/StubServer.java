// Stand-in for the outside servers the app calls (GeoNames search, api.weather.gov, radar.weather.gov).
// Every answer is computed from the request, the clock and the data file; none is stored.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

/** Answers on 127.0.0.1:80 and :443 the requests the app makes to its outside servers. */
public final class StubServer {

    static final String NWS = "https://api.weather.gov";
    private static final Pattern POINTS = Pattern.compile("/points/(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)");
    private static final Pattern GRID = Pattern.compile("/gridpoints/(\\w{3})/(\\d{1,4}),(\\d{1,4})/(forecast|forecast/hourly|stations)");
    private static final Pattern OBSERVATIONS = Pattern.compile("/stations/(\\w+)/observations(?:/([^/]+))?");
    private static final Pattern RADAR = Pattern.compile("/ridge/lite/([\\w-]+)_loop\\.gif");

    static final List<Place> PLACES = new ArrayList<>();
    static final Map<String, Station> STATIONS = new LinkedHashMap<>();
    static final List<String[]> ALERTS = new ArrayList<>();
    private static boolean started;

    /** Starts both listeners on daemon threads; returns quietly if they run already, here or in another copy. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        HttpServer http = null;
        try {
            load(Paths.get(System.getProperty("stub.data", "stubs/data/places.tsv")));
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            List<HttpServer> servers = List.of(http, https);
            servers.forEach(server -> server.createContext("/", StubServer::handle));
            // Requests run on the dispatcher threads, which take the daemon flag of the thread starting them.
            Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.out.println("StubServer: listening on 127.0.0.1:80 and 127.0.0.1:443");
        } catch (BindException e) {
            if (http != null) {
                http.stop(0);
            }
            System.out.println("StubServer: ports 80/443 already taken, another copy is running");
        } catch (Exception e) {
            throw new IllegalStateException("StubServer could not start", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        File file = new File(System.getProperty("stub.keystore", "target/stub-server.jks"));
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(file, password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, UTF_8)) {
            String[] f = line.replace("\\n", "\n").split("\t", -1);
            if (f[0].equals("place")) {
                PLACES.add(new Place(f));
            } else if (f[0].equals("station")) {
                STATIONS.put(f[1], new Station(f));
            } else if (f[0].equals("alert")) {
                ALERTS.add(f);
            }
        }
        for (Place place : PLACES) {
            place.stations.forEach(id -> STATIONS.get(id).place = place);
        }
    }

    // ---- requests

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        int status = 200;
        Object answer;
        try {
            answer = route(uri.getPath(), query(uri.getRawQuery()));
        } catch (NoSuchElementException | DateTimeException e) {
            status = 404;
            answer = obj("title", "Not Found", "status", status, "detail", e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = obj("title", "Unexpected Problem", "status", status, "detail", e.toString());
        }
        boolean gif = answer instanceof byte[];
        StringBuilder json = new StringBuilder();
        if (!gif) {
            write(json, answer, "");
        }
        byte[] body = gif ? (byte[]) answer : json.append('\n').toString().getBytes(UTF_8);
        // Error answers go out as application/json, whereas api.weather.gov labels its errors
        // application/problem+json.
        String type = gif ? "image/gif" : uri.getPath().startsWith("/search") || status != 200 ? "application/json" : "application/geo+json";
        exchange.getResponseHeaders().set("Content-Type", gif ? type : type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        System.out.println("StubServer: " + exchange.getRequestHeaders().getFirst("Host") + uri + " -> " + status);
    }

    /** The answer to a request: a JSON tree of maps and lists, or the bytes of an image. */
    private static Object route(String path, Map<String, String> query) throws IOException {
        Matcher m;
        if (path.equals("/searchJSON")) {
            return search(query);
        } else if ((m = POINTS.matcher(path)).matches()) {
            return points(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
        } else if ((m = GRID.matcher(path)).matches()) {
            return gridpoint(home(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
        } else if ((m = OBSERVATIONS.matcher(path)).matches()) {
            return observations(STATIONS.get(m.group(1).toUpperCase(Locale.ROOT)), m.group(2));
        } else if (path.equals("/alerts/active")) {
            return alerts(query.get("area"));
        } else if ((m = RADAR.matcher(path)).matches()) {
            return Weather.radarGif(m.group(1));
        }
        throw new NoSuchElementException("No resource at " + path);
    }

    /** GeoNames search: every word of q must occur in a place's name, state or country. */
    private static Object search(Map<String, String> query) {
        // Only q, adminCode1 and maxRows are read. The username that GeoNames requires is ignored,
        // as is every other parameter. Matching is a plain substring test on name, state code,
        // state name and country.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("[\\s,]+");
        String admin = query.get("adminCode1");
        String maxRows = query.getOrDefault("maxRows", "");
        List<Object> found = new ArrayList<>();
        int total = 0;
        for (Place p : PLACES) {
            String text = (p.name + " " + p.admin + " " + p.adminName + " " + p.country).toLowerCase(Locale.ROOT);
            if (words[0].isEmpty() || !Arrays.stream(words).allMatch(text::contains) || admin != null && !admin.equalsIgnoreCase(p.admin)) {
                continue;
            }
            if (total++ < (maxRows.matches("\\d{1,4}") ? Integer.parseInt(maxRows) : 100)) {
                found.add(obj("toponymName", p.name, "name", p.name, "lat", String.valueOf(p.lat), "lng", String.valueOf(p.lon),
                        "adminCode1", p.admin, "adminName1", p.adminName, "countryCode", p.country, "fclName", "city, village,..."));
            }
        }
        return obj("totalResultsCount", total, "geonames", found);
    }

    /** The grid cell of the nearest place with a forecast office, within one degree. */
    private static Object points(double lat, double lon) {
        Place best = PLACES.stream().filter(p -> p.office != null && Math.hypot(p.lat - lat, p.lon - lon) <= 1)
                .min(Comparator.comparingDouble(p -> Math.hypot(p.lat - lat, p.lon - lon)))
                .orElseThrow(() -> new NoSuchElementException("Unable to provide data for requested point " + lat + "," + lon));
        int[] grid = Weather.grid(home(best.office), lat, lon);
        String url = NWS + "/gridpoints/" + best.office + "/" + grid[0] + "," + grid[1];
        // Only a subset of the properties is returned. There is no id, type or geometry around
        // them, as there is in the Feature that api.weather.gov sends.
        return obj("properties", obj("cwa", best.office, "gridId", best.office, "gridX", grid[0], "gridY", grid[1],
                "forecast", url + "/forecast", "forecastHourly", url + "/forecast/hourly", "observationStations", url + "/stations",
                "relativeLocation", obj("properties", obj("city", best.name, "state", best.admin)), "radarStation", best.radar));
    }

    private static Object gridpoint(Place home, int x, int y, String what) {
        if (!what.equals("stations")) {
            // The forecast answer holds only the periods. It lacks the update times, units,
            // elevation and geometry that the service sends.
            return obj("properties", obj("periods", Weather.periods(home, x, y, what.endsWith("hourly"))));
        }
        double[] point = Weather.point(home, x, y);
        List<Object> features = new ArrayList<>();
        STATIONS.values().stream().filter(s -> home.office.equals(s.place.office))
                .sorted(Comparator.comparingDouble(s -> Math.hypot(s.place.lat - point[0], s.place.lon - point[1])))
                .forEach(s -> features.add(obj("id", NWS + "/stations/" + s.id,
                        "properties", obj("stationIdentifier", s.id, "name", s.name, "elevation", measure("m", s.elevation)))));
        return obj("type", "FeatureCollection", "features", features);
    }

    /** Without a timestamp the last six hourly observations, newest first; else the one observation. */
    private static Object observations(Station station, String timestamp) {
        if (station == null) {
            throw new NoSuchElementException("Unknown station");
        } else if (timestamp != null) {
            // The service also accepts the word latest here. This stub tries to parse it as a
            // time, fails with a DateTimeException and answers 404.
            return observation(station, OffsetDateTime.parse(timestamp).withOffsetSameInstant(ZoneOffset.UTC));
        }
        OffsetDateTime newest = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        List<Object> features = new ArrayList<>();
        // Six made-up hourly observations stand in for the longer list that the service returns.
        for (int i = 0; i < 6; i++) {
            features.add(observation(station, newest.minusHours(i)));
        }
        return obj("type", "FeatureCollection", "features", features);
    }

    private static Object observation(Station station, OffsetDateTime time) {
        return obj("id", NWS + "/stations/" + station.id + "/observations/" + Weather.iso(time), "type", "Feature",
                "properties", Weather.observation(station, time));
    }

    private static Object alerts(String area) {
        List<Object> features = new ArrayList<>();
        for (String[] a : ALERTS) {
            // Alerts match only on their area code, and a missing area matches nothing. The
            // service lists every active alert when no area is given.
            if (a[1].equalsIgnoreCase(area)) {
                features.add(obj("properties", obj("areaDesc", a[5], "event", a[2], "headline", a[6], "severity", a[3],
                        "certainty", a[4], "description", a[7], "instruction", a[8])));
            }
        }
        return obj("type", "FeatureCollection", "features", features);
    }

    private static Place home(String office) {
        return PLACES.stream().filter(p -> office.equalsIgnoreCase(p.office)).findFirst()
                .orElseThrow(() -> new NoSuchElementException("Unknown forecast office " + office));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            query.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], UTF_8));
        }
        return query;
    }

    // ---- JSON

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> measure(String unit, Object value) {
        return obj("unitCode", "wmoUnit:" + unit, "value", value);
    }

    /** Pretty-printed with one field a line, as api.weather.gov answers. */
    private static void write(StringBuilder out, Object value, String indent) {
        if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c == '\n' ? "\\n" : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
            }
            out.append('"');
        } else if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            Collection<?> items = isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value;
            out.append(isMap ? '{' : '[');
            String separator = "\n";
            for (Object item : items) {
                out.append(separator).append(indent).append("    ");
                if (isMap) {
                    write(out, ((Map.Entry<?, ?>) item).getKey(), "");
                    out.append(": ");
                    item = ((Map.Entry<?, ?>) item).getValue();
                }
                write(out, item, indent + "    ");
                separator = ",\n";
            }
            out.append(items.isEmpty() ? "" : "\n" + indent).append(isMap ? '}' : ']');
        } else {
            out.append(value); // numbers, booleans and null
        }
    }

    // ---- data

    /** A "place" row: name, adminCode1, adminName1, countryCode, lat, lon, utcOffset, office, radar, stations. */
    static final class Place {
        final String name, admin, adminName, country, office, radar;
        final double lat, lon;
        final ZoneOffset zone;
        final List<String> stations;

        Place(String[] f) {
            name = f[1];
            admin = f[2];
            adminName = f[3];
            country = f[4];
            lat = Double.parseDouble(f[5]);
            lon = Double.parseDouble(f[6]);
            zone = ZoneOffset.ofHours(Integer.parseInt(f[7]));
            office = f[8].equals("-") ? null : f[8];
            radar = f[9];
            stations = f[10].equals("-") ? List.of() : List.of(f[10].split(" "));
        }
    }

    /** A "station" row: id, name, elevation in metres; it reports for the place listing it. */
    static final class Station {
        final String id, name;
        final int elevation;
        Place place;

        Station(String[] f) {
            id = f[1];
            name = f[2];
            elevation = Integer.parseInt(f[3]);
        }
    }
}
