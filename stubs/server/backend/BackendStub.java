// Stand-in for the app's HTTP backend (AppContext.IP); replaces the remote server for tests and local runs.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP backend (AppContext.IP: POST token at the root, the API under v1/).
 * Answers are computed from a {@link Store} seeded from stubs/server/seed.json. Routes are method +
 * path pattern ({name} matches one segment) + handler; routes added with auth = true answer 401
 * {"description"} without a valid "Authorization: bearer <token>". A handler returns a String (raw
 * body), a byte[] (raw bytes), a {@link Reply} (status + body), null (empty 200) or any object (200 JSON).
 * Start alone: java -cp target/test-classes:gson.jar backend.BackendStub [port]
 */
public class BackendStub {

    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** One request: params hold the query and a form body (UTF-8); user is null on open routes without login. */
    public static class Call {
        public Store store;
        public String method, body;
        /** The body's bytes (multipart uploads). */
        public byte[] raw;
        public Headers headers;
        public Map<String, String> params = new HashMap<>();
        public Matcher path;
        public Store.User user;

        public String param(String name) {
            return params.get(name);
        }

        public int param(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        public String var(String name) {
            return path.group(name);
        }
    }

    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class Route {
        String method;
        Pattern pattern;
        boolean auth;
        Handler handler;
    }

    public final Store store;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Gson gson = new Gson();

    public BackendStub(Store store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        routes();
    }

    /** Seeds a store and serves on a free port of 127.0.0.1. */
    public static BackendStub start() throws IOException {
        BackendStub b = new BackendStub(Store.load(), 0);
        b.server.start();
        return b;
    }

    /** The app's AppContext.IP for this server; the API is ip() + "v1/". */
    public String ip() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStub b = new BackendStub(Store.load(), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        b.server.start();
        System.out.println("backend stand-in at " + b.ip());
    }

    /** Adds a route; path is relative to the root, e.g. "v1/schs/{sid}/deps"; the first match wins. */
    public void route(String method, String path, boolean auth, Handler handler) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile("/" + path.replaceAll("\\{(\\w+)\\}", "(?<$1>[^/]+)"));
        r.auth = auth;
        r.handler = handler;
        routes.add(r);
    }

    public static List<?> page(Call c, List<?> all) {
        int from = Math.min(c.param("offset", 0), all.size());
        return all.subList(from, Math.min(all.size(), from + c.param("limit", all.size())));
    }

    private void routes() {
        HomeRoutes.install(this);
        route("POST", "token", false, c -> {
            Store.User u = store.user(String.valueOf(c.param("username")));
            if (!"password".equals(c.param("grant_type")) || u == null || !u.password.equals(c.param("password")))
                return new Reply(400, Map.of("Message", "账号或者密码不正确"));
            // One login per account: a newer login makes older tokens stale (401 busy-online).
            store.tokens.values().remove(u.mobile);
            String token = UUID.randomUUID().toString().replace("-", "");
            store.tokens.put(token, u.mobile);
            return Map.of("access_token", token, "token_type", "bearer", "expires_in", 86400);
        });
        route("GET", "v1/user", true, c -> store.record(c.user));
        route("GET", "v1/schs", false, c -> {
            String key = c.param("keywords");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Store.School s : store.schools)
                if (key == null || s.name.contains(key))
                    list.add(Map.of("id", s.id, "name", s.name,
                            "is_default", c.user != null && s.id.equals(c.user.sid) ? 1 : 0));
            return page(c, list);
        });
        route("GET", "v1/schs/funcs", true, c -> store.school(c.user.sid).funcs);
        route("GET", "v1/banner", true, c -> {
            Store.School s = store.school(String.valueOf(c.param("sid")));
            List<Store.Banner> list = new ArrayList<>();
            if (s != null)
                for (Store.Banner b : s.banners)
                    if (b.type == c.param("type", 1))
                        list.add(b);
            return page(c, list);
        });
        route("PUT", "v1/usrdevs", true, c -> {
            c.user.device = new HashMap<>(c.params);
            return null;
        });
        route("GET", "v1/mes", true, c -> page(c, c.user.messages));
        MoneyRoutes.install(this);
        RepairRoutes.install(this);
        AccountRoutes.install(this);
        DeviceRoutes.install(this);
        MallRoutes.install(this);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.store = store;
            c.method = ex.getRequestMethod();
            c.headers = ex.getRequestHeaders();
            c.raw = ex.getRequestBody().readAllBytes();
            c.body = new String(c.raw, StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery(), c.params);
            String type = c.headers.getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded"))
                parse(c.body, c.params);
            String auth = c.headers.getFirst("Authorization");
            String mobile = auth == null ? null : store.tokens.get(auth.substring(auth.indexOf(' ') + 1));
            c.user = mobile == null ? null : store.user(mobile);
            String path = ex.getRequestURI().getPath();
            Route route = null;
            for (Route r : routes) {
                c.path = r.pattern.matcher(path);
                if (r.method.equals(c.method) && c.path.matches()) {
                    route = r;
                    break;
                }
            }
            Object out;
            if (route == null)
                out = new Reply(404, Map.of("Message", "no route " + c.method + " " + path));
            else if (route.auth && c.user == null)
                out = new Reply(401, Map.of("description", "登录已失效，请重新登录"));
            else
                out = route.handler.handle(c);
            Reply reply = out instanceof Reply ? (Reply) out : new Reply(200, out);
            send(ex, reply.status, reply.body instanceof byte[] ? (byte[]) reply.body : (reply.body == null ? ""
                    : reply.body instanceof String ? (String) reply.body : gson.toJson(reply.body)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, gson.toJson(Map.of("Message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty())
            return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
