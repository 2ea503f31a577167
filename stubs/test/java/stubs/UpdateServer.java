// Replacement for the update server behind Constants.URL, which can't be had: an HTTP server on
// loopback that takes the form TFHttpParams posts and answers the version XML that
// TaxiVersionParser reads. Clients older than the minimum version are told to force the update.
package stubs;

import cn.jalvetix.taxifinder.util.Constants;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class UpdateServer {
    private final String latestVersion;
    private final String minimumVersion;
    private HttpServer server;

    public UpdateServer(String latestVersion, String minimumVersion) {
        this.latestVersion = latestVersion;
        this.minimumVersion = minimumVersion;
    }

    /** Listens on loopback at the port and path of Constants.URL. */
    public void start() throws IOException {
        URL url = new URL(Constants.URL);
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(url.getPath(), this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            String client = form.get("client_version");
            if (!"client_version".equals(form.get("type")) || client == null) {
                send(exchange, 400, "");
                return;
            }
            boolean force = compare(client, minimumVersion) < 0;
            boolean newer = compare(client, latestVersion) < 0;
            String download = Constants.URL.substring(0, Constants.URL.lastIndexOf('/') + 1)
                    + Constants.APK_FILE;
            send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<data code=\"" + (newer ? 1 : 0) + "\" version=\"" + latestVersion
                    + "\" forceUpdate=\"" + (force ? "Y" : "N") + "\">"
                    + "<reason>" + (force ? "版本 " + client + " 已停止支持" : "") + "</reason>"
                    + "<description>" + (newer ? "新版本 " + latestVersion : "已是最新版本")
                    + "</description>"
                    + "<url value=\"" + download + "\"/></data>");
        } catch (NumberFormatException e) {
            send(exchange, 400, "");
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip") && bytes.length > 0) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
