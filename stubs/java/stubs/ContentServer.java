/*
 * Stand-in for the maker's web servers (the *.example hosts under /app/), which can't be had here.
 * A small HTTP server that the JVM reaches as its http proxy (http.proxyHost/http.proxyPort set to
 * this machine), so the app's own URLs stay as they are. It serves /app/<path> from files:
 * stubs/content/<path> first (its own data: newer volumes, pages), then the app's bundled
 * contents in src/main/assets/ and src/main/assets/calie/. A folder that the system property
 * stubs.overlay names, if set, comes before all of them (a test's own server data).
 *
 * It also stands in for the photo-sharing endpoints under /app/twitter/: islogin.php opens a
 * session for the one user (the sign-in itself is a plain stand-in: that user is always signed in)
 * and answers "true,<session id>"; update.php takes the multipart post (sid, status, image),
 * answers 401 for an unknown session, 400 when status or image is missing, else keeps the image
 * and status in the folder that stubs.uploads names (target/stubs-uploads) and answers 200;
 * logout.php ends the sessions. Each answer is the status code, as HTTP status and body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ContentServer {
    private static final String[] ROOTS = { "stubs/content/", "src/main/assets/", "src/main/assets/calie/" };
    private static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

    /**
     * Starts the server on the port that http.proxyPort names, once a JVM: each Robolectric
     * sandbox loads this class anew, so the mark is a system property.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("stubs.started") != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ContentServer::handle);
        server.start();
        System.setProperty("stubs.started", "true");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/app/twitter/")) {
            twitter(exchange, path.substring(13));
            return;
        }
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

    private static void twitter(HttpExchange exchange, String endpoint) throws IOException {
        if (endpoint.equals("islogin.php")) {
            String sid = UUID.randomUUID().toString();
            SESSIONS.add(sid);
            reply(exchange, 200, ("true," + sid).getBytes());
        } else if (endpoint.equals("logout.php")) {
            SESSIONS.clear();
            reply(exchange, 200, "200".getBytes());
        } else if (endpoint.equals("update.php")) {
            Map<String, byte[]> post = multipart(exchange);
            byte[] sid = post.getOrDefault("sid", new byte[0]);
            byte[] status = post.getOrDefault("status", new byte[0]);
            byte[] image = post.getOrDefault("image", new byte[0]);
            int code = 200;
            if (!SESSIONS.contains(new String(sid, StandardCharsets.ISO_8859_1))) {
                code = 401;
            } else if (status.length == 0 || image.length == 0) {
                code = 400;
            } else {
                File dir = new File(System.getProperty("stubs.uploads", "target/stubs-uploads"));
                dir.mkdirs();
                int n = dir.list().length / 2 + 1;
                Files.write(new File(dir, n + ".jpg").toPath(), image);
                Files.write(new File(dir, n + ".txt").toPath(), status);
            }
            reply(exchange, code, String.valueOf(code).getBytes());
        } else {
            reply(exchange, 404, "not found".getBytes());
        }
    }

    /** The fields of a multipart/form-data post, by name, as their bytes. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        if (type == null || !type.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head && part.endsWith("\r\n")) {
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                fields.put(key, part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
