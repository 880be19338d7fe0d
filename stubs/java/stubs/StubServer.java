/*
 * Stand-in HTTP server for every address the app talks to (payment gateways, pay backends,
 * version and download servers, user centre, sign servers, stats servers). Each part's
 * endpoints are a handler of their own in this package, registered in register().
 * The app reads its server address from the system property "pay.server"
 * (default http://127.0.0.1:8800); tests start one server in-process (shared()) on the free
 * port that the build reserved and set in that property.
 *
 * Start: java -cp target/test-classes stubs.StubServer 8800
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** The system property the app reads its server address from. */
    public static final String PROPERTY = "pay.server";

    private static StubServer shared;

    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        register();
        server.start();
    }

    /** Each part's endpoints. */
    private void register() {
        server.createContext("/wepay/", new WePaySignServer());
        server.createContext("/heepay/", new HeepayServer());
        server.createContext("/fentenix/", new FenteNixServer());
        server.createContext("/agpage/", new FenteNixServer());
        server.createContext("/welsalia/", new WelsaliaGateway());
        server.createContext("/unionpay/", new UnionPayBackend());
        server.createContext("/galnovio/", new GalnovioUserCentre());
        server.createContext("/uc_server/", new GalnovioUserCentre());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * One server for the whole run, on the port of the app's setting when the build set it
     * (a free port it reserved), else on a free port with the setting pointed at it.
     */
    public static synchronized StubServer shared() {
        if (shared == null) {
            String setting = System.getProperty(PROPERTY);
            try {
                shared = new StubServer(setting == null ? 0 : URI.create(setting).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(PROPERTY, shared.url());
        }
        return shared;
    }

    /** The query and form-urlencoded body fields of a request. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), fields);
        parse(new String(body(exchange), StandardCharsets.UTF_8), fields);
        return fields;
    }

    public static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String encoded, Map<String, String> fields) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    public static void reply(HttpExchange exchange, int status, String type, String text)
            throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] data)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        StubServer server = new StubServer(port);
        System.out.println("stand-in server at " + server.url());
    }
}
