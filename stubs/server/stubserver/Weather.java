// Stand-in for the outside servers the app calls: the made-up but deterministic weather behind its answers.
package stubserver;

import static stubserver.StubServer.NWS;
import static stubserver.StubServer.measure;
import static stubserver.StubServer.obj;

import java.awt.image.BufferedImage;
import java.io.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import javax.imageio.ImageIO;

/** Grid cells, forecasts, observations and radar images, computed from place, time and a hash. */
final class Weather {

    private static final double KM_PER_DEGREE = 111.32;
    private static final double CELL_KM = 2.5;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final String[] DIRECTIONS = "N NNE NE ENE E ESE SE SSE S SSW SW WSW W WNW NW NNW".split(" ");

    /** Icon code, day text, night (and observed) text, cloud amount, visibility in metres. */
    private static final String[][] SKY = {
            {"skc", "Sunny", "Clear", "CLR", "16090"},
            {"few", "Mostly Sunny", "Mostly Clear", "FEW", "16090"},
            {"sct", "Partly Sunny", "Partly Cloudy", "SCT", "16090"},
            {"bkn", "Mostly Cloudy", "Mostly Cloudy", "BKN", "16090"},
            {"ovc", "Cloudy", "Cloudy", "OVC", "16090"},
            {"rain", "Rain", "Rain", "OVC", "8050"},
            {"rain_showers", "Rain Showers", "Rain Showers", "BKN", "12870"},
            {"tsra", "Showers And Thunderstorms", "Showers And Thunderstorms", "BKN", "8050"},
            {"snow", "Snow", "Snow", "OVC", "8050"},
            {"fog", "Patchy Fog", "Patchy Fog", "OVC", "800"},
            {"wind_few", "Sunny And Breezy", "Clear And Breezy", "FEW", "16090"},
    };

    /** 2.5 km cells from an origin per office; the office's first place lies in the cell of hashed index. */
    static int[] grid(StubServer.Place home, double lat, double lon) {
        // Cell numbers repeat for a given point but need not equal the service's own grid cell for
        // that point.
        return new int[] {origin(home, "x") + (int) Math.round((lon - home.lon) * kmPerLonDegree(home) / CELL_KM),
                origin(home, "y") + (int) Math.round((lat - home.lat) * KM_PER_DEGREE / CELL_KM)};
    }

    /** The centre of a grid cell, {lat, lon}. */
    static double[] point(StubServer.Place home, int x, int y) {
        return new double[] {home.lat + (y - origin(home, "y")) * CELL_KM / KM_PER_DEGREE,
                home.lon + (x - origin(home, "x")) * CELL_KM / kmPerLonDegree(home)};
    }

    private static int origin(StubServer.Place home, String axis) {
        return 50 + hash(home.office + axis) % 50;
    }

    private static double kmPerLonDegree(StubServer.Place home) {
        return KM_PER_DEGREE * Math.cos(Math.toRadians(home.lat));
    }

    /** 48 hourly periods from the current hour, or 14 periods of 12 h (day 06-18, night 18-06 local). */
    static List<Object> periods(StubServer.Place home, int x, int y, boolean hourly) {
        double lat = point(home, x, y)[0];
        String seed = home.office + "/" + x + "," + y;
        OffsetDateTime now = OffsetDateTime.now(home.zone);
        OffsetDateTime start = hourly ? now.truncatedTo(ChronoUnit.HOURS)
                : now.truncatedTo(ChronoUnit.DAYS).minusHours(6).plusHours((now.getHour() + 6) / 12 * 12L);
        List<Object> periods = new ArrayList<>();
        // The hourly list stops at 48 periods, whereas the service's hourly forecast covers
        // several days.
        for (int i = 0; i < (hourly ? 48 : 14); i++) {
            OffsetDateTime begin = start.plusHours(hourly ? i : 12L * i);
            boolean day = isDay(begin);
            OffsetDateTime at = hourly ? begin : day ? begin.withHour(15) : begin.plusDays(1).withHour(5);
            int temperature = (int) Math.round(temperatureF(lat, at, seed));
            int h = hash(seed + "@" + begin.toEpochSecond() / 21600);
            String[] sky = sky(h, temperature);
            int pop = isWet(sky) ? 20 + h % 7 * 10 : 0;
            int wind = sky[0].equals("wind_few") ? 20 + h % 11 : h / 7 % 16;
            String direction = DIRECTIONS[h / 131 % 16];
            String text = (pop == 0 ? "" : pop < 30 ? "Slight Chance " : pop < 60 ? "Chance " : "") + sky[day ? 1 : 2];
            String detail = text + ", with a " + (day ? "high near " : "low around ") + temperature + ". " + direction
                    + " wind around " + wind + " mph." + (pop > 0 ? " Chance of precipitation is " + pop + "%." : "");
            // Periods carry no probabilityOfPrecipitation, dewpoint or relativeHumidity fields, as
            // the service's periods do. The chance of rain shows up only in the icon and the text.
            periods.add(obj("number", i + 1, "name", hourly ? "" : name(begin, now), "startTime", iso(begin),
                    "endTime", iso(begin.plusHours(hourly ? 1 : 12)), "isDaytime", day,
                    "temperature", temperature, "temperatureUnit", "F", "temperatureTrend", null,
                    "windSpeed", wind + " mph", "windDirection", direction,
                    "icon", icon(day, sky[0] + (pop > 0 ? "," + pop : "")),
                    "shortForecast", text, "detailedForecast", hourly ? "" : detail));
        }
        return periods;
    }

    private static String name(OffsetDateTime begin, OffsetDateTime now) {
        String weekday = begin.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
        if (begin.toLocalDate().equals(now.toLocalDate())) {
            return isDay(begin) ? "Today" : "Tonight";
        }
        return begin.isBefore(now) ? "Overnight" : isDay(begin) ? weekday : weekday + " Night";
    }

    /** A station's observation at a time: the sky holds for 6 h, the details change every hour. */
    static Map<String, Object> observation(StubServer.Station station, OffsetDateTime time) {
        int h = hash(station.id + "@" + time.toEpochSecond() / 21600);
        int k = hash(station.id + "@" + time.toEpochSecond());
        OffsetDateTime local = time.withOffsetSameInstant(station.place.zone);
        double fahrenheit = temperatureF(station.place.lat, local, station.id) - station.elevation * 0.006;
        String[] sky = sky(h, fahrenheit);
        double temperature = round1((fahrenheit - 32) * 5 / 9);
        double dewpoint = round1(temperature - (isWet(sky) || sky[0].equals("fog") ? 0.5 + k % 3 * 0.5 : 2 + k % 10));
        double humidity = round1(100 * Math.exp(17.625 * dewpoint / (243.04 + dewpoint) - 17.625 * temperature / (243.04 + temperature)));
        int knots = sky[0].equals("wind_few") ? 20 + k % 10 : k / 3 % 15;
        double speed = round1(knots * 1.852);
        int seaLevel = 100600 + k / 7 % 21 * 100;
        Double rain = isWet(sky) ? 0.5 + k % 6 * 0.5 : null;
        // The measures here have no qualityControl field, and there is no station, rawMessage or
        // presentWeather entry, as the service's observations have.
        return obj("timestamp", iso(time), "textDescription", sky[2], "icon", icon(isDay(local), sky[0]),
                "temperature", measure("degC", temperature),
                "dewpoint", measure("degC", dewpoint),
                "windDirection", measure("degree_(angle)", knots == 0 ? 0 : (k / 53 % 36 + 1) * 10),
                "windSpeed", measure("km_h-1", speed),
                "windGust", measure("km_h-1", knots >= 14 ? round1((knots + 9) * 1.852) : null),
                "barometricPressure", measure("Pa", seaLevel - station.elevation * 11),
                "seaLevelPressure", measure("Pa", seaLevel),
                "visibility", measure("m", Integer.parseInt(sky[4])),
                "relativeHumidity", measure("percent", humidity),
                "windChill", measure("degC", temperature <= 10 && speed > 4.8 ? round1(13.12 + 0.6215 * temperature
                        + (0.3965 * temperature - 11.37) * Math.pow(speed, 0.16)) : null),
                "heatIndex", measure("degC", temperature >= 27 ? round1(temperature + (humidity - 40) / 10) : null),
                "precipitationLastHour", measure("mm", rain),
                "precipitationLast3Hours", measure("mm", rain == null ? null : round1(rain * 2.5)),
                "precipitationLast6Hours", measure("mm", rain == null ? null : round1(rain * 4)),
                "elevation", measure("m", station.elevation),
                "cloudLayers", List.of(obj("base", measure("m", sky[3].equals("CLR") ? null : 300 + k / 11 % 30 * 100),
                        "amount", sky[3])));
    }

    /** A 64x64 GIF: a tinted background and a radar echo whose place and size come from the name. */
    static byte[] radarGif(String name) throws IOException {
        // This draws one still 64x64 frame, whereas the loop file on radar.weather.gov is an
        // animated image of the radar's area.
        int h = hash(name);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                double r = Math.hypot(x - 12 - h % 40, y - 12 - h / 40 % 40) / (6 + h / 1600 % 10);
                image.setRGB(x, y, r < 0.3 ? 0xFD0000 : r < 0.6 ? 0xFDF802 : r < 1 ? 0x01C501 : 0x303030 + (h & 0x1f1f1f));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    /** Degrees F from latitude, season and hour, shifted by up to 3 degrees a day per seed. */
    private static double temperatureF(double lat, OffsetDateTime local, String seed) {
        double cooling = Math.max(0, Math.abs(lat) - 15);
        double season = -Math.cos(2 * Math.PI * (local.getDayOfYear() - 20) / 365.0) * Math.signum(lat);
        double daily = Math.cos(2 * Math.PI * (local.getHour() - 15) / 24.0);
        return 77 - 0.8 * cooling + Math.min(20, 3 + 0.6 * cooling) * season + 8 * daily + hash(seed + local.toLocalDate()) % 7 - 3;
    }

    /** The SKY row the hash picks, with rain, snow and thunder matched to the temperature. */
    private static String[] sky(int h, double fahrenheit) {
        String code = SKY[h % SKY.length][0];
        if (code.equals("snow") && fahrenheit > 36) {
            code = "rain";
        } else if (code.startsWith("rain") && fahrenheit < 30) {
            code = "snow";
        } else if (code.equals("tsra") && fahrenheit < 45) {
            code = "rain_showers";
        }
        String found = code;
        return Arrays.stream(SKY).filter(row -> row[0].equals(found)).findFirst().orElseThrow();
    }

    private static boolean isWet(String[] sky) {
        return Integer.parseInt(sky[4]) < 16090 && !sky[0].equals("fog");
    }

    private static String icon(boolean day, String code) {
        return NWS + "/icons/land/" + (day ? "day/" : "night/") + code + "?size=medium";
    }

    private static boolean isDay(OffsetDateTime local) {
        return local.getHour() >= 6 && local.getHour() < 18;
    }

    static String iso(OffsetDateTime time) {
        return ISO.format(time);
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** A well mixed, non-negative hash, the same in every JVM. */
    static int hash(String s) {
        long h = 1125899906842597L;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + s.charAt(i);
        }
        h = (h ^ h >>> 33) * 0xff51afd7ed558ccdL;
        return (int) ((h ^ h >>> 33) & 0x7fffffff);
    }
}
