/*
 * Stand-in for the app-list server, which can't be had here: a small HTTP server on this machine's
 * loopback. The JVM's http.proxyHost/http.proxyPort point the app's requests at it. A request whose
 * path ends in the name of a file beside the list gets that file (an icon); any other request gets
 * the list as {"status":"1","data":[...]}, or {"status":"0"} when the list holds no app.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListServer {

    private final HttpServer server;

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public AppListServer(Path appList) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, appList);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void answer(HttpExchange exchange, Path appList) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Path file = appList.resolveSibling(path.substring(path.lastIndexOf('/') + 1));
        byte[] body;
        if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            JSONArray apps = new JSONArray(Files.readString(appList));
            JSONObject reply = new JSONObject().put("status", apps.length() > 0 ? "1" : "0");
            if (apps.length() > 0) {
                reply.put("data", apps);
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
