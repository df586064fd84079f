package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Plain stand-in for the remote media server that encrypted downloads come from: a loopback HTTP
 * server on a port chosen at run time. A GET of a path given to put() answers 200 with the bytes
 * and their Content-Length; other paths 404. A slow path sends half its bytes, pauses, then sends
 * the rest. The headers of each request are recorded.
 */
public final class MediaServer {
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Long> pauses = new ConcurrentHashMap<>();
    private final List<Map<String, List<String>>> requestHeaders = new CopyOnWriteArrayList<>();
    private final Semaphore halfSent = new Semaphore(0);
    private HttpServer server;
    private ExecutorService pool;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + path;
    }

    public void put(String path, byte[] body) {
        bodies.put(path, body);
    }

    /** Serves body at path, pausing pauseMs after its first half. */
    public void putSlow(String path, byte[] body, long pauseMs) {
        put(path, body);
        pauses.put(path, pauseMs);
    }

    /** Waits until one more slow response has sent its first half. */
    public boolean awaitHalfSent(long timeoutMs) throws InterruptedException {
        return halfSent.tryAcquire(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The headers of each request, in arrival order (names as the JDK server keeps them). */
    public List<Map<String, List<String>>> requestHeaders() {
        return requestHeaders;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requestHeaders.add(Map.copyOf(exchange.getRequestHeaders()));
        String path = exchange.getRequestURI().getPath();
        byte[] body = bodies.get(path);
        try (exchange) {
            if (!exchange.getRequestMethod().equals("GET") || body == null) {
                exchange.sendResponseHeaders(exchange.getRequestMethod().equals("GET") ? 404 : 405, -1);
                return;
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            Long pause = pauses.get(path);
            int half = pause != null ? body.length / 2 : body.length;
            out.write(body, 0, half);
            out.flush();
            if (half < body.length) {
                halfSent.release();
                Thread.sleep(pause);
                out.write(body, half, body.length - half);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
