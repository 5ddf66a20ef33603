// Stands in for the snap message web server that SnapMessageService names (203.0.113.1:8000, a
// placeholder address): POST /upload.php takes a multipart form whose file part is stored under
// the file name the app gives; GET /snap_message/<name> serves it back. Files are kept in memory.
// Standalone: java -cp target/test-classes com.dorverix.snapmessage.SnapMessageServer [port]
// on this machine, then set the app's "pref_snap_message_server" to http://127.0.0.1:<port>.
package com.dorverix.snapmessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SnapMessageServer implements HttpHandler {
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public SnapMessageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** The value for "pref_snap_message_server". */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply = null;
        if ("POST".equals(exchange.getRequestMethod()) && "/upload.php".equals(path)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            // ISO-8859-1 keeps each byte as one char, so the file's bytes survive the split.
            String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote(boundary))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher name = FILENAME.matcher(end < 0 ? "" : part.substring(0, end));
                if (name.find()) {
                    String data = part.substring(end + 4, part.length() - 2);
                    files.put(name.group(1), data.getBytes(StandardCharsets.ISO_8859_1));
                    reply = "ok".getBytes(StandardCharsets.UTF_8);
                }
            }
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/snap_message/")) {
            reply = files.get(path.substring("/snap_message/".length()));
        }
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        if (reply != null) {
            out.write(reply);
        }
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        SnapMessageServer server = new SnapMessageServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("snap message server at " + server.address());
    }
}
