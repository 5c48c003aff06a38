/*
 * Binds an HTTP server to a free loopback port. Unregistered paths get 404, except /track paths,
 * which get an empty 200, and /click, whose JSON body is built per request.
 */
package com.talmetec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad server, on loopback: serves the files it is given, answers /track URLs, and /click with a new
 * click id and the link of /app.apk; records each request.
 */
public class AdServerStub {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    public AdServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, byte[] body) {
        files.put(path, body);
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        byte[] body = files.get(path);
        if (path.equals("/click")) {
            body = ("{\"ret\":0,\"data\":{\"clickid\":\"click" + requests.size() + "\",\"dstlink\":\""
                    + url("/app.apk") + "\"}}").getBytes(StandardCharsets.UTF_8);
        } else if (body == null && path.startsWith("/track")) {
            body = new byte[0];
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }
}
