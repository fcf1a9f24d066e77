/*
 * Stands in for the game's own server (config, gift codes, cloud save, level data, purchase check,
 * counters, tokens, login, answer upload and file download), on loopback with the JDK's HTTP server.
 * It keeps what is uploaded and hands it back; it never confirms a purchase.
 * Run: java -cp CLASSES gameserver.GameServer PORT (or -Dserver.url=URL: its port).
 */
package gameserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
    public static final String LEVEL_PATH = "bGV2L2xldmNvbnQ=";
    public final Map<String, String> gifts = new ConcurrentHashMap<>();
    public final Map<String, String> records = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final Map<String, Integer> counters = new ConcurrentHashMap<>();
    public final Map<String, Integer> users = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Map<String, String>> answers = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();
    public final Map<String, Headers> headers = new ConcurrentHashMap<>();
    public volatile String config = "{\"ad_gap\":60,\"hint_coins\":50}";
    public volatile String levelVid = "2";
    public volatile String levels = "[{\"id\":1,\"ink\":3},{\"id\":2,\"ink\":4}]";
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(System.getProperty("server.url")).getPort();
        start(port);
        System.out.println("GameServer on loopback port " + port);
    }

    public static GameServer start(int port) {
        GameServer s = new GameServer();
        s.gifts.put("WELCOME", "{\"coins\":100}");
        s.gifts.put("STARS5", "{\"stars\":5}");
        s.files.put("sdk/readme.txt", "game files".getBytes(StandardCharsets.UTF_8));
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                s.send(ex, 500, "");
            }
        });
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        hits.merge(path, 1, Integer::sum);
        headers.put(path, ex.getRequestHeaders());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("multipart/form-data")) {
            multipart(type.substring(type.indexOf("boundary=") + 9), body, p);
        }
        String uid = p.get("uid");
        switch (path) {
            case "config/get":
                shifted(ex, "{\"result\":1,\"expired\":false,\"config\":" + config + "}");
                break;
            case "gift/verify":
                String gift = gifts.get(String.valueOf(p.get("code")));
                shifted(ex, gift == null ? "{\"result\":0}" : "{\"result\":1,\"code\":" + q(p.get("code")) + ",\"reward\":" + gift + "}");
                break;
            case "record/upload":
                boolean ok = uid != null && !uid.isEmpty() && !"null".equals(uid) && p.get("data") != null;
                if (ok) {
                    records.put(uid, p.get("data"));
                }
                shifted(ex, "{\"result\":" + (ok ? 1 : 0) + "}");
                break;
            case "record/download":
                String rec = uid == null ? null : records.get(uid);
                shifted(ex, rec == null ? "{\"result\":0}" : "{\"result\":1,\"data\":" + q(rec) + "}");
                break;
            case "product/googlePurchasesCheck":
                shifted(ex, "{\"result\":1,\"data\":{\"consumptionState\":1}}");
                break;
            case LEVEL_PATH:
                shifted(ex, levelVid.equals(p.get("vid")) ? "{\"result\":1}"
                        : "{\"result\":1,\"data\":{\"vid\":" + q(levelVid) + ",\"levels\":" + levels + "}}");
                break;
            case "counter/upload":
                int n = counters.merge(p.get("type") + ":" + p.get("id"), 1, Integer::sum);
                send(ex, 200, "{\"result\":1,\"count\":" + n + "}");
                break;
            case "user/upload/token":
                tokens.put(String.valueOf(p.get("userId")), String.valueOf(p.get("token")));
                send(ex, 200, "{\"result\":1}");
                break;
            case "user/login":
                String info = new String(body, StandardCharsets.UTF_8);
                users.putIfAbsent(info, 1000 + users.size() + 1);
                send(ex, 200, "{\"data\":{\"userId\":" + users.get(info) + "}}");
                break;
            case "save/answers":
                answers.add(p);
                send(ex, 200, "{\"result\":1}");
                break;
            default:
                byte[] f = files.get(path);
                if (f == null) {
                    send(ex, 404, "");
                } else {
                    send(ex, 200, f);
                }
        }
    }

    private void shifted(HttpExchange ex, String json) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append((char) (c + 15));
        }
        send(ex, 200, sb.toString());
    }

    private void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    // Text parts become params; a file part is kept in files under "answers/<name>" and named by "file".
    private void multipart(String boundary, byte[] body, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int h = part.indexOf("\r\n\r\n");
            int n = part.indexOf("name=\"");
            if (h < 0 || n < 0 || n > h) {
                continue;
            }
            String name = part.substring(n + 6, part.indexOf('"', n + 6));
            String value = part.substring(h + 4, part.length() - 2);
            int fn = part.indexOf("filename=\"");
            if (fn >= 0 && fn < h) {
                String file = "answers/" + part.substring(fn + 10, part.indexOf('"', fn + 10));
                files.put(file, value.getBytes(StandardCharsets.ISO_8859_1));
                value = file;
            } else {
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            p.put(name, value);
        }
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
