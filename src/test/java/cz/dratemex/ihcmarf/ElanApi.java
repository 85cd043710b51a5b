package cz.dratemex.ihcmarf;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;

import elan.StandInElan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the stand-in eLAN holds, asked over its own HTTP API as a client would: signed in once, then by its cookie. */
public class ElanApi {

    private final StandInElan elan;
    private String cookie;

    public ElanApi(StandInElan elan) {
        this.elan = elan;
    }

    public JSONObject get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path.replace(" ", "%20")).openConnection();
        connection.setRequestProperty("Cookie", cookie());
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The item of a collection (such as /api/scenes) with the given label, or null. */
    public JSONObject find(String collection, String label) throws Exception {
        JSONObject items = get(collection);
        for (Iterator<String> ids = items.keys(); ids.hasNext(); ) {
            JSONObject item = get(collection + "/" + ids.next());
            if (label.equals(item.optString("label"))) {
                return item;
            }
        }
        return null;
    }

    /** A device's state. */
    public JSONObject state(String device) throws Exception {
        return get("/api/devices/" + device + "/state");
    }

    /** Posts the body to the path, as another client of the eLAN would; tells the answer's code. */
    public int post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Cookie", cookie());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
        return connection.getResponseCode();
    }

    private String base() {
        return "http://127.0.0.1:" + elan.getPort();
    }

    /** Signs in with the eLAN's name and double SHA-1 key the first time. */
    private String cookie() throws Exception {
        if (cookie == null) {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            StringBuilder key = new StringBuilder();
            for (byte b : sha1.digest(sha1.digest("elkoep".getBytes(StandardCharsets.ISO_8859_1)))) {
                key.append(String.format("%02x", b & 0xff));
            }
            HttpURLConnection login = (HttpURLConnection) new URL(base() + "/login").openConnection();
            login.setRequestMethod("POST");
            login.setDoOutput(true);
            try (OutputStream out = login.getOutputStream()) {
                out.write(("name=admin&key=" + key).getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, login.getResponseCode());
            cookie = login.getHeaderField("Set-Cookie");
            assertNotNull(cookie);
        }
        return cookie;
    }
}
