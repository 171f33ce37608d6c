package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the artist's site, which can't be reached here. It listens on port 80 of
 * 127.0.0.1 (stubs/hosts points the site's name there) and answers /api/category/N/LANG with
 * {"posts":[...]} made of the posts it holds for category N (stubs/site/posts/N.json); any other
 * path is a file under stubs/site/www.
 */
public class ArtistSite {

    private static final File ROOT = new File("stubs/site");
    private static final Pattern CATEGORY = Pattern.compile("/api/category/(\\d+)/\\w+/?");

    /** Starts serving; does nothing when the site is already served (by another test sandbox). */
    public static void start() throws IOException {
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", ArtistSite::answer);
        server.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher category = CATEGORY.matcher(path);
        File file = category.matches() ? new File(ROOT, "posts/" + category.group(1) + ".json") : new File(ROOT, "www" + path);
        byte[] body;
        if (!file.isFile()) {
            body = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            body = Files.readAllBytes(file.toPath());
            if (category.matches()) {
                body = ("{\"posts\":" + new String(body, StandardCharsets.UTF_8) + "}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
