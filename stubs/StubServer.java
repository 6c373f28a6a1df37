// Stand-in for the app's backend (not the real service): serves a small song
// catalogue and promoted-apps list from stubs/*.tsv, plus placeholder files.
// Run from the repo root: java stubs/StubServer.java [port]   (default 8765)
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;

public class StubServer {
    static final String[] COUNTERS = {"download", "favourite", "view", "fullview", "settone", "notification", "alarm", "share"};
    static final Pattern FIELD = Pattern.compile("data\\[(\\d+)\\]\\[(\\w+)\\]");
    static Path dir = Files.isDirectory(Path.of("stubs")) ? Path.of("stubs") : Path.of(".");
    static List<String[]> songs, apps;
    static Map<String, long[]> songCounts = new HashMap<>(), appViews = new HashMap<>();
    static String base;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        songs = load("songs.tsv");
        apps = load("apps.tsv");
        for (String[] s : songs) {
            long[] c = new long[COUNTERS.length];
            c[0] = Long.parseLong(s[6]);
            c[1] = Long.parseLong(s[5]);
            songCounts.put(s[0], c);
        }
        for (String[] a : apps) appViews.put(a[0], new long[1]);
        base = "http://127.0.0.1:" + port + "/files/";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stub backend on http://127.0.0.1:" + port + "/");
    }

    static List<String[]> load(String name) throws Exception {
        List<String> lines = Files.readAllLines(dir.resolve(name));
        List<String[]> rows = new ArrayList<>();
        for (String l : lines.subList(1, lines.size())) if (!l.isBlank()) rows.add(l.split("\t"));
        return rows;
    }

    static void handle(HttpExchange ex) throws java.io.IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                String name = path.substring(7);
                Path f = dir.resolve("files").resolve(name);
                if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp3") ? "audio/mpeg"
                        : name.endsWith(".png") ? "image/png" : "application/octet-stream");
                byte[] b = Files.readAllBytes(f);
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean songRequest = false;
            Map<String, Map<String, String>> items = new TreeMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (v.equals("-1")) songRequest = true;
                Matcher m = FIELD.matcher(k);
                if (m.matches()) items.computeIfAbsent(m.group(1), i -> new HashMap<>()).put(m.group(2), v);
            }
            StringBuilder sb = new StringBuilder();
            synchronized (StubServer.class) {
                if (songRequest) {
                    for (Map<String, String> it : items.values()) {
                        long[] c = songCounts.get(it.get("id"));
                        if (c != null) for (int i = 0; i < COUNTERS.length; i++) c[i] += num(it.get(COUNTERS[i]));
                    }
                    sb.append("{\"statuscode\":200,\"data\":[");
                    for (String[] s : songs) {
                        long[] c = songCounts.get(s[0]);
                        obj(sb, "id", s[0], "name", s[1], "ringurl", base + s[2], "imageurl", base + s[3],
                                "duration", s[4], "favourite", "" + c[1], "download", "" + c[0]);
                    }
                } else {
                    for (Map<String, String> it : items.values()) {
                        long[] v = appViews.get(it.get("id"));
                        if (v != null) v[0] += num(it.get("vcount"));
                    }
                    sb.append("{\"data\":[");
                    for (String[] a : apps) obj(sb, "id", a[0], "name", a[1], "logopath", base + a[2], "appurl", a[3]);
                }
            }
            if (sb.charAt(sb.length() - 1) == ',') sb.setLength(sb.length() - 1);
            byte[] out = sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // Appends {"k":"v",...}, to sb, escaping every value as a JSON string.
    static void obj(StringBuilder sb, String... kv) {
        sb.append('{');
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":\"");
            for (char ch : kv[i + 1].toCharArray()) {
                if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
                else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
                else sb.append(ch);
            }
            sb.append('"');
        }
        sb.append("},");
    }
}
