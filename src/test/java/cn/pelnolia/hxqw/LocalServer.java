/*
 * An HTTP server on a free loopback port that serves fixed bodies. serve registers a body for each
 * path, and url builds the address from the bound port. The path of every request, including one
 * answered 404, is appended to requested. The handler runs on the server's thread, not the test
 * thread, so the maps and the list are concurrent types.
 */
package cn.pelnolia.hxqw;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 for the download tests; unknown paths answer 404. */
public final class LocalServer implements AutoCloseable {
    public final List<String> requested = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Boolean> withLengths = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            byte[] body = bodies.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // In sendResponseHeaders, a length of 0 selects chunked encoding, and the -1 used
                // for 404 means no body.
                exchange.sendResponseHeaders(200, withLengths.get(path) ? body.length : 0);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the chunked body, or the response with no body.
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Serves body at path, with a Content-Length or, without one, chunked. */
    public void serve(String path, byte[] body, boolean withLength) {
        bodies.put(path, body);
        withLengths.put(path, withLength);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
