package stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend server: answers the app's own API (/api/**, /topic/api/**,
 * /device/api/**) and the moment service (/moment/api/**) from data kept in memory. It listens on
 * 127.0.0.1 on a free port; point the app at it with the system property "rce.server" = url().
 * Calls are served one at a time; answers are {code, msg, result} with code 10000 on success.
 */
public class StubServer {

    static final int OK = 10000;

    /**
     * One API entry: reads the call and returns the result to wrap, or a {@link Raw} body to send
     * as is. Throws {@link ApiError} to answer a failure code.
     */
    interface Handler {
        Object handle(Call call);
    }

    /**
     * A failure answered as {code, msg} with HTTP 200, so the client reads it as a failed result.
     */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * A body sent unwrapped, such as an uploaded file.
     */
    static class Raw {
        final byte[] data;
        final String type;

        Raw(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private final Gson gson = new Gson();
    /**
     * Keyed by "METHOD /path". A key ending in "/" serves every path under it; the rest of the
     * path is the call's tail.
     */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer http;
    private final AppApi app = new AppApi();
    private final TopicApi topic = new TopicApi();
    /**
     * "path pageNo" of calls whose next one fails with HTTP 500, and of those whose next answer has
     * no rows list.
     */
    private final Set<String> failing = new HashSet<>();
    private final Set<String> rowless = new HashSet<>();

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        app.register(this);
        topic.register(this);
        new MomentApi(topic, this).register(this);
    }

    /**
     * Starts a server with the default topic tags on a free port of 127.0.0.1.
     */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /**
     * The base address, e.g. "http://127.0.0.1:40123", to set as "rce.server".
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Adds a topic tag that moments can be published under; returns its uid.
     */
    public synchronized String addTag(String tagName) {
        return topic.addTag(tagName);
    }

    /**
     * Adds a unified notice (todo or notice, by type) that every user sees as unread; returns its
     * id.
     */
    public synchronized int addNotice(int type, String title, String content) {
        return app.addNotice(type, title, content);
    }

    /**
     * Turns the topic feature on or off for everyone (openFlag); it is on at start.
     */
    public synchronized void setTopicOpen(boolean open) {
        app.setTopicOpen(open);
    }

    /**
     * The next call of path (e.g. "/topic/api/moment/queryMoments") for page pageNo fails with
     * HTTP 500, as a server in trouble answers.
     */
    public synchronized void failNext(String path, int pageNo) {
        failing.add(path + " " + pageNo);
    }

    /**
     * The next answer of path for page pageNo leaves out its rows list (an answer that is a list
     * itself is left out whole), as a server that drops a null list does.
     */
    public synchronized void dropRowsNext(String path, int pageNo) {
        rowless.add(path + " " + pageNo);
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    String userOfToken(String token) {
        return app.userOfToken(token);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String prefix = key;
        Handler handler = routes.get(key);
        while (handler == null && prefix.lastIndexOf('/') > prefix.indexOf(' ')) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            handler = routes.get(prefix + "/");
        }
        try {
            if (handler == null) {
                send(exchange, 404, error(404, "not found"));
                return;
            }
            Call call = new Call(this, exchange, key.substring(Math.min(prefix.length() + 1, key.length())));
            String page = exchange.getRequestURI().getPath() + " " + call.num("pageNo", 1);
            if (failing.remove(page)) {
                send(exchange, 500, error(500, "server error"));
                return;
            }
            Object result = handler.handle(call);
            if (rowless.remove(page)) {
                if (result instanceof Map) {
                    ((Map<?, ?>) result).remove("rows");
                } else if (result instanceof List) {
                    result = null;
                }
            }
            if (result instanceof Raw) {
                send(exchange, 200, (Raw) result);
            } else {
                Map<String, Object> body = error(OK, "success");
                body.put("result", result);
                send(exchange, 200, body);
            }
        } catch (ApiError e) {
            send(exchange, 200, error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            send(exchange, 500, error(500, String.valueOf(e)));
        }
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        return body;
    }

    private void send(HttpExchange exchange, int status, Map<String, Object> body) throws IOException {
        send(exchange, status, new Raw(gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8"));
    }

    private void send(HttpExchange exchange, int status, Raw raw) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", raw.type);
        exchange.sendResponseHeaders(status, raw.data.length == 0 ? -1 : raw.data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw.data);
        }
    }
}
