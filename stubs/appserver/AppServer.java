// Stand-in for the app's server (the maker's server, which can't be had): a small HTTP server on
// this machine. POST /login takes {"email":...,"password":...}: an unknown email is stored with its
// password; a known one must come with its stored password. GET /privacy-policy.html serves the
// policy page. Accounts live in memory for the life of the process.
// It also stands for the maker's media storage: an HTTPS server on the next port, where
// GET /storage/img1.jpg ... img19.jpg answers the placeholder images in storage/ beside this file.
// Its key and self-signed certificate (for localhost and 127.0.0.1) are in localhost.p12; tls()
// gives a context that holds them and trusts only that certificate.
package appserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AppServer {
    public static final int DEFAULT_PORT = 8765;

    private static final String POLICY = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>Privacy Policy</title></head><body>\n"
            + "<h1>Privacy Policy</h1>\n"
            + "<p>The Voting Machine app keeps the admin account, the candidates and the votes on"
            + " this device only.</p>\n"
            + "<p>The admin email and password are sent to our server once, so that the account"
            + " can be restored.</p>\n"
            + "<p>If you link two phones, a remote control key and the ballot switch are kept in"
            + " a realtime database; no votes or names are sent there.</p>\n"
            + "<p>The app shows ads from an ad network, which may collect device data under its"
            + " own policy.</p>\n"
            + "</body></html>\n";

    private final HttpServer server;
    private final HttpsServer media;
    private final Map<String, String> accounts = new HashMap<>();

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        media = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port + 1), 0);
        media.setHttpsConfigurator(new HttpsConfigurator(tls()));
        media.createContext("/", AppServer::media);
    }

    /** Starts the app server on port and the media storage on port + 1. */
    public static AppServer start(int port) throws IOException {
        AppServer s = new AppServer(port);
        s.server.start();
        s.media.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        media.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("App server on http://localhost:" + port + "/");
        System.out.println("Media storage on https://localhost:" + (port + 1) + "/storage/");
    }

    /** TLS with the stand-in's key, trusting only its certificate. */
    public static SSLContext tls() throws IOException {
        char[] pass = "appserver".toCharArray();
        try (InputStream in = AppServer.class.getResourceAsStream("localhost.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/login")) {
                if (!method.equals("POST")) {
                    send(ex, 405, "text/plain", "Method not allowed");
                } else {
                    login(ex);
                }
            } else if (path.equals("/privacy-policy.html")) {
                if (!method.equals("GET")) {
                    send(ex, 405, "text/plain", "Method not allowed");
                } else {
                    send(ex, 200, "text/html", POLICY);
                }
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } finally {
            ex.close();
        }
    }

    private static void media(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.matches("/storage/img([1-9]|1[0-9])\\.jpg")) {
                send(ex, 404, "text/plain", "Not found");
            } else if (!ex.getRequestMethod().equals("GET")) {
                send(ex, 405, "text/plain", "Method not allowed");
            } else {
                try (InputStream in = AppServer.class.getResourceAsStream(path.substring(1))) {
                    send(ex, 200, "image/jpeg", in.readAllBytes());
                }
            }
        } finally {
            ex.close();
        }
    }

    private void login(HttpExchange ex) throws IOException {
        String email = null;
        String password = null;
        try {
            JsonElement body = JsonParser.parseString(read(ex.getRequestBody()));
            if (body.isJsonObject()) {
                JsonObject o = body.getAsJsonObject();
                email = text(o.get("email"));
                password = text(o.get("password"));
            }
        } catch (RuntimeException e) {
            // not JSON: answered below as malformed
        }
        if (email == null || email.isEmpty() || password == null) {
            send(ex, 400, "application/json", "{\"success\":false}");
            return;
        }
        boolean ok;
        synchronized (accounts) {
            String stored = accounts.putIfAbsent(email, password);
            ok = stored == null || stored.equals(password);
        }
        send(ex, 200, "application/json", "{\"success\":" + ok + "}");
    }

    private static String text(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                ? e.getAsString() : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body)
            throws IOException {
        send(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
