package com;

import com.garrorex.app.AppUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import backend.Backend;

/**
 * Starts the stand-in backend (stubs/server) once, on the port the app's URL_API names.
 */
public final class TestBackend {

    private static Backend backend;

    public static synchronized void start() throws Exception {
        if (backend != null) return;
        try {
            backend = Backend.start(8765, Paths.get("target/backend-data"));
        } catch (BindException alreadyRunning) {
            // another test sandbox of this run started it
        }
    }

    /**
     * The club's side of the stand-in (POST /admin/name): what its staff do and what it recorded.
     * Returns the reply's Value as JSON.
     */
    public static JsonElement admin(String name, String json) throws Exception {
        start();
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:8765/admin/" + name).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            String value = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().get("Value").getAsString();
            return value.isEmpty() ? null : JsonParser.parseString(value);
        }
    }

    /** The club sends this device a message (to whoever is signed in on it); returns its MessageId. */
    public static long message(String title, String summary, String detail, String url) throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("DeviceID", new AppUtil().GetDeviceId(RuntimeEnvironment.getApplication()));
        message.addProperty("Title", title);
        message.addProperty("Summary", summary);
        message.addProperty("Detail", detail);
        message.addProperty("URL", url);
        return admin("Message", message.toString()).getAsLong();
    }
}
