/*
 * Stand-in for the VoIP call API (reject and ringing status), which can't be had here: a plain
 * HTTP server on a loopback port chosen at run time. A run passes baseUrl() to
 * BonbonVoipCall.configure(apiDomain).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VoipApiServer {
    private final Map<String, String> states = new ConcurrentHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public VoipApiServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    /** The state the status call reports for this call token; RINGING until set. */
    public void setState(String callToken, String state) {
        states.put(callToken, state);
    }

    /** Each request seen, as "METHOD path?query body". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            requests.add((method + " " + path + (query != null ? "?" + query : "") + " " + body).trim());
        }
        int code = 404;
        String reply = "{}";
        try {
            if (method.equals("POST") && path.endsWith("/call/voip/reject")
                    && new JSONObject(body).optString("callToken").length() > 0) {
                code = 200;
                reply = "{\"ok\":true}";
            } else if (method.equals("GET") && path.endsWith("/call/voip/status")) {
                String token = param(query, "callToken");
                code = token != null ? 200 : 400;
                reply = new JSONObject().put("state", token != null ? states.getOrDefault(token, "RINGING") : "").toString();
            }
        } catch (Exception error) {
            code = 400;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
