// Stand-in for the app's backend: a minimal HTTP/1.1 server on a loopback socket (one request per connection).
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Response header names go out exactly as given: the app looks for the lower-case names "reason" and
 * "message" in a case-sensitive map, which com.sun.net.httpserver cannot produce (it capitalises names).
 */
final class Http {
    static final class Request {
        String method = "", path = "";
        /**
         * A header name sent more than once keeps only its first value here (readHead uses
         * putIfAbsent), whereas HTTP/1.1 allows repeated fields to be combined into one
         * comma-separated value.
         */
        final Map<String, String> headers = new HashMap<>(); // lower-case names, first value
        byte[] body = new byte[0];
        String header(String name) { return headers.getOrDefault(name.toLowerCase(Locale.ROOT), ""); }
    }

    static final class Response {
        final int status; final String type; final byte[] body;
        final List<String[]> headers = new ArrayList<>();
        Response(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Response header(String name, String value) { headers.add(new String[]{name, value}); return this; }
    }

    interface Handler { Response handle(Request r) throws Exception; }

    private static final int MAX_HEAD = 64 * 1024;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend-http"); t.setDaemon(true); return t; });
    private final Handler handler;

    Http(int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        Thread acceptor = new Thread(this::acceptLoop, "backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() { return socket.getLocalPort(); }

    void stop() {
        try { socket.close(); } catch (IOException ignored) { }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (SocketException closed) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Request req = readHead(in);
            if (req == null) return;
            if (req.header("Expect").equalsIgnoreCase("100-continue")) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            req.body = readBody(in, req);
            Response res;
            try {
                res = handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                res = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            write(out, res, req.method.equals("HEAD"));
        } catch (Exception e) {
            // client went away or sent garbage: nothing to answer
        }
    }

    /** Request line and headers; lines end with CRLF (a bare LF inside a value, as in the app's Basic header, is trimmed). */
    private static Request readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int state = 0, c;
        while (state < 4 && (c = in.read()) != -1) {
            buf.write(c);
            if (buf.size() > MAX_HEAD) throw new IOException("header too large");
            state = (c == '\r' && (state == 0 || state == 2)) ? state + 1 : (c == '\n' && (state == 1 || state == 3)) ? state + 1 : (c == '\r' ? 1 : 0);
        }
        if (buf.size() == 0) return null;
        String[] lines = buf.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String[] first = lines[0].trim().split(" ");
        if (first.length < 2) throw new IOException("bad request line");
        Request r = new Request();
        r.method = first[0].toUpperCase(Locale.ROOT);
        String target = first[1];
        int q = target.indexOf('?');
        // The query string is cut off and never parsed, so a handler sees only the path and cannot
        // read query parameters.
        r.path = q < 0 ? target : target.substring(0, q);
        for (int k = 1; k < lines.length; k++) {
            int colon = lines[k].indexOf(':');
            if (colon <= 0) continue;
            r.headers.putIfAbsent(lines[k].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[k].substring(colon + 1).trim());
        }
        return r;
    }

    private static byte[] readBody(InputStream in, Request r) throws IOException {
        if (r.header("Transfer-Encoding").equalsIgnoreCase("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in).trim();
                int semi = size.indexOf(';');
                int n = Integer.parseInt(semi < 0 ? size : size.substring(0, semi), 16);
                // Trailer fields after the zero-size chunk are read and thrown away, not added to
                // the request headers as HTTP/1.1 allows.
                if (n == 0) { while (!readLine(in).isEmpty()) { } return body.toByteArray(); }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String len = r.header("Content-Length");
        if (len.isEmpty()) return new byte[0];
        return in.readNBytes(Integer.parseInt(len));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private static void write(OutputStream out, Response res, boolean head) throws IOException {
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(res.status).append(' ').append(reason(res.status)).append("\r\n");
        sb.append("Date: ").append(http.format(new Date())).append("\r\n");
        sb.append("Content-Type: ").append(res.type).append("\r\n");
        sb.append("Content-Length: ").append(res.body.length).append("\r\n");
        for (String[] h : res.headers) sb.append(h[0]).append(": ").append(h[1].replaceAll("[\r\n]", " ")).append("\r\n");
        // Every response is sent with Connection: close and the socket is closed after one
        // exchange, so the persistent connections that HTTP/1.1 uses by default are never kept
        // open.
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!head) out.write(res.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            // Status codes other than those listed get the generic phrase "Status" or "Server
            // Error" rather than their standard reason phrases.
            default: return status >= 500 ? "Server Error" : "Status";
        }
    }
}
