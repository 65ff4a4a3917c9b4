/*
 * Stand-in for the servers the app talks to, which can't be had here: the app's panel server
 * (ApiIPTV.php) and, from its data, the IPTV portal. A JDK HTTP server on 127.0.0.1 at a free
 * port, serving what data.json beside this file holds (a test may change its data before a run).
 * The panel refuses every licence.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StandInServer {
    public static final String DATA_FILE = "stubs/standin/data.json";

    public final JsonObject data;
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
                String path = exchange.getRequestURI().getPath();
                if (reply.status == 200 && (path.startsWith("/movie/") || path.startsWith("/series/"))) {
                    // A film's or an episode's length, from the data; the player stand-ins read it.
                    exchange.getResponseHeaders().set("X-Content-Duration",
                            data.getAsJsonObject("portal").get("media_seconds").getAsString());
                }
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
        if (path.equals("/player_api.php")) {
            return json(playerApi(query));
        }
        if (path.equals("/xmltv.php")) {
            if (!validUser(query.get("username"), query.get("password"))) {
                return new Reply(401, "text/plain", new byte[0]);
            }
            return new Reply(200, "application/xml", xmltv().getBytes(StandardCharsets.UTF_8));
        }
        if (knownStream(path.split("/"))) {
            return new Reply(200, "video/mp2t", ("stand-in stream " + path).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(404, "text/plain", new byte[0]);
    }

    // ---- the IPTV portal: player_api.php, xmltv.php and the stream paths, from data.json's "portal" ----

    JsonObject portal() {
        return data.getAsJsonObject("portal");
    }

    boolean validUser(String username, String password) {
        JsonObject user = portal().getAsJsonObject("user_info");
        return user.get("username").getAsString().equals(username) && user.get("password").getAsString().equals(password);
    }

    String playerApi(Map<String, String> query) {
        if (!validUser(query.get("username"), query.get("password"))) {
            return "{\"user_info\":{\"auth\":0}}";
        }
        String action = String.valueOf(query.get("action"));
        switch (action) {
            case "null":
                JsonObject account = new JsonObject();
                account.add("user_info", portal().get("user_info"));
                JsonObject serverInfo = new JsonObject();
                serverInfo.addProperty("url", "127.0.0.1");
                serverInfo.addProperty("port", String.valueOf(server.getAddress().getPort()));
                serverInfo.addProperty("timezone", TimeZone.getDefault().getID());
                account.add("server_info", serverInfo);
                return account.toString();
            case "get_live_categories":
            case "get_vod_categories":
            case "get_series_categories":
                return portal().get(action.substring(4)).toString();
            case "get_live_streams":
                return inCategory(portal().getAsJsonArray("live_streams"), query.get("category_id"), null).toString();
            case "get_vod_streams":
                return inCategory(portal().getAsJsonArray("vod_streams"), query.get("category_id"), "info").toString();
            case "get_series":
                return inCategory(portal().getAsJsonArray("series"), query.get("category_id"), "episodes").toString();
            case "get_vod_info":
                JsonObject movie = find(portal().getAsJsonArray("vod_streams"), "stream_id", query.get("vod_id"));
                if (movie == null) {
                    return "[]";
                }
                JsonObject vodInfo = new JsonObject();
                vodInfo.add("info", movie.get("info"));
                return vodInfo.toString();
            case "get_series_info":
                JsonObject series = find(portal().getAsJsonArray("series"), "series_id", query.get("series_id"));
                if (series == null) {
                    return "[]";
                }
                JsonObject seriesInfo = new JsonObject();
                JsonObject info = series.deepCopy();
                info.remove("episodes");
                seriesInfo.add("info", info);
                seriesInfo.add("episodes", series.get("episodes"));
                return seriesInfo.toString();
            case "get_short_epg":
            case "get_simple_data_table":
                JsonObject stream = find(portal().getAsJsonArray("live_streams"), "stream_id", query.get("stream_id"));
                JsonArray listings = new JsonArray();
                long now = System.currentTimeMillis();
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Programme p : stream == null ? new ArrayList<Programme>() : programmes(stream.get("epg_channel_id").getAsString(),
                        action.equals("get_simple_data_table") ? Math.max(3, 24 * stream.get("tv_archive_duration").getAsInt()) : 3)) {
                    boolean shortEpg = action.equals("get_short_epg");
                    if ((shortEpg && p.stop <= now) || listings.size() >= limit) {
                        continue;
                    }
                    JsonObject listing = new JsonObject();
                    listing.addProperty("title", base64(p.title));
                    listing.addProperty("start", format.format(new Date(p.start)));
                    listing.addProperty("end", format.format(new Date(p.stop)));
                    listing.addProperty("description", base64(p.title + ", as scheduled."));
                    listings.add(listing);
                }
                JsonObject epg = new JsonObject();
                epg.add("epg_listings", listings);
                return epg.toString();
            default:
                return "[]";
        }
    }

    static JsonArray inCategory(JsonArray items, String categoryId, String dropKey) {
        JsonArray result = new JsonArray();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            if (categoryId == null || item.get("category_id").getAsString().equals(categoryId)) {
                if (dropKey != null) {
                    item.remove(dropKey);
                }
                result.add(item);
            }
        }
        return result;
    }

    static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static class Programme {
        String channel;
        String title;
        long start;
        long stop;
    }

    /** A channel's programmes: one an hour, its titles in turn, from 3 hours before this hour to 9 after. */
    List<Programme> programmes(String channel) {
        return programmes(channel, 3);
    }

    /** The same from hoursBack hours before this hour (the archive listings reach back the archive's days). */
    List<Programme> programmes(String channel, int hoursBack) {
        List<Programme> list = new ArrayList<>();
        JsonArray titles = portal().getAsJsonObject("programmes").getAsJsonArray(channel);
        if (titles == null) {
            return list;
        }
        long hour = 3600000L;
        long thisHour = System.currentTimeMillis() / hour * hour;
        for (int i = 3 - hoursBack; i < 12; i++) {
            Programme p = new Programme();
            p.channel = channel;
            p.title = titles.get(Math.floorMod(i, titles.size())).getAsString();
            p.start = thisHour + (i - 3) * hour;
            p.stop = p.start + hour;
            list.add(p);
        }
        return list;
    }

    String xmltv() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n");
        for (JsonElement element : portal().getAsJsonArray("live_streams")) {
            String channel = element.getAsJsonObject().get("epg_channel_id").getAsString();
            if (!channel.isEmpty()) {
                xml.append("<channel id=\"").append(channel).append("\"><display-name>")
                        .append(element.getAsJsonObject().get("name").getAsString()).append("</display-name></channel>\n");
            }
        }
        for (String channel : portal().getAsJsonObject("programmes").keySet()) {
            for (Programme p : programmes(channel)) {
                xml.append("<programme start=\"").append(format.format(new Date(p.start))).append("\" stop=\"")
                        .append(format.format(new Date(p.stop))).append("\" channel=\"").append(channel)
                        .append("\"><title>").append(p.title).append("</title></programme>\n");
            }
        }
        return xml.append("</tv>\n").toString();
    }

    /** /live|movie|series/u/p/<id>.<ext> or /timeshift/u/p/<minutes>/<start>/<id>.ts of a valid account. */
    boolean knownStream(String[] parts) {
        if (parts.length < 5 || !validUser(parts[2], parts[3])) {
            return false;
        }
        String file = parts[parts.length - 1];
        String id = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        if (parts[1].equals("live") && parts.length == 5 || parts[1].equals("timeshift") && parts.length == 7) {
            return find(portal().getAsJsonArray("live_streams"), "stream_id", id) != null;
        }
        if (parts[1].equals("movie") && parts.length == 5) {
            return find(portal().getAsJsonArray("vod_streams"), "stream_id", id) != null;
        }
        if (parts[1].equals("series") && parts.length == 5) {
            for (JsonElement series : portal().getAsJsonArray("series")) {
                for (Map.Entry<String, JsonElement> season : series.getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                    if (find(season.getValue().getAsJsonArray(), "id", id) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Message ids the user has confirmed (tag=msg_conf). */
    final java.util.Set<String> confirmedMessages = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    String panel(Map<String, String> query) {
        String tag = String.valueOf(query.get("tag"));
        switch (tag) {
            case "lic":
                // No licence is valid here.
                JsonObject refusal = new JsonObject();
                refusal.addProperty("success", "0");
                refusal.addProperty("message", "Licence not found");
                return refusal.toString();
            case "gfilter":
                // The category filter: status "Yes" or "No" and the allowed categories, from the data.
                return data.getAsJsonObject("panel").get("gfilter").toString();
            case "ann":
                // The announcement of the app (aid) for its customer (cid): text, status, expire,
                // interval and disappear (minutes), from the data.
                JsonObject announcement = data.getAsJsonObject("panel").getAsJsonObject("ann").deepCopy();
                announcement.addProperty("success", "1");
                return announcement.toString();
            case "msg":
                // The first message for the user that the user has not confirmed yet.
                for (JsonElement element : data.getAsJsonObject("panel").getAsJsonArray("msg")) {
                    JsonObject message = element.getAsJsonObject();
                    if (message.get("userid").getAsString().equals(query.get("userid"))
                            && !confirmedMessages.contains(message.get("msgid").getAsString())) {
                        JsonObject answer = new JsonObject();
                        answer.addProperty("success", "1");
                        answer.addProperty("message", message.get("message").getAsString());
                        answer.addProperty("msgid", message.get("msgid").getAsString());
                        return answer.toString();
                    }
                }
                return "{\"success\":\"0\"}";
            case "msg_conf":
                // The user saw the message: it is not sent again.
                confirmedMessages.add(String.valueOf(query.get("msgid")));
                return "{\"success\":\"1\"}";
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
