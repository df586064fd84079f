// Stand-in for the remote upload server: a loopback HTTP server on a port chosen at start. It
// takes PUT uploads (whole files or parts), records each request and answers 200 with an ETag
// computed from the received bytes. Runs point upload URLs at url(...).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class PartUploadServer {

    /** One received request: method, path with query, headers (lower-case names) and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private CountDownLatch gate = new CountDownLatch(0);
    private HttpServer server;
    private ExecutorService pool;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(6);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String pathAndQuery) {
        return "http://127.0.0.1:" + port() + pathAndQuery;
    }

    public void stop() {
        release();
        server.stop(0);
        pool.shutdownNow();
    }

    /** Requests whose path and query start with prefix are answered status, without an ETag. */
    public synchronized void failWith(String pathAndQueryPrefix, int status) {
        failures.put(pathAndQueryPrefix, status);
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    /** PUT handlers wait after reading the body until release(). */
    public synchronized void hold() {
        if (gate.getCount() == 0) gate = new CountDownLatch(1);
    }

    public synchronized void release() {
        gate.countDown();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits until at least n requests have been recorded; returns whether they were. */
    public boolean awaitRequests(int n, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (this) {
            while (requests.size() < n) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) return false;
                wait(left);
            }
            return true;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().toString();
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), String.join(",", v)));
            Integer status = null;
            CountDownLatch held;
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path, headers, body));
                notifyAll();
                for (Map.Entry<String, Integer> failure : failures.entrySet()) {
                    if (path.startsWith(failure.getKey())) status = failure.getValue();
                }
                held = gate;
            }
            if (!"PUT".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            held.await();
            if (status != null) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) >= 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
