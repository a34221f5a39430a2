/*
 * Stand-in for the app's backend (content, device registration, public IP, now playing, audio),
 * serving on 127.0.0.1 for tests and the start command; not the real service.
 *
 * Every answer is computed from the data file (system property "stub.data", else
 * stubs/backend/apps.json relative to the working directory) or from the request itself.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubBackend {

    static final int TRACK_SECONDS = 30;
    static final int SAMPLE_RATE = 8000;
    static final int DEFAULT_SECONDS = 4;
    static final int MAX_SECONDS = 600;
    static final double TONE_HZ = 440.0;

    private static final Pattern APP = Pattern.compile("/apps/([^/]+)/?");
    private static final Pattern NOW_PLAYING = Pattern.compile("/api/nowplaying/([^/]+)/?");
    private static final Pattern AUDIO = Pattern.compile("/audio/([^/]+)\\.wav");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject apps;
    private final List<String> devices = new CopyOnWriteArrayList<>();

    private StubBackend(HttpServer server, ExecutorService executor, JsonObject apps) {
        this.server = server;
        this.executor = executor;
        this.apps = apps;
    }

    /** Binds 127.0.0.1:port (0 = any free port), starts serving and returns the instance. */
    public static StubBackend start(int port) throws IOException {
        Path data = Path.of(System.getProperty("stub.data", "stubs/backend/apps.json"));
        JsonObject apps = JsonParser.parseString(Files.readString(data, StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        StubBackend stub = new StubBackend(server, executor, apps);
        server.createContext("/", stub::handle);
        server.setExecutor(executor);
        server.start();
        return stub;
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    /** Stops at once, so the port can be bound again by a later start(samePort). */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The raw JSON bodies received by POST /devices, one per request, in arrival order. */
    public List<String> devices() { return Collections.unmodifiableList(devices); }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Matcher m;
            if (method.equals("POST") && path.matches("/devices/?")) {
                try (InputStream in = ex.getRequestBody()) {
                    devices.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                ex.sendResponseHeaders(201, -1);
            } else if (!method.equals("GET")) {
                ex.sendResponseHeaders(404, -1);
            } else if ((m = APP.matcher(path)).matches() && apps.has(m.group(1))) {
                sendJson(ex, apps.get(m.group(1)).toString().replace("{base}", baseUrl()));
            } else if (path.matches("/ipAddress/?")) {
                JsonObject ip = new JsonObject();
                ip.addProperty("ip", ex.getRemoteAddress().getAddress().getHostAddress());
                sendJson(ex, ip.toString());
            } else if ((m = NOW_PLAYING.matcher(path)).matches() && findStation(m.group(1)) != null) {
                sendJson(ex, nowPlaying(findStation(m.group(1))).toString());
            } else if ((m = AUDIO.matcher(path)).matches()) {
                sendAudio(ex);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        }
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** The station (in any app's radios) whose "api_url" equals code, or null. */
    private JsonObject findStation(String code) {
        for (String id : apps.keySet()) {
            JsonObject resources = apps.getAsJsonObject(id).getAsJsonObject("resources");
            if (resources == null || !resources.has("radios")) continue;
            for (JsonElement radio : resources.getAsJsonArray("radios")) {
                for (JsonElement s : radio.getAsJsonObject().getAsJsonArray("stations")) {
                    JsonElement api = s.getAsJsonObject().get("api_url");
                    if (api != null && !api.isJsonNull() && api.getAsString().equals(code)) return s.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** {"now_playing":{"playlist":..,"song":{"artist":..,"title":..}}}, song picked by the clock. */
    private static JsonObject nowPlaying(JsonObject station) {
        JsonObject np = new JsonObject();
        np.add("playlist", station.get("playlist"));
        JsonArray tracks = station.getAsJsonArray("tracks");
        if (tracks != null && tracks.size() > 0) {
            long index = (System.currentTimeMillis() / 1000 / TRACK_SECONDS) % tracks.size();
            np.add("song", tracks.get((int) index).deepCopy());
        }
        JsonObject body = new JsonObject();
        body.add("now_playing", np);
        return body;
    }

    private static void sendAudio(HttpExchange ex) throws IOException {
        int seconds = DEFAULT_SECONDS;
        String query = ex.getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.startsWith("seconds=")) continue;
                try {
                    seconds = Integer.parseInt(pair.substring("seconds=".length()));
                } catch (NumberFormatException e) {
                    ex.sendResponseHeaders(400, -1);
                    return;
                }
            }
        }
        byte[] wav = wav(Math.max(1, Math.min(MAX_SECONDS, seconds)));
        int start = 0, end = wav.length - 1, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) {
            Matcher r = RANGE.matcher(range.trim());
            if (r.matches() && !(r.group(1).isEmpty() && r.group(2).isEmpty())) {
                if (r.group(1).isEmpty()) { // "bytes=-N": the last N bytes
                    start = (int) Math.max(0, wav.length - Long.parseLong(r.group(2)));
                } else {
                    long s = Long.parseLong(r.group(1));
                    long e = r.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(r.group(2)));
                    if (s > end || s > e) {
                        ex.getResponseHeaders().set("Content-Range", "bytes */" + wav.length);
                        ex.sendResponseHeaders(416, -1);
                        return;
                    }
                    start = (int) s;
                    end = (int) e;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + wav.length);
            }
        }
        ex.sendResponseHeaders(status, end - start + 1);
        try (OutputStream out = ex.getResponseBody()) { out.write(wav, start, end - start + 1); }
    }

    /** A 16-bit mono PCM WAV at SAMPLE_RATE Hz holding a sine tone of the given length. */
    static byte[] wav(int seconds) {
        int samples = SAMPLE_RATE * seconds, dataSize = samples * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize)
         .put("WAVE".getBytes(StandardCharsets.US_ASCII))
         .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
         .putShort((short) 1).putShort((short) 1)           // PCM, mono
         .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)       // sample rate, byte rate
         .putShort((short) 2).putShort((short) 16)          // block align, bits per sample
         .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * TONE_HZ * i / SAMPLE_RATE) * 8000));
        }
        return b.array();
    }
}
