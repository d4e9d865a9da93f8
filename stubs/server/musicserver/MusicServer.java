// The music server stand-in: a small HTTP server over stubs/catalogue.json. The app reaches it
// as its HTTP proxy (http.proxyHost/http.proxyPort), so the fixed address in the app's code is
// never called; the audio URLs it hands out point at the server itself on 127.0.0.1.
//   funny.php?welcome                -> {"keyEntity": ...}
//   funny.php?<explore word>         -> {"results": [{"category", "contents": [track...]}...]}
//   funny.php?<query>                -> {"results": [track...]} whose name contains the query
//   recommendfunny.php?k=<text>&w=.. -> {"results": [name...]} whose name contains the text
//   /dl/<id>                         -> redirect to /audio/<id>.wav, a short tone
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicServer {
    private final HttpServer server;
    private final JSONObject catalogue;
    public final String base;

    public MusicServer(int port) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + port;
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        try {
            if (path.endsWith("/funny.php")) {
                send(exchange, 200, "application/json", funny(URLDecoder.decode(query, "UTF-8")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/recommendfunny.php")) {
                send(exchange, 200, "application/json", recommend(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/dl/") && track(path.substring(4)) != null) {
                exchange.getResponseHeaders().set("Location", base + "/audio/" + path.substring(4) + ".wav");
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/audio/") && path.endsWith(".wav") && track(path.substring(7, path.length() - 4)) != null) {
                sendRange(exchange, tone());
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject funny(String word) throws JSONException {
        if (word.equals("welcome")) {
            return new JSONObject().put("keyEntity", catalogue.getString("keyEntity"));
        }
        JSONArray results = new JSONArray();
        JSONArray tracks = catalogue.getJSONArray("tracks");
        if (word.equals(catalogue.getString("explore"))) {
            JSONArray categories = catalogue.getJSONArray("categories");
            for (int c = 0; c < categories.length(); c++) {
                JSONArray contents = new JSONArray();
                for (int i = 0; i < tracks.length(); i++) {
                    if (tracks.getJSONObject(i).getString("category").equals(categories.getString(c))) {
                        contents.put(describe(tracks.getJSONObject(i)));
                    }
                }
                results.put(new JSONObject().put("category", categories.getString(c)).put("contents", contents));
            }
        } else {
            for (int i = 0; i < tracks.length(); i++) {
                if (matches(tracks.getJSONObject(i), word)) {
                    results.put(describe(tracks.getJSONObject(i)));
                }
            }
        }
        return new JSONObject().put("results", results);
    }

    private JSONObject recommend(String query) throws JSONException, IOException {
        String text = "";
        for (String pair : query.split("&")) {
            if (pair.startsWith("k=")) {
                text = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        JSONArray names = new JSONArray();
        JSONArray tracks = catalogue.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            if (matches(tracks.getJSONObject(i), text)) {
                names.put(tracks.getJSONObject(i).getString("name"));
            }
        }
        return new JSONObject().put("results", names);
    }

    private static boolean matches(JSONObject track, String text) throws JSONException {
        return !text.trim().isEmpty() && track.getString("name").toLowerCase().contains(text.trim().toLowerCase());
    }

    private JSONObject describe(JSONObject track) throws JSONException {
        String id = track.getString("id");
        return new JSONObject().put("name", track.getString("name"))
                .put("duration", String.valueOf(track.getInt("duration")))
                .put("image", base + "/image/" + id + ".png")
                .put("audiodownload", base + "/dl/" + id)
                .put("views", track.getString("views"))
                .put("category", track.getString("category"));
    }

    private JSONObject track(String id) throws JSONException {
        JSONArray tracks = catalogue.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.getJSONObject(i).getString("id").equals(id)) {
                return tracks.getJSONObject(i);
            }
        }
        return null;
    }

    /** Half a second of a 440 Hz tone, 8 kHz 8-bit mono WAV. */
    private static byte[] tone() {
        int samples = 4000;
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / 8000));
        }
        return wav;
    }

    /** The whole file, or the part that a "Range: bytes=first-[last]" header asks for. */
    private static void sendRange(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-\\d*")) {
            send(exchange, 200, "audio/wav", file);
            return;
        }
        String[] bounds = range.substring(6).split("-", -1);
        int first = Math.min(Integer.parseInt(bounds[0]), file.length);
        int last = bounds[1].isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(bounds[1]), file.length - 1);
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length);
        send(exchange, 206, "audio/wav", java.util.Arrays.copyOfRange(file, first, Math.max(first, last + 1)));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
