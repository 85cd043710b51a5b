// Stands in for the firmware update server (https://firmware-updates.example) that UpdateChecker asks for
// /fw/update/pro.json: per firmware component its newest version, the MD5 hash of its file and the file's
// link, in the form FirmwareListListener reads; it also serves those files, which FirmwareUpdate downloads.
// It listens on 127.0.0.1 only, over HTTPS with the key store named by javax.net.ssl.trustStore.
package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInUpdateServer {

    static final String HOST = "firmware-updates.example";

    private final HttpsServer server;
    // component -> {version, file}
    private final Map<String, Object[]> firmware = new ConcurrentHashMap<>();

    /** Port 443 is what the app's URL implies; 0 gives a free port. */
    public static StandInUpdateServer start(int port) throws IOException {
        return new StandInUpdateServer(port);
    }

    public static void main(String[] args) throws Exception {
        StandInUpdateServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        if (args.length > 2) {
            server.publish(args[1], args[2], ("firmware " + args[1] + " " + args[2] + "\n").getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("update server stand-in: https://127.0.0.1:" + server.getPort() + "/fw/update/pro.json");
        new CountDownLatch(1).await();
    }

    private StandInUpdateServer(int port) throws IOException {
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 10);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/fw/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Offers a new firmware file of a component (e.g. ELAN-RF) as its newest version. */
    public void publish(String component, String version, byte[] file) {
        firmware.put(component, new Object[]{version, file});
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        try {
            if (path.equals("/fw/update/pro.json")) {
                JSONObject list = new JSONObject();
                for (Map.Entry<String, Object[]> entry : firmware.entrySet()) {
                    String version = (String) entry.getValue()[0];
                    list.put(entry.getKey(), new JSONObject().put("version", version)
                            .put("hash", md5((byte[]) entry.getValue()[1]))
                            .put("file", "https://" + HOST + "/fw/" + entry.getKey() + "/" + version + "/data.bin"));
                }
                body = list.toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json";
            } else {
                // /fw/<component>/<version>/data.bin
                String[] parts = path.split("/");
                Object[] offered = parts.length == 5 ? firmware.get(parts[2]) : null;
                if (offered != null && offered[0].equals(parts[3]) && parts[4].equals("data.bin")) {
                    body = (byte[]) offered[1];
                }
            }
        } catch (JSONException e) {
            body = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The hash FirmwareUpdate compares: MD5 as lower-case hex (CommonUtils.hash). */
    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
