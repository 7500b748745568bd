// The project's stand-in for the outside servers (not the real services): the weather forecast
// (open-meteo style, computed from latitude, longitude and date), city search over
// data/cities.json and IP location (ip-api style) from data/iplocations.json.
package com.example.standin;

import static com.example.standin.Data.d;
import static com.example.standin.Data.fold;
import static com.example.standin.Data.list;
import static com.example.standin.Data.obj;
import static com.example.standin.Data.s;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Weather {
    private static final int[] CODES = {0, 1, 2, 3, 45, 61, 63, 80, 95};
    private static final int[] RAIN_CHANCE = {0, 5, 10, 20, 15, 60, 75, 70, 85};
    private static final List<String> CURRENT = List.of("temperature_2m", "relative_humidity_2m",
            "apparent_temperature", "weather_code", "wind_speed_10m", "is_day");
    private static final List<String> DAILY = List.of("weather_code", "temperature_2m_max",
            "temperature_2m_min", "precipitation_probability_max");
    private static final Map<String, String> UNITS = Map.of("temperature_2m", "°C", "apparent_temperature", "°C",
            "temperature_2m_max", "°C", "temperature_2m_min", "°C", "relative_humidity_2m", "%",
            "precipitation_probability_max", "%", "weather_code", "wmo code", "wind_speed_10m", "km/h", "is_day", "");

    private Weather() {}

    static void handle(Req r) throws IOException {
        if (r.host.equals("ip-api.com") && (r.path.equals("/json") || r.path.startsWith("/json/"))) ipLocation(r);
        else if (r.host.equals("api.open-meteo.com") && r.path.equals("/v1/forecast")) forecast(r);
        else if (r.host.equals("geocoding-api.open-meteo.com") && r.path.equals("/v1/search")) search(r);
        else r.json(404, obj("error", true, "reason", "Not Found"));
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** A repeatable number in [0, 1) from a place, a day and a salt. */
    private static double noise(double lat, double lon, LocalDate day, int salt) {
        long z = String.format(Locale.ROOT, "%.2f|%.2f|%s|%d", lat, lon, day, salt).hashCode() * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L; // splitmix64 finaliser, so nearby inputs spread out
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return ((z ^ (z >>> 31)) >>> 11) * 0x1.0p-53;
    }

    private static int codeIndex(double lat, double lon, LocalDate day) {
        return (int) (noise(lat, lon, day, 3) * CODES.length);
    }

    /** Warmer near the equator, with a yearly swing that grows with latitude (peak mid-January south, mid-July north). */
    private static double tMax(double lat, double lon, LocalDate day) {
        double a = Math.abs(lat);
        double season = 0.15 * a * Math.cos(2 * Math.PI * (day.getDayOfYear() - (lat < 0 ? 15 : 196)) / 365.25);
        return 31 - 0.42 * a + season + (noise(lat, lon, day, 1) * 4 - 2);
    }

    private static double tMin(double lat, double lon, LocalDate day) {
        return tMax(lat, lon, day) - 7 - noise(lat, lon, day, 2) * 4;
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> variables(Req r, String key, List<String> known) {
        String v = r.q(key);
        return v == null ? known : Arrays.asList(v.split(","));
    }

    private static void forecast(Req r) throws IOException {
        Double lat = number(r.q("latitude"));
        Double lon = number(r.q("longitude"));
        if (lat == null || lon == null || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            r.json(400, obj("error", true, "reason", "Parameters 'latitude' and 'longitude' are required: latitude in -90..90, longitude in -180..180"));
            return;
        }
        String tz = r.q("timezone");
        ZoneId zone;
        try {
            zone = tz == null || tz.isEmpty() ? ZoneId.of("GMT") : tz.equals("auto") ? ZoneId.of(s(nearest(lat, lon), "timezone")) : ZoneId.of(tz);
        } catch (RuntimeException e) {
            r.json(400, obj("error", true, "reason", "Invalid timezone '" + tz + "'"));
            return;
        }
        int days = r.qInt("forecast_days", 7);
        List<String> cur = variables(r, "current", CURRENT);
        List<String> daily = variables(r, "daily", DAILY);
        for (String v : cur) if (!v.isEmpty() && !CURRENT.contains(v)) { bad(r, v, "current"); return; }
        for (String v : daily) if (!v.isEmpty() && !DAILY.contains(v)) { bad(r, v, "daily"); return; }
        if (days < 1 || days > 16) {
            r.json(400, obj("error", true, "reason", "forecast_days must be between 1 and 16"));
            return;
        }
        ZonedDateTime now = ZonedDateTime.now(zone);
        LocalDate today = now.toLocalDate();
        // Open-Meteo serves model forecasts; here every value comes from the coordinates and the
        // date through noise(), tMax() and tMin(), so the same place and day always give the same
        // numbers. generationtime_ms is a fixed 0.05, whereas Open-Meteo reports a measured time.
        Map<String, Object> out = obj("latitude", lat, "longitude", lon, "generationtime_ms", 0.05,
                "utc_offset_seconds", now.getOffset().getTotalSeconds(), "timezone", zone.getId(),
                "timezone_abbreviation", zone.getDisplayName(TextStyle.SHORT, Locale.ROOT));
        // current: the quarter hour now, between the day's minimum (04:00) and maximum (16:00)
        ZonedDateTime t = now.truncatedTo(ChronoUnit.HOURS).plusMinutes(now.getMinute() / 15 * 15);
        double hour = t.getHour() + t.getMinute() / 60.0;
        double warm = 0.5 - 0.5 * Math.cos(2 * Math.PI * (hour - 4) / 24);
        double temp = tMin(lat, lon, today) + (tMax(lat, lon, today) - tMin(lat, lon, today)) * warm;
        long humidity = Math.round(88 - 40 * warm + noise(lat, lon, today, 4) * 8);
        Map<String, Object> values = obj("temperature_2m", round1(temp), "relative_humidity_2m", humidity,
                "apparent_temperature", round1(temp + (humidity - 60) / 15.0), "weather_code", CODES[codeIndex(lat, lon, today)],
                "wind_speed_10m", round1(5 + noise(lat, lon, today, 5) * 20), "is_day", hour >= 6 && hour < 18 ? 1 : 0);
        Map<String, Object> current = obj("time", t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")), "interval", 900);
        Map<String, Object> currentUnits = obj("time", "iso8601", "interval", "seconds");
        for (String v : cur) if (!v.isEmpty()) { current.put(v, values.get(v)); currentUnits.put(v, UNITS.get(v)); }
        out.put("current_units", currentUnits);
        out.put("current", current);
        Map<String, Object> dailyUnits = obj("time", "iso8601");
        Map<String, List<Object>> dailyValues = new LinkedHashMap<>();
        List<Object> times = new ArrayList<>();
        dailyValues.put("time", times);
        for (String v : daily) if (!v.isEmpty()) { dailyValues.put(v, new ArrayList<>()); dailyUnits.put(v, UNITS.get(v)); }
        for (int k = 0; k < days; k++) {
            LocalDate day = today.plusDays(k);
            times.add(day.toString());
            int ci = codeIndex(lat, lon, day);
            Map<String, Object> dv = obj("weather_code", CODES[ci], "temperature_2m_max", round1(tMax(lat, lon, day)),
                    "temperature_2m_min", round1(tMin(lat, lon, day)), "precipitation_probability_max", RAIN_CHANCE[ci]);
            for (String v : daily) if (!v.isEmpty()) dailyValues.get(v).add(dv.get(v));
        }
        out.put("daily_units", dailyUnits);
        out.put("daily", dailyValues);
        r.json(200, out);
    }

    private static void bad(Req r, String variable, String key) throws IOException {
        r.json(400, obj("error", true, "reason", "Cannot initialize WeatherVariable from invalid String value " + variable + " for key " + key));
    }

    private static JsonObject nearest(double lat, double lon) {
        return list(Data.cities, "cities").stream().min(Comparator.comparingDouble(c -> {
            double dy = d(c, "latitude") - lat;
            double dx = (d(c, "longitude") - lon) * Math.cos(Math.toRadians(lat));
            return dx * dx + dy * dy;
        })).orElseThrow();
    }

    /** Cities whose name starts with the query, ignoring case and accents, most populous first. */
    private static void search(Req r) throws IOException {
        String name = r.q("name");
        if (name == null) {
            r.json(400, obj("error", true, "reason", "Parameter 'name' is required"));
            return;
        }
        String want = fold(name);
        int count = Math.max(1, Math.min(100, r.qInt("count", 10)));
        List<Object> results = new ArrayList<>();
        if (want.length() >= 2) {
            // Every hit reports feature_code PPLA whatever the place. Open-Meteo passes on each
            // place's own GeoNames feature code.
            list(Data.cities, "cities").stream()
                    .filter(c -> fold(s(c, "name")).startsWith(want))
                    .sorted(Comparator.comparingLong(c -> -c.get("population").getAsLong()))
                    .limit(count)
                    .forEach(c -> results.add(obj("id", c.get("id").getAsLong(), "name", s(c, "name"),
                            "latitude", d(c, "latitude"), "longitude", d(c, "longitude"), "feature_code", "PPLA",
                            "country_code", s(c, "country_code"), "timezone", s(c, "timezone"),
                            "population", c.get("population").getAsLong(), "country", s(c, "country"), "admin1", s(c, "admin1"))));
        }
        r.json(200, results.isEmpty() ? obj("generationtime_ms", 0.1) : obj("results", results, "generationtime_ms", 0.1));
    }

    /** /json (the caller's address) or /json/{ip}: the location from the table, else status fail. */
    private static void ipLocation(Req r) throws IOException {
        String ip = r.path.length() > 6 ? r.path.substring(6) : r.ex.getRemoteAddress().getAddress().getHostAddress();
        if (ip.equals("0:0:0:0:0:0:0:1")) ip = "::1";
        JsonObject loc = Data.ips.getAsJsonObject("locations").getAsJsonObject(ip);
        if (loc != null) {
            Map<String, Object> out = obj("status", "success");
            for (String k : loc.keySet()) out.put(k, loc.get(k).getAsJsonPrimitive().isNumber() ? loc.get(k).getAsDouble() : loc.get(k).getAsString());
            out.put("org", s(loc, "isp"));
            // org repeats the table's isp, and as is a fixed AS number followed by that isp.
            // ip-api reports the network's own organisation and AS number.
            out.put("as", "AS64500 " + s(loc, "isp"));
            out.put("query", ip);
            r.json(200, out);
            return;
        }
        // An address missing from data/iplocations.json fails here even when it is a well-formed
        // public literal, and it then gets reserved range. ip-api would return that address's real
        // location.
        String message = "reserved range";
        try {
            // only address literals are looked at, so no name is ever resolved here
            if (!ip.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) message = "invalid query";
            else if (InetAddress.getByName(ip).isSiteLocalAddress()) message = "private range";
        } catch (IOException e) {
            message = "invalid query";
        }
        r.json(200, obj("status", "fail", "message", message, "query", ip));
    }
}
