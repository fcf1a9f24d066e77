/*
 * Stands in for the game's own server (config, gift codes, cloud save, level data, purchase check,
 * counters, tokens, login, answer upload and file download): plain HTTP/1.1 on loopback over a JDK
 * ServerSocket (com.sun.net.httpserver refuses the app's device-info header name, which holds '=').
 * It keeps what is uploaded and hands it back; it never confirms a purchase.
 * Run: java -cp CLASSES gameserver.GameServer PORT (or -Dserver.url=URL: its port).
 */
package gameserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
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
    /** Per path, the last request's headers (names case-insensitive). */
    public final Map<String, Map<String, String>> headers = new ConcurrentHashMap<>();
    public volatile String config = "{\"ad_gap\":60,\"hint_coins\":50}";
    public volatile String levelVid = "2";
    public volatile String levels = "[{\"id\":1,\"ink\":3},{\"id\":2,\"ink\":4}]";
    private ServerSocket socket;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(System.getProperty("server.url")).getPort();
        start(port);
        System.out.println("GameServer on loopback port " + port);
    }

    public static GameServer start(int port) {
        final GameServer s = new GameServer();
        s.gifts.put("WELCOME", "{\"coins\":100}");
        s.gifts.put("STARS5", "{\"stars\":5}");
        s.files.put("sdk/readme.txt", "game files".getBytes(StandardCharsets.UTF_8));
        try {
            s.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        new Thread(() -> {
            while (!s.socket.isClosed()) {
                try {
                    Socket c = s.socket.accept();
                    new Thread(() -> s.serve(c)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }).start();
        return s;
    }

    public void stop() throws IOException {
        socket.close();
    }

    // One request per connection: request line, headers, Content-Length body; answered with Connection: close.
    private void serve(Socket c) {
        try (Socket sock = c) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            String target = line(in).split(" ")[1];
            Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String l = line(in); !l.isEmpty(); l = line(in)) {
                h.put(l.substring(0, l.indexOf(':')).trim(), l.substring(l.indexOf(':') + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(h.getOrDefault("Content-Length", "0")));
            int q = target.indexOf('?');
            String path = target.substring(1, q < 0 ? target.length() : q);
            hits.merge(path, 1, Integer::sum);
            headers.put(path, h);
            Map<String, String> p = new HashMap<>();
            form(q < 0 ? null : target.substring(q + 1), p);
            String type = h.getOrDefault("Content-Type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                form(new String(body, StandardCharsets.UTF_8), p);
            } else if (type.startsWith("multipart/form-data")) {
                multipart(type.substring(type.indexOf("boundary=") + 9), body, p);
            }
            byte[] b;
            String status;
            try {
                b = answer(path, p, body);
                status = b == null ? "404 Not Found" : "200 OK";
            } catch (RuntimeException e) {
                e.printStackTrace();
                b = null;
                status = "500 Server Error";
            }
            b = b == null ? new byte[0] : b;
            OutputStream out = sock.getOutputStream();
            out.write(("HTTP/1.1 " + status + "\r\nContent-Length: " + b.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(b);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    // The answer's bytes for a path, null when there is nothing there.
    private byte[] answer(String path, Map<String, String> p, byte[] body) {
        String uid = p.get("uid");
        switch (path) {
            case "config/get":
                return shifted("{\"result\":1,\"expired\":false,\"config\":" + config + "}");
            case "gift/verify":
                String gift = gifts.get(String.valueOf(p.get("code")));
                return shifted(gift == null ? "{\"result\":0}" : "{\"result\":1,\"code\":" + q(p.get("code")) + ",\"reward\":" + gift + "}");
            case "record/upload":
                boolean ok = uid != null && !uid.isEmpty() && !"null".equals(uid) && p.get("data") != null;
                if (ok) {
                    records.put(uid, p.get("data"));
                }
                return shifted("{\"result\":" + (ok ? 1 : 0) + "}");
            case "record/download":
                String rec = uid == null ? null : records.get(uid);
                return shifted(rec == null ? "{\"result\":0}" : "{\"result\":1,\"data\":" + q(rec) + "}");
            case "product/googlePurchasesCheck":
                return shifted("{\"result\":1,\"data\":{\"consumptionState\":1}}");
            case LEVEL_PATH:
                return shifted(levelVid.equals(p.get("vid")) ? "{\"result\":1}"
                        : "{\"result\":1,\"data\":{\"vid\":" + q(levelVid) + ",\"levels\":" + levels + "}}");
            case "counter/upload":
                int n = counters.merge(p.get("type") + ":" + p.get("id"), 1, Integer::sum);
                return utf8("{\"result\":1,\"count\":" + n + "}");
            case "user/upload/token":
                tokens.put(String.valueOf(p.get("userId")), String.valueOf(p.get("token")));
                return utf8("{\"result\":1}");
            case "user/login":
                String info = new String(body, StandardCharsets.UTF_8);
                users.putIfAbsent(info, 1000 + users.size() + 1);
                return utf8("{\"data\":{\"userId\":" + users.get(info) + "}}");
            case "save/answers":
                answers.add(p);
                return utf8("{\"result\":1}");
            default:
                return files.get(path);
        }
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] shifted(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append((char) (c + 15));
        }
        return utf8(sb.toString());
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
