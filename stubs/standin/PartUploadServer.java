package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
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

/**
 * Plain stand-in for the remote upload server: a loopback HTTP server on a port chosen at run
 * time. It takes a PUT of a part on any path and answers 200 with ETag "<hex MD5 of the body>".
 * Other methods get 405. Every request is recorded; a run can make paths fail or hold answers.
 */
public final class PartUploadServer {

    /** One received request. */
    public static final class Request {
        public final String method;
        /** Path with query, as sent. */
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        /** The first value of the header, matched without case; null if absent. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Integer> failures = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService pool;
    private CountDownLatch gate;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String pathAndQuery) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + pathAndQuery;
    }

    public void stop() {
        release();
        server.stop(0);
        pool.shutdownNow();
    }

    /** Requests whose path and query start with prefix are answered with status and no ETag. */
    public synchronized void failWith(String pathAndQueryPrefix, int status) {
        failures.put(pathAndQueryPrefix, status);
    }

    public synchronized void clearFailures() {
        failures.clear();
    }

    /** From now on each PUT waits, after its body is read, until release(). */
    public synchronized void hold() {
        if (gate == null) {
            gate = new CountDownLatch(1);
        }
    }

    public synchronized void release() {
        if (gate != null) {
            gate.countDown();
            gate = null;
        }
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Waits until at least n requests arrived; false on timeout. */
    public synchronized boolean awaitRequests(int n, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + timeoutMs * 1_000_000L;
        while (requests.size() < n) {
            long left = (end - System.nanoTime()) / 1_000_000L;
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            if (exchange.getRequestURI().getRawQuery() != null) {
                path += "?" + exchange.getRequestURI().getRawQuery();
            }
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            Integer failure = null;
            CountDownLatch wait;
            synchronized (this) {
                requests.add(new Request(method, path, new LinkedHashMap<>(exchange.getRequestHeaders()), body));
                notifyAll();
                for (Map.Entry<String, Integer> f : failures.entrySet()) {
                    if (path.startsWith(f.getKey())) {
                        failure = f.getValue();
                        break;
                    }
                }
                wait = "PUT".equals(method) ? gate : null;
            }
            if (!"PUT".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (wait != null) {
                wait.await();
            }
            if (failure != null) {
                exchange.sendResponseHeaders(failure, -1);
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

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
