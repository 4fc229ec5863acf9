package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The stand-in servers for the hosts that the app's URLs name (stubs/hosts maps each to 127.0.0.1). One server per
 * port; a request goes to the route of its Host header with the longest matching path prefix. Each stand-in answers
 * from its own data in stubs/data, computing the answer from the request. Started once per JVM by the start and by
 * the tests that need them.
 */
public final class StubServers {

    /** The ports that the app's URLs name with https: the default one and the theme server's. */
    private static final List<Integer> HTTPS_PORTS = Arrays.asList(443, 3001, 3002);

    /** Computes the answer to one request. */
    public interface Answer {
        Response answer(Request request) throws IOException;
    }

    /** One request as a stand-in saw it. */
    public static final class Request {
        public final String method, host, path, body;
        /** The caller's address, as a server sees it. */
        public final String remote;
        public final int port;
        public final Map<String, String> query = new LinkedHashMap<>();

        Request(HttpExchange ex, String body) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            port = ex.getLocalAddress().getPort();
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            path = ex.getRequestURI().getRawPath();
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&")) {
                int eq = kv.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                query.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name, String def) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, String.valueOf(def)));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        @Override
        public String toString() {
            return method + " " + host + ":" + port + path + (query.isEmpty() ? "" : "?" + query);
        }
    }

    /** An answer: status, content type and body. */
    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response png(byte[] png) {
            return new Response(200, "image/png", png);
        }
    }

    private static final String RUNNING = "stubs.servers.running";
    private static StubServers instance;

    /** Every request the stand-ins answered, oldest first. */
    public final List<Request> seen = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Answer>> routes = new TreeMap<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private StubServers() {
    }

    /**
     * Starts every stand-in, once per JVM. Robolectric loads the test classes once per sandbox (per SDK and graphics
     * mode), so the servers that another sandbox's copy of this class bound are stopped first: the JDK's servers are
     * shared by all, and the JVM's properties say whose are running.
     */
    public static synchronized StubServers start() throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (instance == null || running != instance.servers) {
            if (running instanceof List) {
                for (Object server : (List<?>) running) ((HttpServer) server).stop(0);
            }
            StubServers s = instance != null ? instance : new StubServers();
            if (instance == null) {
                HotWordsServer.register(s);
                ThemeServer.register(s);
                UpdateServer.register(s);
                SuggestServer.register(s);
                PushImageServer.register(s);
                WeatherDataServer.register(s);
                IpLocationServer.register(s);
                GeocodingServer.register(s);
                WeatherImageServer.register(s);
                WallpaperServer.register(s);
                NewsFeedServer.register(s);
                NewsImageServer.register(s);
            }
            s.bind();
            System.getProperties().put(RUNNING, s.servers);
            instance = s;
        }
        return instance;
    }

    /** Answers requests to host:port whose path starts with pathPrefix. */
    public void route(String host, int port, String pathPrefix, Answer answer) {
        routes.computeIfAbsent(host + ":" + port, k -> new TreeMap<>()).put(pathPrefix, answer);
    }

    /** A file of a stand-in's own data, under stubs/data. */
    public static Path data(String name) {
        return Paths.get("stubs", "data", name);
    }

    public static String readData(String name) {
        try {
            return new String(Files.readAllBytes(data(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A placeholder image: one solid colour, taken from the key, so that different images look different. */
    public static byte[] placeholderPng(String key, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(((key.hashCode() * 0x9E3779B1) >>> 16) / 65536f, 0.5f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private void bind() throws Exception {
        servers.clear();
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        Map<Integer, Boolean> ports = new TreeMap<>();
        for (String hostPort : routes.keySet()) {
            ports.put(Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1)), true);
        }
        for (int port : ports.keySet()) {
            HttpServer server;
            if (HTTPS_PORTS.contains(port)) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, port), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
                server = https;
            } else {
                server = HttpServer.create(new InetSocketAddress(lo, port), 0);
            }
            server.createContext("/", this::handle);
            server.start();
            servers.add(server);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Request request = new Request(ex, body);
            seen.add(request);
            Response response;
            Answer answer = find(request);
            try {
                response = answer == null ? Response.text(404, "no stand-in for " + request) : answer.answer(request);
            } catch (RuntimeException e) {
                response = Response.text(400, "stand-in: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", response.contentType);
            ex.sendResponseHeaders(response.status, response.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(response.body);
            }
        } finally {
            ex.close();
        }
    }

    private Answer find(Request request) {
        Map<String, Answer> byPath = routes.get(request.host + ":" + request.port);
        Answer best = null;
        int length = -1;
        if (byPath != null) {
            for (Map.Entry<String, Answer> e : byPath.entrySet()) {
                if (request.path.startsWith(e.getKey()) && e.getKey().length() > length) {
                    best = e.getValue();
                    length = e.getKey().length();
                }
            }
        }
        return best;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The key pair that build/stub-certs.groovy makes with keytool; the JDK's own TLS (see JsseWarmUp). */
    private static SSLContext serverSslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stubs/stub-server.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
