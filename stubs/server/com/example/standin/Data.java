// The project's stand-in for the outside servers (not the real services): the data files of
// stubs/data and stubs/hosts, read once at start, and small helpers to read and build JSON.
package com.example.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Data {
    static JsonObject accounts, panel, catalogue, karaoke, radio, cities, ips, football;
    /** Host name to IPv4 address, from stubs/hosts. */
    static final Map<String, String> HOSTS = new LinkedHashMap<>();

    private Data() {}

    static void load() {
        accounts = read("accounts.json");
        panel = read("panel.json");
        catalogue = read("catalogue.json");
        karaoke = read("karaoke.json");
        radio = read("radio.json");
        cities = read("cities.json");
        ips = read("iplocations.json");
        football = read("football.json");
        try {
            for (String line : Files.readAllLines(StandInServer.dir().resolve("hosts"))) {
                String[] f = line.replaceFirst("#.*", "").trim().split("\\s+");
                for (int i = 1; i < f.length; i++) HOSTS.putIfAbsent(f[i].toLowerCase(Locale.ROOT), f[0]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(String name) {
        Path p = StandInServer.dir().resolve("data").resolve(name);
        try {
            return JsonParser.parseString(Files.readString(p)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + p.toAbsolutePath(), e);
        }
    }

    /** An ordered JSON object from alternating keys and values; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsString());
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int i(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    /** The first element of a list whose key has the given value, or null. */
    static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject o : items) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    /** Lower case without accents, for name matching. */
    static String fold(String s) {
        return java.text.Normalizer.normalize(s, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String img(String kind, String name) {
        return "https://img.streamhub.example/" + kind + "/" + name + ".png";
    }
}
