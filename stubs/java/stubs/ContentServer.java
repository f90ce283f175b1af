/*
 * Stand-in for the maker's web servers (the *.example hosts under /app/), which can't be had here.
 * A small HTTP server that the JVM reaches as its http proxy (http.proxyHost/http.proxyPort set to
 * this machine), so the app's own URLs stay as they are. It serves /app/<path> from files:
 * stubs/content/<path> first (its own data: newer volumes, pages), then the app's bundled
 * contents in src/main/assets/ and src/main/assets/calie/. A folder that the system property
 * stubs.overlay names, if set, comes before all of them (a test's own server data).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentServer {
    private static final String[] ROOTS = { "stubs/content/", "src/main/assets/", "src/main/assets/calie/" };
    private static HttpServer server;

    /** Starts the server on the port that http.proxyPort names; a server already there is kept. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        try {
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", ContentServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        if (path.startsWith("/app/")) {
            List<String> roots = new ArrayList<String>(Arrays.asList(ROOTS));
            if (System.getProperty("stubs.overlay") != null) {
                roots.add(0, System.getProperty("stubs.overlay") + "/");
            }
            for (String root : roots) {
                File candidate = new File(root + path.substring(5));
                if (file == null && candidate.isFile()) {
                    file = candidate;
                }
            }
        }
        if (file == null) {
            reply(exchange, 404, "not found".getBytes());
        } else {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        }
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
