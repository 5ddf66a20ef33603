// Stand-in, on the test path, for the theme catalog server, on 127.0.0.1.
package com.dorverix.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stands in for the theme catalog server (http://cdn.example/theme/, which ThemeConfigService
 * names): serves theme/theme_config.txt, a catalog of two themes, and their preview images
 * (theme/preview/<name>.png, plain 4x4 PNGs) on 127.0.0.1.
 */
public final class CatalogServerStandIn implements HttpHandler {
    private final HttpServer server;

    public CatalogServerStandIn() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/theme/", this);
        this.server.start();
    }

    public String catalogUrl() {
        return base() + "theme_config.txt";
    }

    private String base() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/theme/";
    }

    public void stop() {
        this.server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.endsWith("/theme_config.txt")) {
            body = ("{\"config_version\":3,\"themes\":["
                    + "{\"package_name\":\"com.dorverix.theme.sea\",\"theme_name_en\":\"Sea\",\"theme_preview\":\"" + base() + "preview/sea.png\",\"new_hot_tag\":1},"
                    + "{\"package_name\":\"com.dorverix.theme.sand\",\"theme_name_en\":\"Sand\",\"theme_preview\":\"" + base() + "preview/sand.png\",\"new_hot_tag\":0}"
                    + "]}").getBytes("UTF-8");
        } else if (path.contains("/preview/")) {
            body = png(path.endsWith("sea.png") ? 0xFF0277BD : 0xFFFFE082);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] png(int argb) throws IOException {
        byte[] raw = new byte[4 * 13];
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                int i = y * 13 + 1 + x * 3;
                raw[i] = (byte) (argb >> 16);
                raw[i + 1] = (byte) (argb >> 8);
                raw[i + 2] = (byte) argb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[256];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
