// Stand-in for the shop's API server (test and local-run use only): a small in-process HTTP server
// on 127.0.0.1, with in-memory state seeded from stubserver/data.json, that answers the endpoints
// the app calls below its "v2/" base URL.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    /** The errors a test can force; each carries the HTTP status and the API code the app checks. */
    public enum Fault {
        SESSION_EXPIRED(401, "1101", "Your session has expired. Please sign in again."),
        TERMS_NOT_ACCEPTED(403, "1326", "Please accept the updated privacy policy and terms."),
        MAINTENANCE(503, "901", "<b>We'll be back soon</b><br>The shop is under maintenance."),
        SERVER_ERROR(500, "500", "Internal server error");

        final int status;
        final String code;
        final String message;

        Fault(int status, String code, String message) {
            this.status = status;
            this.code = code;
            this.message = message;
        }
    }

    private static final String API_ROOT = "/v2/";

    private static final class ForcedFault {
        final String endpoint;
        final Fault fault;
        int times;

        ForcedFault(String endpoint, Fault fault, int times) {
            this.endpoint = endpoint;
            this.fault = fault;
            this.times = times;
        }
    }

    private final HttpServer httpServer;
    private Router router;
    private Shop shop;
    private final List<ForcedFault> forcedFaults = new ArrayList<>();
    private final Map<String, Integer> requestCounts = new HashMap<>();

    private StubServer() throws IOException {
        // Without TCP_NODELAY each small response waits about 40 ms for a delayed ACK.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reset();
        httpServer.createContext("/", this::serve);
    }

    /** Starts a server with fresh seed data on a free port of 127.0.0.1. */
    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            // Started from a daemon thread, so the server's own thread is a daemon too and never
            // keeps a test JVM alive.
            Thread starter = new Thread(server.httpServer::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("The stub server could not start", e);
        }
    }

    /** The API base URL, "http://127.0.0.1:PORT/v2/". */
    public String baseUrl() {
        return shop.root + API_ROOT;
    }

    // ---- Test hooks ----

    /** Restores the seed data and forgets forced faults and request counts. */
    public synchronized void reset() {
        router = new Router();
        shop = new Shop("http://127.0.0.1:" + httpServer.getAddress().getPort());
        AccountEndpoints.register(router, shop);
        CatalogueEndpoints.register(router, shop);
        ShopEndpoints.register(router, shop);
        forcedFaults.clear();
        requestCounts.clear();
    }

    /**
     * Makes the next {@code times} requests that match {@code endpoint} fail with the fault.
     * {@code endpoint} is a path below the base URL ("carts"), optionally preceded by the method
     * ("PUT carts").
     */
    public synchronized void forceFault(String endpoint, Fault fault, int times) {
        forcedFaults.add(new ForcedFault(endpoint, fault, times));
    }

    /** Whether POST orders/payment approves the payments it gets from now on (false at start). */
    public synchronized void approvePayments(boolean approve) {
        shop.paymentsApproved = approve;
    }

    /** Requests served so far for {@code endpoint} ("carts" or "PUT carts"). */
    public synchronized int requestCount(String endpoint) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : requestCounts.entrySet()) {
            if (matches(endpoint, entry.getKey())) {
                count += entry.getValue();
            }
        }
        return count;
    }

    /** The device token last stored for the session of {@code accessToken}, or null. */
    public synchronized String pushToken(String accessToken) {
        JsonObject session = shop.sessions.get(accessToken);
        return session == null ? null : Shop.str(session, "device_token");
    }

    /** The last code issued by POST users/me/validate/phone for the user of {@code email}, or null. */
    public synchronized String phoneCode(String email) {
        JsonObject user = shop.userByEmail(email);
        return user == null ? null : Shop.str(user, "_phone_code");
    }

    // ---- Plumbing ----

    private static boolean matches(String endpoint, String methodAndPath) {
        return endpoint.equals(methodAndPath)
                || endpoint.equals(methodAndPath.substring(methodAndPath.indexOf(' ') + 1));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String uriPath = exchange.getRequestURI().getPath();
            Map<String, String> params = Router.newParams();
            Router.parseForm(exchange.getRequestURI().getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = Router.readBody(exchange.getRequestBody());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                Router.parseForm(body, params);
            }
            if (uriPath.startsWith("/img/")) {
                byte[] upload;
                synchronized (this) {
                    upload = shop.uploads.get(uriPath.substring(5));
                }
                if (upload != null) {
                    send(exchange, 200, "image/jpeg", upload);
                } else {
                    send(exchange, 200, "image/png", solidPng(uriPath.substring(5)));
                }
                return;
            }
            if (!uriPath.startsWith(API_ROOT)) {
                sendError(exchange, new Router.ApiError(404, "404", "Not found"));
                return;
            }
            String path = uriPath.substring(API_ROOT.length());
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Router.Request request = new Router.Request(exchange.getRequestMethod(), path, params);
            Object result;
            synchronized (this) {
                String key = request.method + " " + path;
                requestCounts.merge(key, 1, Integer::sum);
                Fault fault = takeFault(key);
                if (fault != null) {
                    throw new Router.ApiError(fault.status, fault.code, fault.message);
                }
                Router.Handler handler = router.find(request);
                if (handler == null) {
                    throw new Router.ApiError(404, "404", "No endpoint " + key);
                }
                result = handler.handle(request);
            }
            if (result instanceof Router.Raw) {
                Router.Raw raw = (Router.Raw) result;
                send(exchange, 200, raw.contentType, raw.bytes);
            } else {
                JsonObject envelope = new JsonObject();
                envelope.add("data", Shop.publicView((JsonElement) result));
                send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Router.ApiError e) {
            sendError(exchange, e);
        } catch (RuntimeException e) {
            sendError(exchange, new Router.ApiError(500, "500", "Server error: " + e));
        } finally {
            exchange.close();
        }
    }

    private Fault takeFault(String methodAndPath) {
        for (Iterator<ForcedFault> it = forcedFaults.iterator(); it.hasNext(); ) {
            ForcedFault forced = it.next();
            if (matches(forced.endpoint, methodAndPath)) {
                if (--forced.times <= 0) {
                    it.remove();
                }
                return forced.fault;
            }
        }
        return null;
    }

    /** An 8x8 PNG in one colour: "img/3a6ea5.png" is that colour, any other name a colour of its own. */
    private static byte[] solidPng(String name) throws IOException {
        String hex = name.replaceFirst("\\..*$", "");
        int rgb = hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : (name.hashCode() & 0x7f7f7f) + 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        pngChunk(png, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put((byte) 8).put((byte) 2).array());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            raw.writeTo(out);
        }
        pngChunk(png, "IDAT", deflated.toByteArray());
        pngChunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(type.getBytes(StandardCharsets.US_ASCII));
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static void sendError(HttpExchange exchange, Router.ApiError e) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", e.code);
        error.addProperty("message", e.getMessage());
        JsonObject envelope = new JsonObject();
        envelope.add("error", error);
        send(exchange, e.status, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
