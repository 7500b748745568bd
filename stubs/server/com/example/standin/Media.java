// The project's stand-in for the outside servers (not the real services): the karaoke API and its
// clips, the radio directory (radio-browser style) and the radio streams, including the fallback
// stream hosts the app names itself; from data/karaoke.json and data/radio.json.
package com.example.standin;

import static com.example.standin.Data.fold;
import static com.example.standin.Data.i;
import static com.example.standin.Data.img;
import static com.example.standin.Data.list;
import static com.example.standin.Data.obj;
import static com.example.standin.Data.s;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

final class Media {
    static final int CLIP_SECONDS = 45;
    static final int RADIO_SECONDS = 30;
    private static final String KARAOKE = "https://karaoke.streamhub.example";

    private Media() {}

    static void handle(Req r) throws IOException {
        switch (r.host) {
            case "karaoke.streamhub.example" -> karaoke(r);
            case "de1.api.radio-browser.info" -> stations(r);
            case "radio.streamhub.example" -> {
                String id = r.path.startsWith("/stream/") ? r.path.substring(8) : "";
                if (Data.find(list(Data.radio, "stations"), "id", id) == null) r.empty(404);
                else r.file("audio/aac", AdtsAudio.seconds(RADIO_SECONDS));
            }
            default -> { // the fallback stream hosts: live.hunter.fm, stream.zeno.fm
                JsonObject hosts = Data.radio.getAsJsonObject("fallback_streams");
                if (hosts.has(r.host) && Data.strings(hosts, r.host).contains(r.path.substring(1))) {
                    r.file("audio/aac", AdtsAudio.seconds(RADIO_SECONDS));
                } else {
                    r.empty(404);
                }
            }
        }
    }

    private static void karaoke(Req r) throws IOException {
        List<JsonObject> genres = list(Data.karaoke, "genres");
        if (r.path.equals("/api/genres") || r.path.equals("/api/genres/")) {
            List<Object> out = new ArrayList<>();
            for (JsonObject g : genres) {
                out.add(obj("name", s(g, "name"), "path", s(g, "path"), "endpoint", "genre/" + s(g, "path"),
                        "count", list(g, "clips").size()));
            }
            r.json(200, obj("status", "success", "genres", out));
        } else if (r.path.startsWith("/api/genre/")) {
            JsonObject g = Data.find(genres, "path", r.path.substring(11).replaceAll("/$", ""));
            if (g == null) {
                r.json(404, obj("status", "error", "message", "Gênero não encontrado"));
                return;
            }
            List<Object> clips = new ArrayList<>();
            for (JsonObject c : list(g, "clips")) {
                String file = s(c, "file");
                clips.add(obj("name", s(c, "name"), "file", file, "url", KARAOKE + "/media/" + file,
                        "thumbnail", img("karaoke", file.replaceFirst("\\.[^.]*$", ""))));
            }
            r.json(200, obj("status", "success", "genre", s(g, "name"), "clips", clips));
        } else if (r.path.startsWith("/media/") && clipExists(genres, r.path.substring(7))) {
            r.file("audio/aac", AdtsAudio.seconds(CLIP_SECONDS));
        } else {
            r.json(404, obj("status", "error", "message", "Recurso não encontrado"));
        }
    }

    private static boolean clipExists(List<JsonObject> genres, String file) {
        for (JsonObject g : genres) if (Data.find(list(g, "clips"), "file", file) != null) return true;
        return false;
    }

    /**
     * /json/stations/{bycountry|bycountryexact|bycountrycodeexact}/{value}: stations in radio-browser's
     * field names, ordered by name (or order=votes|bitrate, reverse=true), then offset and limit.
     */
    private static void stations(Req r) throws IOException {
        String[] seg = r.path.split("/");
        if (seg.length != 5 || !seg[1].equals("json") || !seg[2].equals("stations")) {
            r.json(404, obj("error", "not found"));
            return;
        }
        String want = fold(seg[4]);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject st : list(Data.radio, "stations")) {
            boolean match = switch (seg[3]) {
                case "bycountry" -> fold(s(st, "country")).contains(want);
                case "bycountryexact" -> fold(s(st, "country")).equals(want);
                case "bycountrycodeexact" -> fold(s(st, "countrycode")).equals(want);
                // Only these three search kinds can match; any other, such as radio-browser's
                // byname or bytag, gives an empty list with status 200.
                default -> false;
            };
            if (match) found.add(st);
        }
        String order = r.q("order") == null ? "name" : r.q("order");
        Comparator<JsonObject> cmp = switch (order) {
            case "votes" -> Comparator.comparingInt(o -> i(o, "votes", 0));
            case "bitrate" -> Comparator.comparingInt(o -> i(o, "bitrate", 0));
            // Any order other than votes or bitrate sorts by name, though radio-browser also sorts
            // by other fields such as clickcount.
            default -> Comparator.comparing(o -> fold(s(o, "name")));
        };
        found.sort("true".equals(r.q("reverse")) ? cmp.reversed() : cmp);
        int offset = Math.max(0, r.qInt("offset", 0));
        int limit = Math.max(0, r.qInt("limit", Integer.MAX_VALUE));
        List<Object> out = new ArrayList<>();
        for (JsonObject st : found.subList(Math.min(offset, found.size()), (int) Math.min(found.size(), (long) offset + limit))) {
            String id = s(st, "id");
            String url = "https://radio.streamhub.example/stream/" + id;
            // Language, language codes, hls and lastcheckok are fixed for every station, where
            // radio-browser reports each station's own values.
            out.add(obj("changeuuid", UUID.nameUUIDFromBytes(("change:" + id).getBytes(StandardCharsets.UTF_8)).toString(),
                    "stationuuid", UUID.nameUUIDFromBytes(("radio:" + id).getBytes(StandardCharsets.UTF_8)).toString(),
                    "name", s(st, "name"), "url", url, "url_resolved", url,
                    "homepage", "https://radio.streamhub.example/" + id, "favicon", img("radio", id),
                    "tags", s(st, "tags"), "country", s(st, "country"), "countrycode", s(st, "countrycode"),
                    "state", s(st, "state"), "language", "portuguese", "languagecodes", "pt",
                    "votes", i(st, "votes", 0), "codec", s(st, "codec"), "bitrate", i(st, "bitrate", 128),
                    "hls", 0, "lastcheckok", 1));
        }
        r.json(200, out);
    }
}
