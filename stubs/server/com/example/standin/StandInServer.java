// The project's stand-in for the outside servers the app talks to (not the real services). One
// program answers every host of stubs/hosts by its Host header, on 127.0.0.1:443 (HTTPS, with
// stubs/tls/server.p12) and 127.0.0.1:80 (HTTP), computing each answer from the data files in
// stubs/data and the request's parameters.
package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.google.gson.reflect.TypeToken;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String ADMIN = "/__standin/requests";
    private static final List<String> REQUESTS = new ArrayList<>();
    private static boolean started;
    /** Whether this copy of the class runs the listeners. */
    private static boolean owner;

    private StandInServer() {}

    /** Base folder holding data/, tls/ and hosts: system property standin.dir, default "stubs". */
    static Path dir() {
        return Path.of(System.getProperty("standin.dir", "stubs"));
    }

    /**
     * Starts both listeners once per JVM; later calls do nothing. Listener threads are daemons. When
     * the ports are already served by a stand-in (another copy of this class in another class
     * loader of the JVM, such as a Robolectric sandbox, or a stand-in process), that one is used,
     * and requests() and clearRequests() reach its log over HTTP.
     */
    public static synchronized void startOnce() {
        if (started) return;
        Data.load();
        Throwable[] failure = new Throwable[1];
        // Threads inherit daemon status from their creator, so the servers' dispatcher threads are
        // started from a daemon thread.
        Thread starter = new Thread(() -> {
            HttpServer http = null;
            try {
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-worker");
                    t.setDaemon(true);
                    return t;
                });
                String host = System.getProperty("standin.host", "127.0.0.1");
                http = HttpServer.create(new InetSocketAddress(host, Integer.getInteger("standin.httpPort", 80)), 64);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(host, Integer.getInteger("standin.httpsPort", 443)), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer s : new HttpServer[] {http, https}) {
                    s.createContext("/", StandInServer::handle);
                    s.setExecutor(pool);
                    s.start();
                }
            } catch (Throwable t) {
                failure[0] = t;
                if (http != null) http.stop(0);
            }
        }, "standin-starter");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null && !(failure[0] instanceof BindException && admin("GET") != null)) {
            throw new IllegalStateException("stand-in servers did not start", failure[0]);
        }
        owner = failure[0] == null;
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        startOnce();
        System.out.println("Stand-in servers listening on 127.0.0.1:80 and :443 (data from " + dir().toAbsolutePath() + ")");
        Thread.currentThread().join();
    }

    /** Every request seen so far, as "host path?query", oldest first. */
    public static List<String> requests() {
        if (started && !owner) {
            List<String> remote = admin("GET");
            return remote == null ? new ArrayList<>() : remote;
        }
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRequests() {
        if (started && !owner) {
            admin("DELETE");
            return;
        }
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
    }

    /** The request log of the stand-in serving the ports, read (GET) or cleared (DELETE) over HTTP; null if none answers. */
    private static List<String> admin(String method) {
        try {
            URL url = new URL("http://" + System.getProperty("standin.host", "127.0.0.1") + ":"
                    + Integer.getInteger("standin.httpPort", 80) + ADMIN);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(method);
            c.setConnectTimeout(3000);
            c.setReadTimeout(10000);
            if (c.getResponseCode() != 200) return null;
            try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return Req.GSON.fromJson(in, new TypeToken<List<String>>() {}.getType());
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(dir().resolve("tls/server.p12").toFile())) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) {
        Req r = new Req(ex);
        if (r.path.equals(ADMIN) && (r.host.equals("127.0.0.1") || r.host.equals("localhost"))) {
            try (ex) {
                synchronized (REQUESTS) {
                    if (r.method.equals("DELETE")) REQUESTS.clear();
                    r.json(200, REQUESTS);
                }
            } catch (IOException e) {
                // the caller went away
            }
            return;
        }
        synchronized (REQUESTS) {
            REQUESTS.add(r.host + " " + r.target);
        }
        try {
            switch (r.host) {
                case "app.streamhub.example" -> Panel.handle(r);
                case "iptv.streamhub.example" -> Xtream.handle(r);
                case "karaoke.streamhub.example", "radio.streamhub.example", "de1.api.radio-browser.info",
                        "live.hunter.fm", "stream.zeno.fm" -> Media.handle(r);
                case "api.open-meteo.com", "geocoding-api.open-meteo.com", "ip-api.com" -> Weather.handle(r);
                case "site.api.espn.com" -> Football.handle(r);
                case "speed.cloudflare.com", "dns.google", "cloudflare-dns.com", "trial-service.example",
                        "img.streamhub.example", "localhost", "127.0.0.1" -> Misc.handle(r);
                default -> r.json(421, Map.of("error", "no stand-in for host '" + r.host + "'"));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                r.json(500, Map.of("error", String.valueOf(t)));
            } catch (Throwable ignored) {
                // the response was already under way
            }
        } finally {
            ex.close();
        }
    }
}
