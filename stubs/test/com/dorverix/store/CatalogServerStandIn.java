// Stand-in, on the test path, for the theme catalog server, on 127.0.0.1.
package com.dorverix.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the theme catalog server (http://cdn.example/theme/, which ThemeConfigService
 * names): serves on 127.0.0.1, under theme/, the files that its caller puts in files: the catalog
 * (theme_config.txt) and the preview images that the catalog names.
 */
public final class CatalogServerStandIn implements HttpHandler {
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final HttpServer server;

    public CatalogServerStandIn() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.server.createContext("/theme/", this);
        this.server.start();
    }

    public String catalogUrl() {
        return base() + "theme_config.txt";
    }

    /** The address of a file put under this name. */
    public String base() {
        return "http://127.0.0.1:" + this.server.getAddress().getPort() + "/theme/";
    }

    public void stop() {
        this.server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath().substring("/theme/".length()));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (body != null) {
            out.write(body);
        }
        out.close();
    }
}
