/*
 * Stand-in for the Heepay version/download server: the version check of the pay service app
 * (GET /heepay/version) and the download of its package (GET /heepay/Download/<file>).
 * It holds one release of the pay service app (version code, version name, file); a test may
 * publish another release or withdraw it (then the version check answers 404).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class HeepayServer implements HttpHandler {
    static final String FILE = "/heepay/Download/Android_PaySdkService.apk";

    private static int appVer;
    private static String verName;
    private static byte[] apk;

    static {
        publish(1, "1.0", "stand-in pay service app 1.0".getBytes(StandardCharsets.UTF_8));
    }

    /** Publishes a release of the pay service app; a null file withdraws it. */
    public static synchronized void publish(int versionCode, String versionName, byte[] file) {
        appVer = versionCode;
        verName = versionName;
        apk = file;
    }

    public static synchronized byte[] file() {
        return apk;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (HeepayServer.class) {
            if (apk == null) {
                StubServer.reply(exchange, 404, "text/plain", "no release");
            } else if (path.equals("/heepay/version")) {
                String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
                StubServer.reply(exchange, 200, "application/json", "{\"appVer\":" + appVer
                        + ",\"verName\":\"" + verName + "\",\"downloadUrl\":\"" + host + FILE + "\"}");
            } else if (path.equals(FILE)) {
                StubServer.reply(exchange, 200, "application/vnd.android.package-archive", apk);
            } else {
                StubServer.reply(exchange, 404, "text/plain", "not found");
            }
        }
    }
}
