// The project's stand-in for the outside servers (not the real services): the app's panel API
// (login.php, notification.php, check_update.php and the update file) from data/accounts.json and
// data/panel.json.
package com.example.standin;

import static com.example.standin.Data.obj;
import static com.example.standin.Data.s;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Panel {
    private Panel() {}

    static void handle(Req r) throws IOException {
        JsonObject update = Data.panel.getAsJsonObject("update");
        switch (r.path) {
            case "/api/login.php" -> login(r);
            case "/api/notification.php" -> {
                JsonObject n = Data.panel.getAsJsonObject("notification");
                r.json(200, obj("status", n.get("status").getAsBoolean(), "title", s(n, "title"),
                        "message", s(n, "message"), "version", n.get("version").getAsInt()));
            }
            case "/api/check_update.php" -> {
                String scheme = r.ex instanceof HttpsExchange ? "https://" : "http://";
                r.json(200, obj("status", true, "version_code", update.get("version_code").getAsInt(),
                        "version_name", s(update, "version_name"),
                        "apk_url", scheme + r.host + "/api/" + s(update, "apk_file"),
                        "update_notes", s(update, "update_notes"),
                        "force_update", update.get("force_update").getAsBoolean()));
            }
            default -> {
                if (r.path.equals("/api/" + s(update, "apk_file"))) {
                    // The content type announces an APK, but apk() builds a zip holding a single
                    // text entry, so Android's package installer would not accept the download as
                    // an installable app.
                    r.file("application/vnd.android.package-archive", apk(update));
                } else {
                    r.json(404, obj("status", false, "message", "Recurso não encontrado"));
                }
            }
        }
    }

    private static void login(Req r) throws IOException {
        if (!r.method.equals("POST")) {
            r.json(405, obj("status", false, "message", "Método não permitido"));
            return;
        }
        String body = r.body().trim();
        Map<String, String> f = new HashMap<>();
        if (body.startsWith("{")) {
            JsonObject o = JsonParser.parseString(body).getAsJsonObject();
            for (String k : o.keySet()) if (o.get(k).isJsonPrimitive()) f.put(k, o.get(k).getAsString());
        } else {
            Req.parseForm(body, f);
        }
        String user = f.getOrDefault("username", "").trim();
        String pass = f.getOrDefault("password", "");
        if (user.isEmpty() || pass.isEmpty()) {
            r.json(200, obj("status", false, "message", "Informe usuário e senha"));
            return;
        }
        JsonObject a = null;
        for (JsonObject o : Data.list(Data.accounts, "accounts")) {
            if (user.equalsIgnoreCase(s(o, "username")) && pass.equals(s(o, "password"))) a = o;
        }
        if (a == null) {
            r.json(200, obj("status", false, "message", "Usuário ou senha inválidos"));
        } else if (expired(a)) {
            String day = LocalDate.parse(s(a, "expiry")).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            r.json(200, obj("status", false, "message", "Assinatura vencida em " + day + ". Renove para continuar."));
        } else {
            r.json(200, obj("status", true, "message", "Login realizado com sucesso",
                    "dns", s(Data.panel, "iptv_dns"), "iptv_user", s(a, "iptv_user"), "iptv_pass", s(a, "iptv_pass"),
                    "expiry", s(a, "expiry"),
                    "api_karaoke_url", s(Data.panel, "api_karaoke_url"), "api_radio_url", s(Data.panel, "api_radio_url"),
                    "api_weather_url", s(Data.panel, "api_weather_url"), "api_games_url", s(Data.panel, "api_games_url")));
        }
    }

    /** End of the account's last valid day, in epoch seconds. */
    static long expiryEpoch(JsonObject a) {
        return LocalDate.parse(s(a, "expiry")).plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    static boolean expired(JsonObject a) {
        return System.currentTimeMillis() / 1000 >= expiryEpoch(a);
    }

    /** The account whose IPTV credentials these are, if it has not expired; else null. */
    static JsonObject iptvAccount(String user, String pass) {
        for (JsonObject a : Data.list(Data.accounts, "accounts")) {
            if (s(a, "iptv_user").equals(user) && s(a, "iptv_pass").equals(pass) && !expired(a)) return a;
        }
        return null;
    }

    /** A small zip standing in for the update package, naming the version it announces. */
    private static byte[] apk(JsonObject update) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("standin-update.txt");
            entry.setTime(315532800000L); // fixed date, so the package is the same on every run
            zip.putNextEntry(entry);
            zip.write(("Stand-in update package, version " + s(update, "version_name") + " (code "
                    + update.get("version_code").getAsInt() + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
