/*
 * Stand-in for the YouTube Data API v3, which no machine here reaches: the app reads the API's
 * base from its "apiUrl" setting, and runs and tests point that here. It answers search,
 * playlists and playlistItems from youtube-data.tsv in the API's JSON shape, refuses a request
 * without a key, and serves every thumbnail from thumbnail.png. From the project's root:
 * java stubs/YoutubeApiStub.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class YoutubeApiStub {
    /** API requests answered so far, thumbnails left out. */
    public final AtomicInteger requests = new AtomicInteger();
    /** Milliseconds that each thumbnail waits before it is sent, to play a slow server. */
    public volatile long thumbnailDelay;
    private final List<String[]> rows = new ArrayList<>();
    private final byte[] thumbnail;
    private final HttpServer server;

    public YoutubeApiStub(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs", "youtube-data.tsv"))) {
            if (!line.isEmpty() && !line.startsWith("#")) rows.add(line.split("\t"));
        }
        thumbnail = Files.readAllBytes(Paths.get("stubs", "thumbnail.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts serving and returns the port, which is a free one when 0 was asked for. */
    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new YoutubeApiStub(Integer.parseInt(args[0])).start();
        System.out.println("YouTube Data API stand-in at http://127.0.0.1:" + port + "/youtube/v3/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String thumbnails = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/thumbnails/";
        if (path.startsWith("/thumbnails/")) {
            try {
                Thread.sleep(thumbnailDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Not image/*: on the JVM URL.getContent() would turn that into an ImageProducer.
            send(exchange, 200, "application/octet-stream", thumbnail);
            return;
        }
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                    keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        // Only the key's presence is checked here, so any value passes; the real API rejects a key
        // it does not recognise.
        if (!query.containsKey("key")) {
            sendJson(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"The request is missing a valid API key.\"}}");
            return;
        }
        List<String> items = new ArrayList<>();
        // Returns videos only, whereas a real channel search can also list the channel itself and
        // its playlists.
        if (path.equals("/youtube/v3/search")) {
            List<String[]> videos = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals("video") && row[1].equals(query.get("channelId"))) videos.add(row);
            }
            // Always newest first by publishedAt, whatever order asks; the real API sorts by
            // relevance unless order says otherwise.
            videos.sort(Comparator.comparing((String[] row) -> row[3]).reversed());
            int maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
            for (String[] video : videos.subList(0, Math.min(maxResults, videos.size()))) {
                items.add("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":" + quote(video[2])
                        + "},\"snippet\":{\"publishedAt\":" + quote(video[3]) + ",\"channelId\":" + quote(video[1])
                        + ",\"title\":" + quote(video[5]) + ",\"thumbnails\":" + thumbnail(thumbnails + video[2]) + "}}");
            }
        } else if (path.equals("/youtube/v3/playlists")) {
            // Every matching playlist is returned and maxResults is ignored, here and for
            // playlistItems; the real endpoints default to 5.
            for (String[] row : rows) {
                if (row[0].equals("playlist") && row[1].equals(query.get("channelId"))) {
                    items.add("{\"kind\":\"youtube#playlist\",\"id\":" + quote(row[2]) + ",\"snippet\":{\"channelId\":" + quote(row[1])
                            + ",\"title\":" + quote(row[3]) + ",\"thumbnails\":" + thumbnail(thumbnails + row[2]) + "}}");
                }
            }
        } else if (path.equals("/youtube/v3/playlistItems")) {
            for (String[] row : rows) {
                if (row[0].equals("video") && row[4].equals(query.get("playlistId"))) {
                    items.add("{\"kind\":\"youtube#playlistItem\",\"snippet\":{\"publishedAt\":" + quote(row[3]) + ",\"playlistId\":" + quote(row[4])
                            + ",\"title\":" + quote(row[5]) + ",\"thumbnails\":" + thumbnail(thumbnails + row[2])
                            + ",\"resourceId\":{\"kind\":\"youtube#video\",\"videoId\":" + quote(row[2]) + "}}}");
                }
            }
        } else {
            sendJson(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Not found.\"}}");
            return;
        }
        sendJson(exchange, 200, "{\"pageInfo\":{\"totalResults\":" + items.size() + "},\"items\":[" + String.join(",", items) + "]}");
    }

    private static String thumbnail(String url) {
        return "{\"default\":{\"url\":" + quote(url) + ",\"width\":120,\"height\":90}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
