// Stand-in for the updates server (http://updates-server.example/), which is not reachable here. It serves a
// folder on 127.0.0.1 (port 80 unless told): a folder answers a directory index (<table><tr><td><a href="name/">),
// a file answers its bytes, a missing path 404; a POST or PUT under /results/<name> is stored in a results folder.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Serves a folder over HTTP on the loopback address, port 80. A folder gets a sorted link table, a
 * file gets its bytes, and anything missing or outside the folder gets 404. A POST or PUT under
 * /results/ is stored in the results folder, replacing any earlier file.
 */
public class UpdatesServerStandIn {

    private final Path served;
    private final Path results;
    private HttpServer server;

    public UpdatesServerStandIn(Path servedFolder, Path resultsFolder) {
        served = servedFolder.toAbsolutePath().normalize();
        results = resultsFolder.toAbsolutePath().normalize();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ((method.equals("POST") || method.equals("PUT")) && path.startsWith("/results/")) {
                Path file = results.resolve(path.substring("/results/".length())).normalize();
                if (!file.startsWith(results) || file.equals(results)) {
                    reply(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Files.createDirectories(file.getParent());
                try (InputStream in = ex.getRequestBody()) {
                    Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                }
                reply(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path file = served.resolve(path.substring(1)).normalize();
            if (!file.startsWith(served) || !Files.exists(file)) {
                reply(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else if (Files.isDirectory(file)) {
                reply(ex, 200, "text/html; charset=utf-8", index(file).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "application/octet-stream", Files.readAllBytes(file));
            }
        }
    }

    private static String index(Path dir) throws IOException {
        StringBuilder sb = new StringBuilder("<html><body><table>\n");
        try (Stream<Path> entries = Files.list(dir)) {
            entries.sorted().forEach(p -> {
                String name = p.getFileName().toString() + (Files.isDirectory(p) ? "/" : "");
                sb.append("<tr><td><a href=\"").append(name).append("\">").append(name).append("</a></td></tr>\n");
            });
        }
        return sb.append("</table></body></html>\n").toString();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
