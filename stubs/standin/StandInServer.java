/*
 * Stand-in for the servers the app talks to, which can't be had here: the app's panel server
 * (ApiIPTV.php) and, from its data, the IPTV portal. A JDK HTTP server on 127.0.0.1 at a free
 * port, serving what data.json beside this file holds. The panel refuses every licence.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    public static final String DATA_FILE = "stubs/standin/data.json";

    final JsonObject data;
    private HttpServer server;

    public StandInServer(File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
                } catch (RuntimeException e) {
                    reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** http://127.0.0.1:port, the portal's address. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What Config.SERVER_API is set to: the panel's folder, ending in a slash. */
    public String panelUrl() {
        return baseUrl() + "/panel/";
    }

    Reply answer(String path, Map<String, String> query) {
        if (path.equals("/panel/ApiIPTV.php")) {
            return json(panel(query));
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    String panel(Map<String, String> query) {
        String tag = String.valueOf(query.get("tag"));
        switch (tag) {
            case "lic":
                // No licence is valid here.
                JsonObject refusal = new JsonObject();
                refusal.addProperty("success", "0");
                refusal.addProperty("message", "Licence not found");
                return refusal.toString();
            default:
                return "{\"success\":\"0\"}";
        }
    }

    static Reply json(String body) {
        return new Reply(200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
