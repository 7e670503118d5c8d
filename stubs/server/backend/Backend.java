// Stand-in for the app's backend: entry point, request/response envelope, auth checks and static /Data/ files.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers POST .../Public.svc/X and .../Private.svc/X (any case) with the envelope
 * {"Success","Message","Value" (always a string),"UTCServerTime"}, and GET/HEAD /Data/... from a folder.
 * All state lives in {@link Data} for the life of the process.
 */
public final class Backend {
    public static final int DEFAULT_PORT = 8765;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern API_PATH = Pattern.compile("(?i).*/(public|private)\\.svc/([A-Za-z0-9_]+)/?$");

    /** One endpoint: gets the parsed call, returns the reply. */
    interface Handler { Reply handle(Call c) throws Exception; }

    /** What an endpoint answers; value is sent as text (objects and arrays as JSON text). */
    static final class Reply {
        final boolean success; final String message; final Object value;
        Reply(boolean success, String message, Object value) { this.success = success; this.message = message; this.value = value; }
    }
    static Reply ok(Object value) { return new Reply(true, "", value); }
    static Reply ok(Object value, String message) { return new Reply(true, message, value); }
    static Reply fail(String message) { return new Reply(false, message, ""); }
    static Reply fail(String message, Object value) { return new Reply(false, message, value); }

    /** The parsed request: Value, Client, device and (for private calls) the signed-in member. */
    static final class Call {
        final JsonElement value; final JsonObject client; final String deviceId; final Data.Member member; final String host;
        Call(JsonElement value, JsonObject client, String deviceId, Data.Member member, String host) {
            this.value = value == null ? JsonNull.INSTANCE : value; this.client = client; this.deviceId = deviceId; this.member = member; this.host = host;
        }
        JsonObject obj() {
            JsonElement v = value;
            if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) { // some callers double-encode
                try { v = JsonParser.parseString(v.getAsString()); } catch (Exception e) { return new JsonObject(); }
            }
            return v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
        }
        String str() { return value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString(); }
        int integer() {
            String s = str().trim();
            if (s.startsWith("\"")) s = s.replace("\"", "");
            try { return Integer.parseInt(s); } catch (Exception e) { return 0; }
        }
        String baseUrl() { return "http://" + host + "/"; }
    }

    private final Http http;
    final Path dataDir;
    final Data data = new Data();
    private final Map<String, Handler> endpoints = new HashMap<>();

    private Backend(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        Accounts.register(this);
        Bookings.register(this);
        Extras.register(this);
        http = new Http(port, this::serve);
    }

    /** Starts on localhost:port (0 = any free port), serving /Data/ from target/backend-data. */
    public static Backend start(int port) throws IOException { return start(port, Paths.get("target", "backend-data")); }

    public static Backend start(int port, Path dataDir) throws IOException { return new Backend(port, dataDir); }

    public int port() { return http.port(); }

    public void stop() { http.stop(); }

    /** Runs until the process is stopped: port from args[0] (default 8765), data folder from args[1]. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = args.length > 1 ? Paths.get(args[1]) : Paths.get("target", "backend-data");
        Backend b = start(port, dir);
        System.out.println("backend listening on http://localhost:" + b.port() + "/ (data folder " + b.dataDir + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        Thread.currentThread().join();
    }

    /** svc is "public" or "private"; name is matched without case. */
    void on(String svc, String name, Handler h) { endpoints.put((svc + ".svc/" + name).toLowerCase(Locale.ROOT), h); }

    // ------------------------------------------------------------------ HTTP

    private Http.Response serve(Http.Request req) throws Exception {
        String path = URLDecoder.decode(req.path, StandardCharsets.UTF_8);
        if (path.toLowerCase(Locale.ROOT).startsWith("/data/") && (req.method.equals("GET") || req.method.equals("HEAD")))
            return serveFile(path.substring("/data/".length()));
        Matcher m = API_PATH.matcher(path);
        if (!m.matches()) return text(404, "not found");
        if (!req.method.equals("POST")) return text(405, "POST only");
        String svc = m.group(1).toLowerCase(Locale.ROOT);
        Handler h = endpoints.get(svc + ".svc/" + m.group(2).toLowerCase(Locale.ROOT));
        if (h == null) return text(404, "no endpoint " + m.group(2));
        return api(req, svc, m.group(2), h);
    }

    private Http.Response api(Http.Request req, String svc, String name, Handler h) throws Exception {
        String body = new String(req.body, StandardCharsets.UTF_8);
        JsonObject request = new JsonObject();
        if (!body.isBlank()) {
            JsonElement root = JsonParser.parseString(body);
            if (root.isJsonObject() && root.getAsJsonObject().has("request") && root.getAsJsonObject().get("request").isJsonObject())
                request = root.getAsJsonObject().getAsJsonObject("request");
        }
        JsonObject client = request.has("Client") && request.get("Client").isJsonObject() ? request.getAsJsonObject("Client") : new JsonObject();
        String deviceId = req.header("DeviceID");
        if (deviceId.isEmpty() && client.has("DeviceID") && client.get("DeviceID").isJsonPrimitive()) deviceId = client.get("DeviceID").getAsString();
        String host = req.header("Host");
        if (host.isEmpty()) host = "localhost:" + port();

        synchronized (data) {
            Data.Member member = null;
            boolean isPrivate = svc.equals("private");
            if ((isPrivate || name.equalsIgnoreCase("AuthenticateAccount")) && !data.devices.containsKey(deviceId))
                return unauthorized("device", "This device is not registered. Please try again.");
            if (isPrivate) {
                Data.Session s = data.sessions.get(req.header("AuthToken"));
                if (s == null || s.expiresUtc.plusSeconds(Data.TOKEN_GRACE_SECONDS).isBefore(Data.utcNowLdt()))
                    return unauthorized("login", "Your session has ended. Please log in again.");
                member = data.member(s.customerId);
                String[] basic = basic(req.header("Authorization"));
                if (member == null || (basic != null && !(basic[0].equalsIgnoreCase(member.username) && basic[1].equals(member.password))))
                    return unauthorized("login", "Your login is no longer valid. Please log in again.");
            }
            Reply reply = h.handle(new Call(request.get("Value"), client, deviceId, member, host));
            return json(200, envelope(reply));
        }
    }

    static String envelope(Reply r) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("Success", r.success);
        env.put("Message", r.message == null ? "" : r.message);
        env.put("Value", r.value == null ? "" : r.value instanceof String ? r.value : GSON.toJson(r.value));
        env.put("UTCServerTime", Data.utcNow());
        return GSON.toJson(env);
    }

    /** 401 with the lower-case "reason" and "message" headers the app reads. */
    private static Http.Response unauthorized(String reason, String message) {
        return json(401, envelope(fail(message))).header("reason", reason).header("message", message);
    }

    /** Decodes "Basic base64(user:pass)"; the app's encoder adds a trailing newline. */
    static String[] basic(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String plain = new String(Base64.getMimeDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            int i = plain.indexOf(':');
            return i < 0 ? null : new String[]{plain.substring(0, i), plain.substring(i + 1)};
        } catch (Exception e) { return null; }
    }

    private static Http.Response json(int code, String json) {
        return new Http.Response(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static Http.Response text(int code, String text) {
        return new Http.Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ static files

    /** Files under the data folder; banner images, club pictures, gallery photos, partner pages and the videos and their pictures are made in code. */
    private Http.Response serveFile(String rel) throws IOException {
        Path file = dataDir.resolve(rel).normalize();
        if (file.startsWith(dataDir) && Files.isRegularFile(file))
            return file(Files.readAllBytes(file), contentType(file.getFileName().toString()), Files.getLastModifiedTime(file).toMillis());
        Matcher banner = Pattern.compile("(?i)Banners/(\\d+)\\.png").matcher(rel);
        Matcher club = Pattern.compile("(?i)ClubPictures/(\\d+)\\.jpg").matcher(rel);
        Matcher page = Pattern.compile("(?i)Pages/([a-z0-9-]+)\\.html").matcher(rel);
        Matcher picture = Pattern.compile("(?i)Videos/(category|video)-(\\d+)(-icon)?\\.png").matcher(rel);
        Matcher video = Pattern.compile("(?i)Videos/(\\d+)-(sd|hd)\\.mp4").matcher(rel);
        Matcher photo = Pattern.compile("(?i)Gallery/([a-z0-9.-]+)").matcher(rel);
        synchronized (data) {
            if (page.matches()) {
                Data.Program p = data.program(page.group(1));
                if (p != null) return file(("<html><head><title>" + p.title + "</title></head><body><h1>" + p.title + "</h1><p>" + p.text
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8", Data.START_MILLIS);
            } else if (picture.matches()) {
                boolean isCategory = picture.group(1).equalsIgnoreCase("category"), isIcon = picture.group(3) != null;
                Data.Video v = isCategory ? null : data.video(Integer.parseInt(picture.group(2)));
                Data.VideoCategory vc = data.videoCategory(isCategory ? Integer.parseInt(picture.group(2)) : v == null ? 0 : v.categoryId);
                if (vc != null && (isCategory || !isIcon))
                    return file(isIcon ? Images.png(48, 48, vc.color) : Images.png(320, 180, isCategory ? vc.color : vc.color.brighter()), "image/png", Data.START_MILLIS);
            } else if (video.matches()) {
                Data.Video v = data.video(Integer.parseInt(video.group(1)));
                if (v != null) return file(mp4(v.minutes * (video.group(2).equalsIgnoreCase("hd") ? 3000 : 1000)), "video/mp4", Data.START_MILLIS);
            } else if (photo.matches()) {
                Data.Picture p = data.picture(photo.group(1));
                if (p != null) return file(Images.jpg(640, 400, p.color), "image/jpeg", Data.START_MILLIS);
            }
            if (banner.matches()) {
                Data.Banner b = data.bannerByImage(Integer.parseInt(banner.group(1)));
                // as Base64 text: the app stores the download and decodes it with Base64 when it shows the banner
                if (b != null) return file(Base64.getEncoder().encode(Images.png(320, 120, b.color)), "image/png", Data.START_MILLIS);
            } else if (club.matches()) {
                Data.Club c = data.club(Integer.parseInt(club.group(1)));
                if (c != null) return file(Images.jpg(400, 240, c.color), "image/jpeg", Data.START_MILLIS);
            }
        }
        return text(404, "not found");
    }

    /** A placeholder video: an MP4 file-type box followed by empty media data of the given size. */
    private static byte[] mp4(int mediaBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + mediaBytes);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200).put("isommp41".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + mediaBytes).put("mdat".getBytes(StandardCharsets.US_ASCII));
        return b.array();
    }

    private static Http.Response file(byte[] bytes, String type, long modified) {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        return new Http.Response(200, type, bytes).header("Last-Modified", http.format(new java.util.Date(modified)));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ small JSON helpers used by the endpoint classes

    /** Ordered map from key/value pairs, serialized by Gson as a JSON object. */
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int i(JsonObject o, String k) {
        JsonElement e = o.get(k);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsInt(); } catch (Exception x) { return 0; }
    }

    static boolean b(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsInt() != 0 : p.getAsString().equalsIgnoreCase("true");
    }
}
