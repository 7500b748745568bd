// The project's stand-in for the outside servers (not the real services): the IPTV server that
// login hands out as dns, speaking the Xtream Codes API (player_api.php, xmltv.php, stream paths)
// over data/catalogue.json, with guide times computed around the current time.
package com.example.standin;

import static com.example.standin.Data.find;
import static com.example.standin.Data.i;
import static com.example.standin.Data.img;
import static com.example.standin.Data.list;
import static com.example.standin.Data.obj;
import static com.example.standin.Data.s;

import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xtream {
    /** Length of the generated film and episode files. */
    static final int MEDIA_SECONDS = 60;
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter XMLTV = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);

    record Prog(long start, long stop, String title, String desc) {}

    private Xtream() {}

    static void handle(Req r) throws IOException {
        if (r.path.equals("/player_api.php")) playerApi(r);
        else if (r.path.equals("/xmltv.php")) xmltv(r);
        else if (r.path.matches("/(live|movie|series|hls)/.+")) stream(r);
        else r.json(404, obj("error", "not found"));
    }

    private static JsonObject c() {
        return Data.catalogue;
    }

    private static JsonObject account(Req r) {
        String u = r.q("username");
        String p = r.q("password");
        return u == null || p == null ? null : Panel.iptvAccount(u, p);
    }

    private static void playerApi(Req r) throws IOException {
        JsonObject acct = account(r);
        String action = r.q("action");
        if (action == null || action.isEmpty()) {
            r.json(200, acct == null ? obj("user_info", obj("auth", 0)) : login(acct));
            return;
        }
        if (acct == null) { // refused: the client sees a failed request
            r.empty(401);
            return;
        }
        String cat = r.q("category_id");
        switch (action) {
            case "get_live_categories" -> r.json(200, categories("live_categories"));
            case "get_vod_categories" -> r.json(200, categories("vod_categories"));
            case "get_series_categories" -> r.json(200, categories("series_categories"));
            case "get_live_streams" -> r.json(200, items("live_streams", cat));
            case "get_vod_streams" -> r.json(200, items("vod_streams", cat));
            case "get_series" -> r.json(200, items("series", cat));
            case "get_vod_info" -> vodInfo(r);
            case "get_series_info" -> seriesInfo(r);
            case "get_short_epg" -> epg(r, false);
            case "get_simple_data_table" -> epg(r, true);
            default -> r.json(400, obj("error", "unknown action '" + action + "'"));
        }
    }

    private static Map<String, Object> login(JsonObject a) {
        long now = System.currentTimeMillis() / 1000;
        ZoneId zone = ZoneId.systemDefault();
        Map<String, Object> user = obj("username", s(a, "iptv_user"), "password", s(a, "iptv_pass"),
                "message", "Bem-vindo ao StreamHub", "auth", 1, "status", "Active",
                "exp_date", String.valueOf(Panel.expiryEpoch(a)), "is_trial", "0", "active_cons", "0",
                "created_at", String.valueOf(LocalDate.parse(s(a, "created")).atStartOfDay(zone).toEpochSecond()),
                "max_connections", String.valueOf(i(a, "max_connections", 1)),
                "allowed_output_formats", List.of("m3u8", "ts"));
        Map<String, Object> server = obj("url", "iptv.streamhub.example", "port", "80", "https_port", "443",
                "server_protocol", "http", "rtmp_port", "8880", "timezone", zone.getId(),
                "timestamp_now", now, "time_now", LOCAL.format(Instant.ofEpochSecond(now).atZone(zone)));
        return obj("user_info", user, "server_info", server);
    }

    private static List<Object> categories(String key) {
        List<Object> out = new ArrayList<>();
        for (JsonObject o : list(c(), key)) out.add(obj("category_id", s(o, "category_id"), "category_name", s(o, "category_name"), "parent_id", 0));
        return out;
    }

    /** Epoch seconds (as Xtream's string) of local midnight the given number of days ago. */
    private static String daysAgo(int days) {
        return String.valueOf(LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }

    private static String rating(JsonObject o) {
        return String.valueOf(o.get("rating").getAsDouble());
    }

    private static double rating5(JsonObject o) {
        return Math.round(o.get("rating").getAsDouble() * 5) / 10.0;
    }

    /** The live, film or series list, optionally of one category; num is the position in the full list. */
    private static List<Object> items(String key, String category) {
        List<Object> out = new ArrayList<>();
        List<JsonObject> all = list(c(), key);
        for (int n = 0; n < all.size(); n++) {
            JsonObject o = all.get(n);
            if (category != null && !category.isEmpty() && !category.equals(s(o, "category_id"))) continue;
            String added = daysAgo(i(o, "added_days", 30));
            out.add(switch (key) {
                case "live_streams" -> obj("num", n + 1, "name", s(o, "name"), "stream_type", "live",
                        "stream_id", i(o, "stream_id", 0), "stream_icon", img("logo", "live-" + s(o, "stream_id")),
                        "epg_channel_id", s(o, "epg_channel_id"), "added", added, "custom_sid", "",
                        "tv_archive", 0, "direct_source", "", "tv_archive_duration", 0, "category_id", s(o, "category_id"));
                case "vod_streams" -> obj("num", n + 1, "name", s(o, "name"), "stream_type", "movie",
                        "stream_id", i(o, "stream_id", 0), "stream_icon", img("poster", "vod-" + s(o, "stream_id")),
                        "rating", rating(o), "rating_5based", rating5(o), "added", added, "category_id", s(o, "category_id"),
                        "container_extension", s(o, "container_extension"), "custom_sid", "", "direct_source", "");
                default -> seriesFields(o, n + 1);
            });
        }
        return out;
    }

    private static Map<String, Object> seriesFields(JsonObject o, int num) {
        String id = s(o, "series_id");
        return obj("num", num, "name", s(o, "name"), "series_id", i(o, "series_id", 0),
                "cover", img("poster", "series-" + id), "plot", s(o, "plot"), "cast", s(o, "cast"),
                "director", s(o, "director"), "genre", s(o, "genre"), "releaseDate", s(o, "releaseDate"),
                "last_modified", daysAgo(i(o, "added_days", 30)), "rating", rating(o), "rating_5based", rating5(o),
                "backdrop_path", List.of(img("backdrop", "series-" + id)), "youtube_trailer", "",
                "episode_run_time", String.valueOf(i(o, "episode_min", 45)), "category_id", s(o, "category_id"));
    }

    private static String hms(int minutes) {
        return String.format("%02d:%02d:00", minutes / 60, minutes % 60);
    }

    private static void vodInfo(Req r) throws IOException {
        JsonObject v = find(list(c(), "vod_streams"), "stream_id", r.q("vod_id"));
        if (v == null) {
            r.json(404, obj("error", "vod_id desconhecido"));
            return;
        }
        String id = s(v, "stream_id");
        int min = i(v, "duration_min", 90);
        Map<String, Object> info = obj("movie_image", img("poster", "vod-" + id), "cover_big", img("poster", "vod-" + id),
                "name", s(v, "name"), "o_name", s(v, "name"), "plot", s(v, "plot"), "description", s(v, "plot"),
                "director", s(v, "director"), "cast", s(v, "cast"), "actors", s(v, "cast"),
                "duration", hms(min), "duration_secs", min * 60, "backdrop_path", List.of(img("backdrop", "vod-" + id)),
                "rating", rating(v), "releasedate", s(v, "releasedate"), "genre", s(v, "genre"),
                "country", "Brasil", "youtube_trailer", "", "tmdb_id", "");
        Map<String, Object> data = obj("stream_id", i(v, "stream_id", 0), "name", s(v, "name"),
                "added", daysAgo(i(v, "added_days", 30)), "category_id", s(v, "category_id"),
                "container_extension", s(v, "container_extension"), "custom_sid", "", "direct_source", "");
        r.json(200, obj("info", info, "movie_data", data));
    }

    static int episodeId(int seriesId, int season, int episode) {
        return seriesId * 1000 + season * 100 + episode;
    }

    private static void seriesInfo(Req r) throws IOException {
        JsonObject sr = find(list(c(), "series"), "series_id", r.q("series_id"));
        if (sr == null) {
            r.json(404, obj("error", "series_id desconhecido"));
            return;
        }
        int sid = i(sr, "series_id", 0);
        int min = i(sr, "episode_min", 45);
        List<Object> seasons = new ArrayList<>();
        Map<String, Object> episodes = new LinkedHashMap<>();
        for (JsonObject season : list(sr, "seasons")) {
            int sn = i(season, "season_number", 1);
            int count = i(season, "episodes", 0);
            LocalDate air = LocalDate.parse(s(season, "air_date"));
            String cover = img("poster", "series-" + sid + "-s" + sn);
            seasons.add(obj("air_date", air.toString(), "episode_count", count, "id", sid * 100 + sn,
                    "name", "Temporada " + sn, "overview", "Temporada " + sn + " de " + s(sr, "name") + ".",
                    "season_number", sn, "cover", cover, "cover_big", cover, "vote_average", 0));
            List<String> titles = Data.strings(season, "titles");
            List<Object> eps = new ArrayList<>();
            for (int n = 1; n <= count; n++) {
                int id = episodeId(sid, sn, n);
                String title = n <= titles.size() ? titles.get(n - 1) : "Episódio " + n;
                Map<String, Object> info = obj("movie_image", img("still", "ep-" + id),
                        "plot", "Episódio " + n + " da temporada " + sn + " de " + s(sr, "name") + (n <= titles.size() ? ": " + title : "") + ".",
                        "duration_secs", min * 60, "duration", hms(min), "releasedate", air.plusWeeks(n - 1).toString(),
                        "rating", rating(sr), "name", title);
                eps.add(obj("id", String.valueOf(id), "episode_num", n,
                        "title", String.format("%s - S%02dE%02d - %s", s(sr, "name"), sn, n, title),
                        "container_extension", s(sr, "container_extension"), "info", info, "custom_sid", "",
                        "added", daysAgo(i(sr, "added_days", 30)), "season", sn, "direct_source", ""));
            }
            episodes.put(String.valueOf(sn), eps);
        }
        Map<String, Object> info = seriesFields(sr, 0);
        info.remove("num");
        info.remove("series_id");
        r.json(200, obj("seasons", seasons, "info", info, "episodes", episodes));
    }

    /** A channel's programmes overlapping [from, to) (epoch seconds): its schedule repeated from the epoch plus shift_min. */
    static List<Prog> guide(JsonObject ch, long from, long to) {
        List<JsonObject> items = list(c().getAsJsonObject("schedules"), s(ch, "schedule"));
        long cycle = 0;
        for (JsonObject it : items) cycle += i(it, "min", 60) * 60L;
        long anchor = i(ch, "shift_min", 0) * 60L;
        // The guide is the channel's fixed schedule looped from the epoch (offset by shift_min),
        // so it never reflects an actual broadcast.
        long t = anchor + Math.floorDiv(from - anchor, cycle) * cycle;
        List<Prog> out = new ArrayList<>();
        for (int k = 0; t < to; k = (k + 1) % items.size()) {
            JsonObject it = items.get(k);
            long end = t + i(it, "min", 60) * 60L;
            if (end > from) out.add(new Prog(t, end, s(it, "title"), s(it, "desc")));
            t = end;
        }
        return out;
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** get_short_epg: the programme on now and the next ones (limit, default 4). get_simple_data_table: 2 before to 8 after. */
    private static void epg(Req r, boolean table) throws IOException {
        JsonObject ch = find(list(c(), "live_streams"), "stream_id", r.q("stream_id"));
        List<Object> out = new ArrayList<>();
        if (ch != null) {
            long now = System.currentTimeMillis() / 1000;
            List<Prog> all = guide(ch, now - 12 * 3600, now + 24 * 3600);
            int cur = 0;
            while (all.get(cur).stop <= now) cur++;
            int from = table ? Math.max(0, cur - 2) : cur;
            int limit = r.qInt("limit", table ? 11 : 4);
            ZoneId zone = ZoneId.systemDefault();
            for (int k = from; k < Math.min(all.size(), from + limit); k++) {
                Prog p = all.get(k);
                Map<String, Object> e = obj("id", s(ch, "stream_id") + p.start / 60, "epg_id", s(ch, "stream_id"),
                        "title", b64(p.title), "lang", "pt",
                        "start", LOCAL.format(Instant.ofEpochSecond(p.start).atZone(zone)),
                        "end", LOCAL.format(Instant.ofEpochSecond(p.stop).atZone(zone)),
                        "description", b64(p.desc), "channel_id", s(ch, "epg_channel_id"),
                        "start_timestamp", String.valueOf(p.start), "stop_timestamp", String.valueOf(p.stop));
                if (table) {
                    e.put("now_playing", k == cur ? 1 : 0);
                    e.put("has_archive", 0);
                }
                out.add(e);
            }
        }
        r.json(200, obj("epg_listings", out));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The guide as XMLTV, from 3 hours ago to 24 hours ahead, times in UTC. */
    private static void xmltv(Req r) throws IOException {
        if (account(r) == null) {
            r.empty(401);
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"streamhub stand-in\">\n");
        List<JsonObject> channels = list(c(), "live_streams");
        for (JsonObject ch : channels) {
            sb.append("  <channel id=\"").append(xml(s(ch, "epg_channel_id"))).append("\"><display-name>")
                    .append(xml(s(ch, "name"))).append("</display-name><icon src=\"")
                    .append(img("logo", "live-" + s(ch, "stream_id"))).append("\"/></channel>\n");
        }
        for (JsonObject ch : channels) {
            for (Prog p : guide(ch, now - 3 * 3600, now + 24 * 3600)) {
                sb.append("  <programme start=\"").append(XMLTV.format(Instant.ofEpochSecond(p.start))).append(" +0000\" stop=\"")
                        .append(XMLTV.format(Instant.ofEpochSecond(p.stop))).append(" +0000\" channel=\"")
                        .append(xml(s(ch, "epg_channel_id"))).append("\"><title lang=\"pt\">").append(xml(p.title))
                        .append("</title><desc lang=\"pt\">").append(xml(p.desc)).append("</desc></programme>\n");
            }
        }
        r.text(200, "application/xml; charset=utf-8", sb.append("</tv>\n").toString());
    }

    /** /live/u/p/id[.m3u8|.ts], /hls/u/p/id/seq.aac, /movie/u/p/id.ext, /series/u/p/episodeId.ext */
    private static void stream(Req r) throws IOException {
        String[] seg = r.path.substring(1).split("/");
        if (seg.length < 4) {
            r.empty(404);
            return;
        }
        if (Panel.iptvAccount(seg[1], seg[2]) == null) {
            r.empty(403);
            return;
        }
        String id = seg[3].replaceFirst("\\.[^.]*$", "");
        long now = System.currentTimeMillis();
        // Every film and every episode gets the same generated audio of MEDIA_SECONDS. Every live
        // channel gets the same rolling audio segments. No title is streamed with content of its
        // own.
        switch (seg[0]) {
            case "live" -> {
                if (seg.length != 4 || find(list(c(), "live_streams"), "stream_id", id) == null) {
                    r.empty(404);
                    return;
                }
                r.ex.getResponseHeaders().set("Cache-Control", "no-cache");
                r.text(200, "application/vnd.apple.mpegurl", AdtsAudio.livePlaylist("/hls/" + seg[1] + "/" + seg[2] + "/" + id + "/", now));
            }
            case "hls" -> {
                long current = AdtsAudio.liveSequence(now);
                long seq;
                try {
                    seq = seg.length == 5 ? Long.parseLong(seg[4].replaceFirst("\\.aac$", "")) : -1;
                } catch (NumberFormatException e) {
                    seq = -1;
                }
                if (find(list(c(), "live_streams"), "stream_id", id) == null || seq > current || seq < current - 60) {
                    r.empty(404);
                    return;
                }
                r.send(200, "audio/aac", AdtsAudio.segment(seq));
            }
            case "movie" -> {
                if (seg.length != 4 || find(list(c(), "vod_streams"), "stream_id", id) == null) r.empty(404);
                else r.file("audio/aac", AdtsAudio.seconds(MEDIA_SECONDS));
            }
            default -> {
                if (seg.length != 4 || !episodeExists(id)) r.empty(404);
                else r.file("audio/aac", AdtsAudio.seconds(MEDIA_SECONDS));
            }
        }
    }

    private static boolean episodeExists(String id) {
        for (JsonObject sr : list(c(), "series")) {
            for (JsonObject season : list(sr, "seasons")) {
                for (int n = 1; n <= i(season, "episodes", 0); n++) {
                    if (String.valueOf(episodeId(i(sr, "series_id", 0), i(season, "season_number", 1), n)).equals(id)) return true;
                }
            }
        }
        return false;
    }
}
