package localserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Local stand-in, on loopback, for the servers the app talks to: the sync server, media and GPS
 * upload, the business API, the public API, remote ECA connectors, the payment pages, the web
 * router and management panel pages, and the auth server. It answers from the files of a data
 * folder (see DataStore) and from what the app sent, and keeps what the app sent under
 * &lt;data&gt;/state/.
 *
 * <p>Start: {@code java -cp out localserver.LocalServer <port> <data folder>}, or
 * {@link #start(int, File)} / {@link #stop()} from a test.
 */
public final class LocalServer {

    private static final String HOST = "127.0.0.1";
    private static LocalServer running;

    private final HttpServer server;
    private final DataStore store;
    private final SyncEndpoint sync;
    private final AuthEndpoint auth;
    private final PeerEndpoints peers;

    private LocalServer(int port, File dataDir) throws IOException {
        store = new DataStore(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        int boundPort = server.getAddress().getPort();
        sync = new SyncEndpoint(store, HOST, boundPort);
        auth = new AuthEndpoint(store);
        peers = new PeerEndpoints(store, HOST, boundPort);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. Stops a server started before. */
    public static synchronized int start(int port, File dataDir) throws IOException {
        stop();
        running = new LocalServer(port, dataDir);
        return running.getPort();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            ((java.util.concurrent.ExecutorService) running.server.getExecutor()).shutdownNow();
            running = null;
        }
    }

    public static synchronized boolean isRunning() {
        return running != null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The data folder of the running server (state/ under it holds what the app sent). */
    public static synchronized File getDataDir() {
        return running == null ? null : running.store.getRoot();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java localserver.LocalServer <port> <data folder>");
            System.exit(2);
        }
        int port = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Local server on http://" + HOST + ":" + port + "/ with data in " + new File(args[1]).getAbsolutePath());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            byte[] bodyBytes = readAll(exchange.getRequestBody());
            reply = route(exchange, path, rawQuery, bodyBytes);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Connection", "close");
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    private Reply route(HttpExchange exchange, String path, String rawQuery, byte[] bodyBytes) {
        String method = exchange.getRequestMethod();
        // The app sends its bodies as ISO-8859-1 (the auth client writes the low byte of each char).
        String body = new String(bodyBytes, StandardCharsets.ISO_8859_1);
        int exe = path.indexOf("/uMovServer/uMovServer.exe/");
        if (exe >= 0) {
            String type = path.substring(exe + "/uMovServer/uMovServer.exe/".length());
            Map<String, String> q = Wire.query(rawQuery, false);
            return sync.handle(parseInt(type), q, body);
        }
        if (path.startsWith("/auth")) {
            return auth.handle(method, path.substring("/auth".length()), body, exchange.getRequestHeaders().getFirst("umovme-access-token"));
        }
        if (path.endsWith("/SalvarFoto.json")) {
            return peers.saveMediaPart(Wire.query(rawQuery, true), bodyBytes);
        }
        if (path.endsWith("/MontarFoto.json")) {
            return peers.assembleMedia(Wire.query(rawQuery, true));
        }
        int gps = path.indexOf("/sync_gps/age_codigo/");
        if (gps >= 0) {
            String login = path.substring(gps + "/sync_gps/age_codigo/".length()).split("/")[0];
            return peers.gps(Wire.formDecode(login), body);
        }
        if (path.startsWith("/ServerGPS")) {
            return Reply.text(200, "OK");
        }
        if (path.startsWith("/business/")) {
            return peers.business(path.substring("/business".length()), exchange.getRequestHeaders().getFirst("Authorization"), body);
        }
        if (path.startsWith("/api/")) {
            return peers.api(path.substring("/api/".length()), body);
        }
        if (path.startsWith("/eca/")) {
            return peers.eca(Wire.formDecode(path.substring("/eca/".length())), exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(bodyBytes, StandardCharsets.UTF_8));
        }
        if (path.startsWith("/payment/api")) {
            return peers.paymentRequest(exchange.getRequestHeaders().getFirst("Authorization"), new String(bodyBytes, StandardCharsets.UTF_8));
        }
        if (path.startsWith("/payment/web")) {
            return peers.paymentPage(Wire.query(rawQuery, true).get("paymentToken"));
        }
        if (path.startsWith("/webrouter") || path.startsWith("/panel")) {
            return peers.page(path, Wire.query(rawQuery, true));
        }
        if (path.startsWith("/historicals/")) {
            return peers.historical(path.substring("/historicals/".length()).split("/", -1));
        }
        if (path.startsWith("/files/")) {
            return peers.file(Wire.formDecode(path.substring("/files/".length())));
        }
        return Reply.text(404, "Not found: " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** An HTTP answer. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=ISO-8859-1", text.getBytes(StandardCharsets.ISO_8859_1));
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply xml(int status, String xml) {
            return new Reply(status, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }
}
