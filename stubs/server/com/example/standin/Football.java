// The project's stand-in for the outside servers (not the real services): the football API
// (ESPN-style scoreboard and standings) over data/football.json. Match days are offsets from
// today in the server JVM's zone, so today and tomorrow always have matches.
package com.example.standin;

import static com.example.standin.Data.find;
import static com.example.standin.Data.i;
import static com.example.standin.Data.img;
import static com.example.standin.Data.list;
import static com.example.standin.Data.obj;
import static com.example.standin.Data.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Football {
    private static final Pattern PATH = Pattern.compile("/apis(?:/site)?/v2/sports/soccer/([^/]+)/(scoreboard|standings)");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private static final DateTimeFormatter ISO_MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm'Z'");

    private Football() {}

    static void handle(Req r) throws IOException {
        Matcher m = PATH.matcher(r.path);
        JsonObject league = m.matches() ? find(list(Data.football, "leagues"), "slug", m.group(1)) : null;
        boolean site = r.path.startsWith("/apis/site/");
        if (league == null || site != m.group(2).equals("scoreboard")) {
            r.json(404, obj("code", 404, "message", "Failed to get league"));
        } else if (site) {
            scoreboard(r, league);
        } else {
            standings(r, league);
        }
    }

    private static Map<String, Object> team(String id) {
        JsonObject t = Data.football.getAsJsonObject("teams").getAsJsonObject(id);
        String logo = img("logos/teams", id);
        return obj("id", id, "uid", "s:600~t:" + id, "location", s(t, "short"), "name", s(t, "short"),
                "abbreviation", s(t, "abbr"), "displayName", s(t, "name"), "shortDisplayName", s(t, "short"),
                "isActive", true, "logo", logo, "logos", List.of(obj("href", logo, "width", 500, "height", 500)));
    }

    private static Map<String, Object> leagueFields(JsonObject l) {
        return obj("id", s(l, "id"), "uid", "s:600~l:" + s(l, "id"), "name", s(l, "name"),
                "abbreviation", s(l, "abbreviation"), "slug", s(l, "slug"),
                "season", obj("year", LocalDate.now().getYear()),
                "logos", List.of(obj("href", img("logos/leagues", s(l, "slug")), "width", 500, "height", 500)));
    }

    /** dates=YYYYMMDD or YYYYMMDD-YYYYMMDD (default today): the league's matches on those days. */
    private static void scoreboard(Req r, JsonObject league) throws IOException {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        LocalDate from = today;
        LocalDate to = today;
        String dates = r.q("dates");
        if (dates != null && !dates.isEmpty()) {
            try {
                String[] p = dates.split("-");
                from = LocalDate.parse(p[0], DAY);
                to = p.length > 1 ? LocalDate.parse(p[1], DAY) : from;
            } catch (RuntimeException e) {
                r.json(400, obj("code", 400, "message", "Invalid dates parameter '" + dates + "'"));
                return;
            }
        }
        List<JsonObject> matches = list(Data.football, "matches");
        List<Object[]> events = new ArrayList<>();
        for (int n = 0; n < matches.size(); n++) {
            JsonObject m = matches.get(n);
            LocalDate day = today.plusDays(i(m, "day", 0));
            if (!s(m, "league").equals(s(league, "slug")) || day.isBefore(from) || day.isAfter(to)) continue;
            ZonedDateTime kickoff = ZonedDateTime.of(day, LocalTime.parse(s(m, "time")), zone);
            // Event ids are 700001 plus the match's position in the data file, so the same match
            // gets a new id if the file is reordered, unlike ESPN, whose event ids stay with the
            // event.
            events.add(new Object[] {kickoff, event(m, String.valueOf(700001 + n), kickoff)});
        }
        events.sort(Comparator.comparing(e -> (ZonedDateTime) e[0]));
        List<Object> out = new ArrayList<>();
        for (Object[] e : events) out.add(e[1]);
        r.json(200, obj("leagues", List.of(leagueFields(league)), "day", obj("date", from.toString()), "events", out));
    }

    private static Map<String, Object> event(JsonObject m, String id, ZonedDateTime kickoff) {
        String state = s(m, "status");
        // A finished match always shows minute 90, and a running one is only ever first or second
        // half by its minute, so there is no halftime, extra-time or penalty state such as ESPN
        // reports.
        int minute = state.equals("post") ? 90 : i(m, "minute", 0);
        JsonArray score = m.has("score") ? m.getAsJsonArray("score") : null;
        int hs = score == null ? 0 : score.get(0).getAsInt();
        int as = score == null ? 0 : score.get(1).getAsInt();
        String detail = switch (state) {
            case "pre" -> kickoff.format(DateTimeFormatter.ofPattern("dd/MM - HH:mm"));
            case "in" -> minute + "'";
            default -> "Fim";
        };
        Map<String, Object> type = obj("id", state.equals("pre") ? "1" : state.equals("in") ? "2" : "28",
                "name", state.equals("pre") ? "STATUS_SCHEDULED" : state.equals("in") ? (minute > 45 ? "STATUS_SECOND_HALF" : "STATUS_FIRST_HALF") : "STATUS_FULL_TIME",
                "state", state, "completed", state.equals("post"),
                "description", state.equals("pre") ? "Agendado" : state.equals("in") ? "Em andamento" : "Fim de jogo",
                "detail", detail, "shortDetail", detail);
        Map<String, Object> status = obj("clock", minute * 60.0, "displayClock", minute + "'",
                "period", state.equals("pre") ? 0 : minute > 45 || state.equals("post") ? 2 : 1, "type", type);
        Map<String, Object> home = team(s(m, "home"));
        Map<String, Object> away = team(s(m, "away"));
        boolean post = state.equals("post");
        List<Object> competitors = List.of(
                obj("id", home.get("id"), "uid", home.get("uid"), "type", "team", "order", 0, "homeAway", "home",
                        "winner", post ? hs > as : null, "team", home, "score", String.valueOf(hs)),
                obj("id", away.get("id"), "uid", away.get("uid"), "type", "team", "order", 1, "homeAway", "away",
                        "winner", post ? as > hs : null, "team", away, "score", String.valueOf(as)));
        String date = kickoff.withZoneSameInstant(ZoneOffset.UTC).format(ISO_MINUTE);
        Map<String, Object> competition = obj("id", id, "uid", "s:600~e:" + id, "date", date, "startDate", date,
                "competitors", competitors, "status", status,
                "broadcasts", List.of(obj("market", "national", "names", Data.strings(m, "channels"))));
        return obj("id", id, "uid", "s:600~e:" + id, "date", date,
                "name", away.get("displayName") + " at " + home.get("displayName"),
                "shortName", away.get("abbreviation") + " @ " + home.get("abbreviation"),
                "status", status, "competitions", List.of(competition));
    }

    private static Map<String, Object> stat(String name, String abbr, int value, String display) {
        return obj("name", name, "abbreviation", abbr, "type", name.toLowerCase(), "value", (double) value, "displayValue", display);
    }

    /** The league table computed from the data's wins, draws, losses and goals, ranked by points, wins, goal difference, goals. */
    private static void standings(Req r, JsonObject league) throws IOException {
        JsonObject all = Data.football.getAsJsonObject("standings");
        List<JsonObject> rows = all.has(s(league, "slug")) ? list(all, s(league, "slug")) : List.of();
        List<int[]> table = new ArrayList<>(); // team, played, wins, draws, losses, for, against, points
        for (JsonObject row : rows) {
            int w = i(row, "w", 0), d = i(row, "d", 0), l = i(row, "l", 0);
            // Points and rank are worked out here at 3 per win and 1 per draw rather than read
            // from a live table, e.g. 5 wins, 2 draws and 1 loss give 8 played and 17 points.
            table.add(new int[] {Integer.parseInt(s(row, "team")), w + d + l, w, d, l, i(row, "gf", 0), i(row, "ga", 0), 3 * w + d});
        }
        table.sort(Comparator.<int[]>comparingInt(t -> -t[7]).thenComparingInt(t -> -t[2])
                .thenComparingInt(t -> -(t[5] - t[6])).thenComparingInt(t -> -t[5]));
        List<Object> entries = new ArrayList<>();
        for (int k = 0; k < table.size(); k++) {
            int[] t = table.get(k);
            int gd = t[5] - t[6];
            entries.add(obj("team", team(String.valueOf(t[0])), "stats", List.of(
                    stat("gamesPlayed", "GP", t[1], String.valueOf(t[1])),
                    stat("losses", "L", t[4], String.valueOf(t[4])),
                    stat("pointDifferential", "GD", gd, (gd > 0 ? "+" : "") + gd),
                    stat("points", "P", t[7], String.valueOf(t[7])),
                    stat("pointsAgainst", "A", t[6], String.valueOf(t[6])),
                    stat("pointsFor", "F", t[5], String.valueOf(t[5])),
                    stat("ties", "D", t[3], String.valueOf(t[3])),
                    stat("wins", "W", t[2], String.valueOf(t[2])),
                    stat("rank", "R", k + 1, String.valueOf(k + 1)))));
        }
        List<Object> children = entries.isEmpty() ? List.of() : List.of(obj("uid", "s:600~l:" + s(league, "id") + "~g:1",
                "id", "1", "name", s(league, "name"), "abbreviation", s(league, "abbreviation"),
                "standings", obj("id", "1", "name", s(league, "name"), "displayName", s(league, "name"), "entries", entries)));
        r.json(200, obj("uid", "s:600~l:" + s(league, "id"), "id", s(league, "id"), "name", s(league, "name"),
                "abbreviation", s(league, "abbreviation"), "children", children));
    }
}
