package pellevan.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the program's server (api.backend.example and its other hosts), on 127.0.0.1. It
 * serves the config file a run gives it (POST /config/{app}), takes analytics batches (POST
 * /events, gzip) and decodes their events, serves the debug config versions file (GET
 * /debug/configs/{app}), links login profiles (POST /login/link) and serves the web shop's
 * payment (/shop) and offerwall (/) pages. Point the program at it with the system property saykit.server = url().
 * Run alone: java pellevan.standin.ProgramServer config.json [versions.json] [port].
 */
public final class ProgramServer {
    private static final String[] FIELDS = {"type", "time", "value", "value2", "value3", "param1", "param2", "param3",
            "subtype", "details", "message", "requestId", "system"};
    private final HttpServer server;
    private final Path configFile;
    private final Path versionsFile;
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();

    public ProgramServer(Path configFile, Path versionsFile, int port) throws IOException {
        this.configFile = configFile;
        this.versionsFile = versionsFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The events received so far, each field by name (FIELDS). */
    public List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    /** Each request so far: "METHOD /path" and, for a config request, its (gunzipped) body. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = unzip(exchange.getRequestBody().readAllBytes());
        requests.add(exchange.getRequestMethod() + " " + path + (path.startsWith("/config/") ? " " + new String(body, StandardCharsets.UTF_8) : ""));
        byte[] reply;
        if (path.startsWith("/config/")) {
            reply = Files.readAllBytes(configFile);
        } else if (path.startsWith("/debug/configs/") && versionsFile != null) {
            reply = Files.readAllBytes(versionsFile);
        } else if (path.equals("/events")) {
            readBatch(body);
            reply = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/login/link")) {
            reply = link(new String(body, StandardCharsets.UTF_8));
        } else if (path.equals("/") || path.equals("/shop")) {
            page(exchange, path.equals("/") ? OFFERWALL_PAGE : SHOP_PAGE);
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Web shop login: links the auth id's profile (made on its first link) with the external ids. */
    private synchronized byte[] link(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String authId = request.get("auth_id").getAsString();
        JsonObject profile = profiles.computeIfAbsent(authId, id -> {
            JsonObject created = new JsonObject();
            created.addProperty("profile_id", UUID.randomUUID().toString());
            created.add("external_ids", new JsonObject());
            return created;
        });
        if (request.get("external_ids") instanceof JsonObject) {
            request.getAsJsonObject("external_ids").entrySet().forEach(e -> profile.getAsJsonObject("external_ids").add(e.getKey(), e.getValue()));
        }
        return profile.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void page(HttpExchange exchange, String html) throws IOException {
        byte[] reply = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The web payment page: answers through window.Android.postMessage({status, message, url}). */
    private static final String SHOP_PAGE = "<html><body onload='Android.ready()'>"
            + "<button onclick='Android.postMessage(JSON.stringify({status:\"success\"}))'>Pay</button>"
            + "<button onclick='Android.postMessage(JSON.stringify({status:\"cancel\"}))'>Cancel</button></body></html>";

    /** The offerwall page: window.Android.openStore(package) and Android.close(requestId). */
    private static final String OFFERWALL_PAGE = "<html><body>"
            + "<button onclick='Android.openStore(\"com.example.game\")'>Play</button>"
            + "<button onclick='Android.close(null)'>Close</button></body></html>";

    private static byte[] unzip(byte[] data) throws IOException {
        if (data.length < 2 || (data[0] & 0xff) != 0x1f || (data[1] & 0xff) != 0x8b) return data;
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    /** Batch: byte 2, varint count, then each event as a varint length and its fields. */
    private void readBatch(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readByte() != 2) throw new IOException("unknown batch version");
        for (long count = readVarInt(in); count > 0; count--) {
            readVarInt(in);
            Map<String, Object> event = new LinkedHashMap<>();
            event.put(FIELDS[0], readString(in));
            for (int i = 1; i <= 4; i++) event.put(FIELDS[i], in.readLong());
            for (int i = 5; i <= 11; i++) event.put(FIELDS[i], readString(in));
            event.put(FIELDS[12], in.readBoolean());
            events.add(event);
        }
    }

    private static long readVarInt(DataInputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.readUnsignedByte();
            value |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    /** A string: varint length + 1 and its UTF-8 bytes; 0 for null. */
    private static String readString(DataInputStream in) throws IOException {
        int length = (int) readVarInt(in);
        if (length == 0) return null;
        byte[] bytes = new byte[length - 1];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        ProgramServer server = new ProgramServer(Path.of(args[0]), args.length > 1 ? Path.of(args[1]) : null,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("saykit.server=" + server.url());
    }
}
