/*
 * Stands in for the app's own server, which the code calls at placeholder hosts (service.example,
 * backend.example, streaming.example, api.streaming.example, stream.example, streamhub.example,
 * media-service.example, broadcast.example, app.example, streamhost.example; stubs/hosts points
 * them all at 127.0.0.1), and for the RTMP ingest that the app publishes to; it also serves the
 * Telegram sign-in service stand-in (TelegramSignIn, host oauth.telegram.example).
 *
 * One JDK-only HTTPS server on 127.0.0.1:443 serves every host; requests are routed by method
 * and path (the Host header is kept on the request for endpoints that need it). The certificate
 * is self-signed and made at start with keytool into a PKCS12 keystore (password changeit) whose
 * SAN entries name every placeholder host, localhost and 127.0.0.1; the same file is the clients'
 * trust store (-Djavax.net.ssl.trustStore). An existing keystore is reused when it still covers
 * every host. A plain TCP listener on 127.0.0.1:1935 accepts the publisher's RTMP connection and
 * reads what it sends. The endpoints and their in-memory state live in Api and TelegramSignIn;
 * adding an endpoint is one method there and one route line in routes().
 *
 * Start on its own: StubServer.main (optional argument: keystore path). Tests in the same JVM:
 * StubServer.ensureStarted(), then Api.lastEmailCode(email); setRtmpOpen takes the RTMP ingest away
 * and brings it back.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Every host name the code calls; kept in step with stubs/hosts. */
    public static final List<String> HOSTS = List.of(
            "localhost",
            "service.example", "backend.example", "streaming.example", "api.streaming.example",
            "stream.example", "streamhub.example", "media-service.example",
            "broadcast.example", "www.broadcast.example",
            "app.example", "streamhost.example", "www.streamhost.example",
            "oauth.telegram.example");
    public static final int HTTPS_PORT = 443;
    public static final int RTMP_PORT = 1935;
    public static final String DEFAULT_KEYSTORE = "target/stub-server/keystore.p12";
    public static final String PASSWORD = "changeit";
    private static final String ALIAS = "stubserver";

    /** One endpoint: reads the request, returns the reply. */
    public interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    private static StubServer running;
    /** The copy of this class that runs the server (see home()). */
    private static Class<?> home;

    private final Map<String, Endpoint> routes = new HashMap<>();
    private final Path keystore;
    private HttpsServer https;
    private ServerSocket rtmp;
    /** The publishers' open RTMP connections. */
    private final Set<Socket> publishers = ConcurrentHashMap.newKeySet();

    private StubServer(Path keystore) {
        this.keystore = keystore;
    }

    /**
     * Starts the server once per JVM; later calls do nothing. The keystore goes where
     * javax.net.ssl.trustStore points when that is set (so the JVM trusts it), else to
     * DEFAULT_KEYSTORE.
     */
    public static void ensureStarted() {
        if (delegated()) {
            onHome(StubServer.class, "ensureStarted");
            return;
        }
        start(Path.of(System.getProperty("javax.net.ssl.trustStore", DEFAULT_KEYSTORE)));
    }

    private static synchronized StubServer start(Path keystore) {
        if (running == null) {
            StubServer server = new StubServer(keystore.toAbsolutePath());
            try {
                server.start();
            } catch (Exception e) {
                server.stop();
                throw new IllegalStateException("stub server failed to start: " + e, e);
            }
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(Path.of(args.length > 0 ? args[0] : DEFAULT_KEYSTORE));
        System.out.println("[stub-server] HTTPS on 127.0.0.1:" + HTTPS_PORT + " for " + HOSTS
                + ", RTMP on 127.0.0.1:" + RTMP_PORT + "; trust store " + server.keystore);
        new CountDownLatch(1).await();
    }

    /**
     * Robolectric loads test code, this class included, again in each of its sandbox class
     * loaders, and each copy has its own statics. So one copy is home, the system class loader's
     * when it holds this class (surefire puts test classes there), and the public static methods
     * of the others (ensureStarted, Api's test methods) run home's through reflection.
     */
    static synchronized boolean delegated() {
        if (home == null) {
            try {
                home = Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            } catch (ClassNotFoundException e) {
                home = StubServer.class;
            }
        }
        return home != StubServer.class;
    }

    /** Runs the public static method of home's copy of the class, chosen by name and argument count. */
    static Object onHome(Class<?> local, String method, Object... args) {
        try {
            Class<?> target = Class.forName(local.getName(), true, home.getClassLoader());
            for (java.lang.reflect.Method m : target.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(local.getName() + "." + method);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Test-only: takes the RTMP ingest away (false: the listener and every publisher's connection
     * close) or brings it back (true: the listener opens again).
     */
    public static void setRtmpOpen(boolean open) throws IOException {
        if (delegated()) {
            onHome(StubServer.class, "setRtmpOpen", open);
            return;
        }
        StubServer server = running;
        if (!open) {
            server.rtmp.close();
            for (Socket publisher : server.publishers) {
                publisher.close();
            }
        } else if (server.rtmp.isClosed()) {
            server.rtmp = new ServerSocket(RTMP_PORT, 16, server.rtmp.getInetAddress());
            server.startAcceptor();
        }
    }

    /** The route table: one line per endpoint. */
    private void routes() {
        // accounts
        route("POST", "/api/auth/email-otp/request", Api::emailOtpRequest);
        route("POST", "/api/auth/email-otp/verify", Api::emailOtpVerify);
        route("GET", "/api/auth/me", Api::authMe);
        route("POST", "/api/auth/delete-account", Api::deleteAccount);
        route("GET", "/api/auth/telegram/client-config", Api::telegramClientConfig);
        route("POST", "/api/auth/telegram/verify", Api::telegramVerify);
        route("GET", "/api/auth/telegram/app-callback", Api::telegramAppCallback);
        // streams
        route("GET", "/api/map/devices", Api::mapDevices);
        route("GET", "/api/devices", Api::devices);
        route("GET", "/api/streams/top", Api::topStream);
        route("GET", "/api/channel/mine", Api::channelMine);
        route("POST", "/api/share/create", Api::shareCreate);
        route("GET", "/api/share/for-device", Api::shareForDevice);
        route("GET", "/api/share/resolve", Api::shareResolve);
        route("POST", "/api/stream-name/check", Api::streamNameCheck);
        route("POST", "/api/cleanup", Api::cleanup);
        route("GET", "/api/app/version", Api::appVersion);
        route("GET", Api.APK_PATH, Api::apk);
        // publishing
        route("POST", "/stream-api/api/stream/session", Api::sessionCreate);
        route("POST", "/stream-api/api/stream/session/heartbeat", Api::sessionHeartbeat);
        route("POST", "/stream-api/api/stream/session/end", Api::sessionEnd);
        route("POST", "/stream-api/api/stream/frame", Api::streamFrame);
        route("GET", "/hls/playlist.m3u8", Api::hlsPlaylist);
        // favourites and push
        route("GET", "/api/favorites", Api::favorites);
        route("POST", "/api/favorites", Api::favorites);
        route("GET", "/api/favorites/stats", Api::favoriteStats);
        route("POST", "/api/push/register", Api::pushRegister);
        // web pages of the app host
        route("GET", "/watch", Api::watchPage);
        route("GET", "/terms", Api::legalPage);
        route("GET", "/terms.html", Api::legalPage);
        route("GET", "/privacy", Api::legalPage);
        route("GET", "/privacy.html", Api::legalPage);
        // the Telegram sign-in service stand-in
        route("GET", "/auth", TelegramSignIn::authorize);
        route("POST", "/token", TelegramSignIn::token);
        // the network layer's own calls (sign-in by phone code and Google, location, viewer PIN, ...)
        NetworkApi.routes(this);
    }

    public void route(String method, String path, Endpoint endpoint) {
        routes.put(method + " " + path, endpoint);
    }

    private void start() throws Exception {
        routes();
        KeyStore store = ensureKeystore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, PASSWORD.toCharArray());
        // Robolectric installs Conscrypt as the first security provider; JSSE's TLS engine then fails
        // to initialise (its EC groups are looked up through Conscrypt), so TLS comes from Conscrypt
        // there. Elsewhere JSSE is used, and an engine made now settles JSSE's state before any
        // later provider change.
        Provider first = Security.getProviders()[0];
        SSLContext tls = first.getName().equals("Conscrypt")
                ? SSLContext.getInstance("TLS", first) : SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine();
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        try {
            https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 64);
            rtmp = new ServerSocket(RTMP_PORT, 16, loopback);
        } catch (BindException e) {
            throw new BindException("port " + HTTPS_PORT + " or " + RTMP_PORT + " is in use (another stub server?)");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService workers = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stub-server");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(workers);
        https.createContext("/", this::dispatch);
        // Started from a daemon thread, whose daemon flag the server's dispatcher thread takes on,
        // so a JVM whose work is done can end while the server still runs.
        Thread starter = new Thread(https::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        startAcceptor();
    }

    private void startAcceptor() {
        Thread acceptor = new Thread(this::acceptRtmp, "stub-rtmp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void stop() {
        if (https != null) {
            https.stop(0);
        }
        try {
            if (rtmp != null) {
                rtmp.close();
            }
        } catch (IOException ignored) {
            // closing after a failed start
        }
    }

    /** RTMP ingest stand-in: accepts each publisher and reads (and drops) what it sends until it closes. */
    private void acceptRtmp() {
        while (!rtmp.isClosed()) {
            try {
                Socket publisher = rtmp.accept();
                publishers.add(publisher);
                Thread reader = new Thread(() -> {
                    try (Socket s = publisher; InputStream in = s.getInputStream()) {
                        byte[] buffer = new byte[8192];
                        while (in.read(buffer) >= 0) {
                            // the stream's bytes are not kept
                        }
                    } catch (IOException ignored) {
                        // the publisher went away
                    }
                    publishers.remove(publisher);
                }, "stub-rtmp-publisher");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = routes.get(request.method + " " + request.path);
            if (endpoint == null) {
                boolean pathKnown = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + request.path));
                reply = pathKnown ? Reply.error(405, "Method not allowed") : Reply.error(404, "Not found: " + request.path);
            } else {
                reply = endpoint.handle(request);
            }
        } catch (IllegalArgumentException e) {
            reply = Reply.error(400, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Loads the keystore, making it first with keytool when it is missing, expired or lacks a host. */
    private KeyStore ensureKeystore() throws Exception {
        KeyStore store = Files.exists(keystore) ? load(keystore) : null;
        if (store == null || !covers(store)) {
            Files.createDirectories(keystore.getParent());
            Path fresh = Files.createTempFile(keystore.getParent(), "keystore", ".p12");
            Files.delete(fresh);
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
            HOSTS.forEach(h -> san.append(",dns:").append(h));
            Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
            Process process = new ProcessBuilder(Files.exists(keytool) ? keytool.toString() : "keytool",
                    "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=stub-server", "-ext", san.toString(),
                    "-keystore", fresh.toString(), "-storetype", "PKCS12",
                    "-storepass", PASSWORD, "-keypass", PASSWORD, "-noprompt")
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            Files.move(fresh, keystore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            store = load(keystore);
        }
        // PEM copy of the certificate for non-Java clients (curl --cacert).
        X509Certificate cert = (X509Certificate) store.getCertificate(ALIAS);
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(cert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        Files.writeString(keystore.resolveSibling("cert.pem"), pem);
        return store;
    }

    private static KeyStore load(Path path) {
        try (InputStream in = Files.newInputStream(path)) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            return store.isKeyEntry(ALIAS) ? store : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean covers(KeyStore store) {
        try {
            X509Certificate cert = (X509Certificate) store.getCertificate(ALIAS);
            cert.checkValidity(new java.util.Date(System.currentTimeMillis() + 86_400_000L));
            Collection<List<?>> names = cert.getSubjectAlternativeNames();
            return names != null && names.stream().map(n -> String.valueOf(n.get(1))).toList().containsAll(HOSTS);
        } catch (Exception e) {
            return false;
        }
    }

    /** One HTTP request as the endpoints see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String host;
        public final Map<String, String> query;
        public final String body;
        public final String remote;
        private final HttpExchange exchange;
        private Object json;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            path = exchange.getRequestURI().getRawPath();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            query = form(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
            remote = exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The token of an "Authorization: Bearer ..." header, or null. */
        public String bearer() {
            String auth = header("Authorization");
            if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                return null;
            }
            String token = auth.substring(7).trim();
            return token.isEmpty() ? null : token;
        }

        /** The body as a JSON object (an empty body is an empty object); anything else is a 400. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> json() {
            if (json == null) {
                json = Json.parse(body);
            }
            if (!(json instanceof Map)) {
                throw new IllegalArgumentException("JSON object expected");
            }
            return (Map<String, Object>) json;
        }

        /** A trimmed string field of the JSON body, or null when absent or blank. */
        public String string(String key) {
            Object value = json().get(key);
            String text = value == null ? null : value.toString().trim();
            return text == null || text.isEmpty() ? null : text;
        }

        public boolean flag(String key) {
            Object value = json().get(key);
            return Boolean.TRUE.equals(value) || "true".equals(value);
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return form(body);
        }

        static Map<String, String> form(String encoded) {
            Map<String, String> out = new LinkedHashMap<>();
            if (encoded == null || encoded.isEmpty()) {
                return out;
            }
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    /** One HTTP reply. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply ok(Object value) {
            return json(200, value);
        }

        public static Reply error(int status, String message) {
            return json(status, Json.obj("status", "error", "error", message));
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply redirect(String location) {
            Reply reply = new Reply(302, "text/plain; charset=utf-8", location.getBytes(StandardCharsets.UTF_8));
            reply.headers.put("Location", location);
            return reply;
        }
    }
}
