/*
 * Stand-in for the video-management server that the app browses; the real one can't be had here.
 * It serves a site file (one camera a line, as a path "Group/Subgroup/Camera name"; every earlier
 * segment is a group; the path is the id) as JSON over HTTP on loopback:
 *   GET /capabilities, /children?group=ID, /search/groups and /search/cameras?group=ID&filter=TEXT,
 *   /still?camera=ID (a PNG computed from the id).
 * Run: java stubs/VmsServer.java [port] [site file] [--no-search]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VmsServer {

    /** id -> whether it is a group, in the file's order */
    private final Map<String, Boolean> items = new LinkedHashMap<>();
    private final boolean search;

    VmsServer(Path site, boolean search) throws IOException {
        this.search = search;
        for (String line : Files.readAllLines(site)) {
            line = line.trim();
            for (int slash = line.indexOf('/'); slash > 0; slash = line.indexOf('/', slash + 1)) {
                items.putIfAbsent(line.substring(0, slash), true);
            }
            if (!line.isEmpty()) {
                items.put(line, false);
            }
        }
    }

    /** Starts serving on loopback; port 0 takes a free port. */
    public static HttpServer start(int port, Path site, boolean search) throws IOException {
        VmsServer vms = new VmsServer(site, search);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", vms::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        List<String> positional = new ArrayList<>(List.of(args));
        boolean search = !positional.remove("--no-search");
        int port = positional.size() > 0 ? Integer.parseInt(positional.get(0)) : 8090;
        Path site = Path.of(positional.size() > 1 ? positional.get(1) : "stubs/site.txt");
        HttpServer server = start(port, site, search);
        System.out.println("VMS stand-in on http://127.0.0.1:" + server.getAddress().getPort()
                + (search ? "" : " (no server-side search)"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String group = query.getOrDefault("group", "");
        String filter = query.getOrDefault("filter", "").toLowerCase();
        String path = exchange.getRequestURI().getPath();
        switch (path) {
            case "/capabilities":
                send(exchange, "application/json", ("{\"serverSideSearch\": " + search + "}").getBytes(StandardCharsets.UTF_8));
                break;
            case "/children":
                send(exchange, "application/json", list(group, id -> parent(id).equals(group)));
                break;
            case "/search/groups":
            case "/search/cameras":
                boolean groups = path.endsWith("groups");
                send(exchange, "application/json", search ? list(group, id -> items.get(id) == groups
                        && (group.isEmpty() || id.startsWith(group + "/")) && name(id).toLowerCase().contains(filter)) : null);
                break;
            case "/still":
                String camera = query.getOrDefault("camera", "");
                send(exchange, "image/png", Boolean.FALSE.equals(items.get(camera)) ? still(camera) : null);
                break;
            default:
                send(exchange, "text/plain", null);
        }
    }

    private byte[] list(String group, java.util.function.Predicate<String> include) {
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<String, Boolean> item : items.entrySet()) {
            if (include.test(item.getKey())) {
                json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(quote(item.getKey()))
                        .append(",\"name\":").append(quote(name(item.getKey()))).append(",\"isGroup\":").append(item.getValue()).append('}');
            }
        }
        return json.append(']').toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A 64x48 picture in a colour taken from the id, with a darker band. */
    private static byte[] still(String camera) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(camera.hashCode() & 0xffffff);
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        g.setColor(color.darker());
        g.fillRect(0, 32, 64, 16);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static String parent(String id) {
        return id.contains("/") ? id.substring(0, id.lastIndexOf('/')) : "";
    }

    private static String name(String id) {
        return id.substring(id.lastIndexOf('/') + 1);
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /** null answers 404. */
    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
