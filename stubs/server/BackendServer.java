/*
 * Stand-in for the app's backend server, which is not to be had here (see README): part of a small
 * working replacement that answers the endpoints the app calls from seed data and in-memory state.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend server, which is not to be had: a small HTTP server (JDK
 * HttpServer + fastjson) on 127.0.0.1 that serves the endpoints the app calls, with the data of
 * seed.json kept and changed in memory. Every answer is the envelope
 * {"code":0,"message":"ok","data":...}; business errors carry another code (1001 = not logged in,
 * as ErrorCode.NOT_LOGIN in the app). The login token comes in the request header "token".
 * <p>
 * Run: {@code java -cp <classes>:<fastjson.jar> server.BackendServer [port]} from the project root
 * (seed: system property backend.seed, default stubs/server/seed.json). In-process:
 * {@link #start(int)} and {@link #stop()}.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18080;

    // business error codes
    static final int NOT_LOGIN = 1001, BAD_PARAM = 1002, NOT_FOUND = 1003, BAD_SMS_CODE = 1004,
            BAD_PASSWORD = 1005, BAD_STATE = 1006, ACCOUNT_EXISTS = 1007, ORDER_RULE = 1008;

    static final class ApiException extends RuntimeException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Call c) throws IOException;
    }

    private static final class Route {
        String method;
        String[] parts;
        boolean login;
        Handler handler;
    }

    /** One request: path variables, JSON body, the user of the token (may be null). */
    static final class Call {
        final Data data;
        final String method, path;
        final Headers headers;
        final byte[] body;
        final Map<String, String> vars = new HashMap<>();
        Data.User user;
        private JSONObject json;

        Call(Data data, String method, String path, Headers headers, byte[] body) {
            this.data = data;
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        JSONObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                try {
                    json = text.isEmpty() || text.equals("\"\"") ? new JSONObject() : JSON.parseObject(text);
                } catch (RuntimeException e) {
                    throw new ApiException(BAD_PARAM, "请求内容不是有效的JSON");
                }
            }
            return json;
        }

        String str(String key) {
            Object v = json().get(key);
            return v == null ? "" : v.toString().trim();
        }

        String required(String key, String label) {
            String v = str(key);
            if (v.isEmpty()) {
                throw new ApiException(BAD_PARAM, label + "不能为空");
            }
            return v;
        }

        int integer(String key, int def) {
            try {
                return str(key).isEmpty() ? def : Integer.parseInt(str(key));
            } catch (NumberFormatException e) {
                throw new ApiException(BAD_PARAM, "参数" + key + "不是有效的数字");
            }
        }

        long id(String key, String label) {
            try {
                return Long.parseLong(required(key, label));
            } catch (NumberFormatException e) {
                throw new ApiException(BAD_PARAM, label + "不是有效的编号");
            }
        }

        long var(String name) {
            try {
                return Long.parseLong(vars.get(name));
            } catch (NumberFormatException e) {
                throw new ApiException(BAD_PARAM, "编号不正确：" + vars.get(name));
            }
        }

        Data.User user() {
            if (user == null) {
                throw new ApiException(NOT_LOGIN, "请先登录");
            }
            return user;
        }

        double[] location() {
            return Data.location(str("latitude"), str("longitude"));
        }

        <T> List<T> page(List<T> all) {
            return Data.page(all, integer("beginRow", 0), integer("pageSize", 10));
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    final Data data;

    private BackendServer(int port, Path seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        data = new Data(seed, http.getAddress().getPort());
        ShopRoutes.register(this);
        UserRoutes.register(this);
        OrderRoutes.register(this);
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed of {@link #seedPath()}. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, seedPath());
    }

    /** Starts a server unless something already listens on 127.0.0.1:port; then answers null. */
    public static BackendServer startUnlessRunning(int port) throws IOException {
        try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port)) {
            return null;
        } catch (IOException notListening) {
            return start(port);
        }
    }

    /** System property backend.seed, else stubs/server/seed.json below the working directory. */
    public static Path seedPath() {
        return Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The app version GET /ver/customer answers (seed: the app's own); a test may change it in-process. */
    public JSONObject appVersion() {
        return data.seed.getJSONObject("appVersion");
    }

    /** The app-used logs received so far (POST /appused/create). */
    public List<JSONObject> usedLogs() {
        synchronized (data) {
            return new ArrayList<>(data.usedLogs);
        }
    }

    /** The crash files received so far (POST /crash/upload): appType, content. */
    public List<JSONObject> crashLogs() {
        synchronized (data) {
            return new ArrayList<>(data.crashLogs);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + server.getPort() + " (seed " + seedPath().toAbsolutePath() + ")");
    }

    // ------------------------------------------------------------------ routing

    /** Registers an endpoint, e.g. api("GET /order/get/{id}", handler); no login needed. */
    void api(String spec, Handler h) {
        add(spec, false, h);
    }

    /** Registers an endpoint that needs a logged-in user (else 1001). */
    void login(String spec, Handler h) {
        add(spec, true, h);
    }

    private void add(String spec, boolean login, Handler h) {
        Route r = new Route();
        r.method = spec.substring(0, spec.indexOf(' '));
        r.parts = spec.substring(spec.indexOf(' ') + 1).split("/");
        r.login = login;
        r.handler = h;
        routes.add(r);
    }

    private Route match(Call c) {
        String[] parts = c.path.split("/");
        for (Route r : routes) {
            if (!r.method.equals(c.method) || r.parts.length != parts.length) {
                continue;
            }
            Map<String, String> vars = new HashMap<>();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (r.parts[i].startsWith("{")) {
                    vars.put(r.parts[i].substring(1, r.parts[i].length() - 1), parts[i]);
                } else {
                    ok = r.parts[i].equals(parts[i]);
                }
            }
            if (ok) {
                c.vars.putAll(vars);
                return r;
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/")) {
                image(ex, path.substring("/img/".length()));
                return;
            }
            Call c = new Call(data, ex.getRequestMethod(), path, ex.getRequestHeaders(), readAll(ex.getRequestBody()));
            Route r = match(c);
            if (r == null) {
                reply(ex, 404, 404, "接口不存在：" + c.method + " " + path, null);
                return;
            }
            int code = 0;
            String message = "ok";
            byte[] out;
            synchronized (data) {
                String token = c.headers.getFirst("token");
                Long userId = token == null ? null : data.tokens.get(token);
                c.user = userId == null ? null : data.users.get(userId);
                try {
                    if (r.login) {
                        c.user();
                    }
                    out = envelope(0, message, r.handler.handle(c));
                } catch (ApiException e) {
                    code = e.code;
                    message = e.getMessage();
                    out = envelope(code, message, null);
                }
            }
            System.out.println(c.method + " " + path + " -> " + code + (code == 0 ? "" : " " + message));
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            send(ex, 200, out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, 500, "服务器内部错误：" + e, null);
        } finally {
            ex.close();
        }
    }

    /** {"code":..,"message":..,"data":..} as UTF-8 JSON. */
    static byte[] envelope(int code, String message, Object data) {
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("message", message);
        env.put("data", data);
        return JSON.toJSONString(env, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.WriteBigDecimalAsPlain)
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, int code, String message, Object data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(ex, status, envelope(code, message, data));
    }

    private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ images

    /** /img/upload/<name> = an uploaded file; /img/<name>.png = a solid-colour placeholder. */
    private void image(HttpExchange ex, String name) throws IOException {
        byte[] bytes;
        synchronized (data) {
            bytes = name.startsWith("upload/") ? data.uploads.get(name.substring("upload/".length())) : null;
        }
        if (bytes == null && name.endsWith(".png") && !name.startsWith("upload/")) {
            bytes = pngs.computeIfAbsent(name, BackendServer::png);
        }
        if (bytes == null) {
            reply(ex, 404, 404, "图片不存在：" + name, null);
            return;
        }
        // Not image/*: on the JVM that hosts the app here, URLConnection.getContent() turns image/* into an
        // AWT image source where Android gives the stream that the app's image loader reads.
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        send(ex, 200, bytes);
    }

    /** A PNG of one colour picked from the name (banners wide, others square). */
    static byte[] png(String name) {
        int w = name.startsWith("banner") ? 400 : 160, h = 160;
        float hue = (name.hashCode() & 0xffff) / 65536f * 6, f = hue - (int) hue, v = 0.85f, s = 0.45f;
        float p = v * (1 - s), q = v * (1 - s * f), t = v * (1 - s * (1 - f));
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        float[] c = rgb[(int) hue % 6];
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];
                for (int x = 0; x < w; x++) {
                    for (int k = 0; k < 3; k++) {
                        row[1 + 3 * x + k] = (byte) (c[k] * 255);
                    }
                }
                for (int y = 0; y < h; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = body.length;
        out.write(new byte[] {(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long v = crc.getValue();
        out.write(new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
