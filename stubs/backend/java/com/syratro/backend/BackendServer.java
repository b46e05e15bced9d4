// Stand-in for the app's HTTP API server (https://api.example/api/app/): a small in-memory server on 127.0.0.1.
package com.syratro.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syratro.android.utils.Crypt;
import com.syratro.android.utils.GetAesKeyUtil;
import com.syratro.android.utils.MD5Util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class BackendServer {
    public static final String API = "/api/app/";
    /** The seed file, relative to the project root (the working directory of Maven runs). */
    public static final String SEED = "stubs/backend/seed.json";

    /** An answer that is not ok: its code and message go into the envelope. */
    public static class Fail extends RuntimeException {
        final int code;
        /** The envelope's data of this answer (calls: 90011 tells whether the free call was used). */
        Object data;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Request request);
    }

    static class Route {
        final boolean needsLogin;
        final Handler handler;

        Route(boolean needsLogin, Handler handler) {
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private final Gson gson = new Gson();
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastClosed;

    private BackendServer(HttpServer http, String seedText) {
        this.http = http;
        this.state = new State(seedText, "http://127.0.0.1:" + http.getAddress().getPort());
        Routes shapes = new Routes(state);
        for (Area area : new Area[] {shapes, new HomeRoutes(state, shapes), new FeedRoutes(state, shapes),
                new MessageRoutes(state, shapes), new CallRoutes(state, shapes), new LiveRoutes(state, shapes),
                new ProfileRoutes(state, shapes), new FinanceRoutes(state, shapes), new SettingRoutes(state, shapes),
                new SpeedRoutes(state, shapes)}) {
            area.register(routes);
        }
        http.createContext("/", this::serve);
    }

    public static BackendServer start(int port) {
        return start(port, Paths.get(System.getProperty("backend.seed", SEED)));
    }

    public static BackendServer start(int port, Path seed) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            BackendServer server = new BackendServer(http, new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
            http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's Retrofit points at, e.g. http://127.0.0.1:8080/api/app/. */
    public String baseUrl() {
        return state.host + API;
    }

    /** The URL of the guide's speechcraft index, which the app reads from syratro.speechcraft.indexUrl. */
    public String speechcraftIndexUrl() {
        return state.host + "/files/speechcraft/index.json";
    }

    // ---- for tests: read and change the state (each call holds the state's lock) ----

    /** The state itself; change it inside synchronized (server.state()) { ... }. */
    public State state() {
        return state;
    }

    public String lastSmsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    public User user(int id) {
        synchronized (state) {
            return state.user(id);
        }
    }

    public User userByMobile(String mobile) {
        synchronized (state) {
            return state.userByMobile(mobile);
        }
    }

    public void setVip(int userId, int level, int days) {
        synchronized (state) {
            User user = state.user(userId);
            user.vip_level = level;
            user.vip_expire = State.now() + days * 86400L;
        }
    }

    public void setCoins(int userId, int coins) {
        synchronized (state) {
            state.user(userId).balance = coins;
        }
    }

    public void setVerify(int userId, int status) {
        synchronized (state) {
            state.user(userId).verify = status;
        }
    }

    /** A launch setting (launch_v2 settings), e.g. setSetting("enable_female_verify", false). */
    public void setSetting(String name, boolean value) {
        synchronized (state) {
            state.settings().addProperty(name, value);
        }
    }

    /** For tests only: the payment provider reports the order paid (as its notify call would). */
    public void markPaid(String transactionId) {
        synchronized (state) {
            for (Order order : state.orders) if (order.id.equals(transactionId)) FinanceRoutes.paid(state, order);
        }
    }

    /** Whether no request has been open for the last [millis]: the client has its answers. */
    public boolean quietFor(long millis) {
        return open.get() == 0 && System.currentTimeMillis() - lastClosed >= millis;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring(7));
            } else {
                byte[] body = readAll(exchange.getRequestBody());
                String answer;
                synchronized (state) {
                    answer = answer(exchange, path, body);
                }
                send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
            lastClosed = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    private String answer(HttpExchange exchange, String path, byte[] body) {
        long started = System.currentTimeMillis();
        Request request = new Request(exchange.getRequestMethod(), path.startsWith(API) ? path.substring(API.length()) : path,
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
        int code = 0;
        String message = "ok";
        Object data = null;
        Route route = routes.get(request.method + " " + request.path);
        if (!path.startsWith(API) || route == null) {
            code = 404;
            message = "not found: " + request.method + " " + request.path;
        } else if (!signatureOk(request)) {
            code = 403;
            message = "bad signature";
        } else {
            request.user = state.userByToken(request.header("Authorized-Key"));
            if (route.needsLogin && request.user == null) {
                code = 401;
                message = "not logged in";
            } else {
                try {
                    if (request.user != null) request.user.last_active = State.now();
                    data = route.handler.handle(request);
                } catch (Fail fail) {
                    code = fail.code;
                    message = fail.getMessage();
                    data = fail.data;
                }
            }
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("message", message);
        envelope.put("data", data);
        envelope.put("time", State.now());
        envelope.put("ms", System.currentTimeMillis() - started);
        return gson.toJson(envelope);
    }

    /** The client's signature (HeaderInterceptor + SignUtils + translateStrToMapStr) recomputed and compared. */
    private boolean signatureOk(Request request) {
        try {
            TreeMap<String, String> params = new TreeMap<>(request.params);
            params.put("SESSION_ID", request.header("Session-Id"));
            StringBuilder joined = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (joined.length() > 0) joined.append('&');
                joined.append(entry.getKey()).append('=').append(entry.getValue());
            }
            String mapStr = MD5Util.getMD5String(joined.toString());
            String unix = GetAesKeyUtil.getInstance().getUnixTime(
                    Integer.parseInt(request.header("X-Secs")), Long.parseLong(request.header("X-Time")));
            String expected = Crypt.getInstance().encrypt(
                    GetAesKeyUtil.getInstance().getAesKey(request.header("X-Request-ID"), unix), mapStr + unix);
            return expected.equals(Request.decode(request.header("X-Mac")));
        } catch (RuntimeException e) {
            return false;
        }
    }

    // Uploaded files by id; the seed's speechcraft; seed pictures (names "seed-...") drawn as small plain PNGs.
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        State.StoredFile file = null;
        synchronized (state) {
            if (name.matches("\\d+")) file = state.files.get(Integer.parseInt(name));
        }
        if (file != null) {
            send(exchange, 200, file.contentType, file.bytes);
        } else if (name.startsWith("seed-") && name.endsWith(".svga")) {
            send(exchange, 200, "application/octet-stream", MessageRoutes.giftAnimation());
        } else if (name.startsWith("speechcraft/")) {
            send(exchange, 200, "text/plain; charset=utf-8", CallRoutes.speechcraft(state, name.substring(12)));
        } else if (SettingRoutes.contentType(name) != null) {
            send(exchange, 200, SettingRoutes.contentType(name), SettingRoutes.seedFile(state, name));
        } else if (name.startsWith("seed-") && name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
    }
}
