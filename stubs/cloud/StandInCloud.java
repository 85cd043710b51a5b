// Stands in for the eLAN cloud server (a host). Written from the app's own requests and from the fields
// its parsing code reads: the REST API under /v1 (sign-in, the account's eLANs with their rooms, devices,
// scenes and schedules, sub-users, account mails), device commands under /tech/elanrf/command, the
// JSON-RPC endpoint /api (do_action, delete_device) and the websocket /ws that reports device states and
// saved and deleted scenes and schedules.
// It serves all of them on one TLS port (TLSv1.2 only, the RSA key of the key store named by the system
// property javax.net.ssl.trustStore), listens on 127.0.0.1 only and keeps one account in memory.
package cloud;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import elan.StandInElan;

public class StandInCloud {

    static final String MAC = "02:00:00:00:0C:1A";

    private final String user;
    private final String password;
    private final SSLServerSocket https;
    private final Notifier notifier;
    private final SecureRandom random = new SecureRandom();
    // access token -> user name
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    // the account: its eLANs (mac -> device), their rooms, scenes and schedules, sub-users, mails sent
    private final Map<String, JSONObject> elans = new LinkedHashMap<>();
    private final Map<String, JSONObject> rooms = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> scenes = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> schedules = new HashMap<>();
    private final Map<String, JSONObject> subusers = new LinkedHashMap<>();
    private final List<String> mails = new ArrayList<>();
    private final List<JSONObject> commands = new ArrayList<>();
    private int nextId = 1;

    public static StandInCloud start(int port) throws IOException {
        return start(port, "user@example.com", "Cloud-pass1");
    }

    public static StandInCloud start(int port, String user, String password) throws IOException {
        return new StandInCloud(port, user, password);
    }

    public static void main(String[] args) throws Exception {
        StandInCloud cloud = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
                args.length > 1 ? args[1] : "user@example.com", args.length > 2 ? args[2] : "Cloud-pass1");
        System.out.println("cloud stand-in: https://127.0.0.1:" + cloud.getPort() + " (websocket /ws), user " + cloud.user);
        new CountDownLatch(1).await();
    }

    private StandInCloud(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        try {
            buildAccount();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        notifier = new Notifier(new InetSocketAddress(loopback, 0));
        notifier.setReuseAddr(true);
        notifier.start();
        try {
            if (!notifier.started.await(10, TimeUnit.SECONDS) || notifier.getPort() == 0) {
                throw new IOException("websocket server did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        try {
            String store = System.getProperty("javax.net.ssl.trustStore");
            char[] secret = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, secret);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, secret);
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            context.init(factory.getKeyManagers(), null, null);
            https = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, loopback);
            https.setEnabledProtocols(new String[]{"TLSv1.2"});
        } catch (IOException e) {
            notifier.close();
            throw e;
        } catch (Exception e) {
            notifier.close();
            throw new IOException(e);
        }
        daemon(this::acceptLoop, "cloud-https");
    }

    public int getPort() {
        return https.getLocalPort();
    }

    public void stop() {
        try {
            https.close();
        } catch (IOException ignored) {
        }
        notifier.close();
    }

    /** The account's eLANs, by MAC. */
    public synchronized Map<String, JSONObject> getElans() {
        return new LinkedHashMap<>(elans);
    }

    /** An eLAN signs in with the account the app set on it (name, key as the eLAN's own login takes it) and joins its eLANs. */
    public synchronized boolean signInElan(String name, String key, String mac, String label) {
        if (!user.equals(name) || !StandInElan.keyOf(password).equalsIgnoreCase(key)) {
            return false;
        }
        elans.put(mac, new JSONObject(Map.of("tech", "elanrf", "label", label, "mac", mac, "connected", 1)));
        return true;
    }

    /** The sub-users of the account, by name. */
    public synchronized Map<String, JSONObject> getSubusers() {
        return new LinkedHashMap<>(subusers);
    }

    /** The scenes of the account's eLAN, by id. */
    public synchronized Map<String, JSONObject> getScenes() {
        return new LinkedHashMap<>(scenes.get(MAC));
    }

    /** The schedules of the account's eLAN, by id. */
    public synchronized Map<String, JSONObject> getSchedules() {
        return new LinkedHashMap<>(schedules.get(MAC));
    }

    /** The device commands the cloud passed on to its eLANs, oldest first. */
    public synchronized List<JSONObject> getCommands() {
        return new ArrayList<>(commands);
    }

    // ---- the account ----

    private void buildAccount() throws JSONException {
        elans.put(MAC, json("{'tech':'elanrf','label':'Cottage','mac':'" + MAC + "','connected':1}"));
        JSONObject house = new JSONObject();
        house.put("Kitchen", json("{'room_type':'kitchen','devices':[]}"));
        house.put("Garage", json("{'room_type':'garage','devices':[]}"));
        addDevice(house.getJSONObject("Kitchen"), 0x2C01, "Kitchen light", "light", 1, "{'on':false}");
        addDevice(house.getJSONObject("Kitchen"), 0x2C02, "Kitchen blinds", "blinds", 2, "{'roll up':false,'roll down':false}");
        addDevice(house.getJSONObject("Garage"), 0x2C03, "Garage light", "light", 1, "{'on':false}");
        rooms.put(MAC, house);
        scenes.put(MAC, new LinkedHashMap<>());
        schedules.put(MAC, new LinkedHashMap<>());
        scenes.get(MAC).put("1", json("{'scene_id':1,'mac':'" + MAC + "','label':'Evening','icon_type':0,"
                + "'actions':[{'address':" + 0x2C01 + ",'cmd':{'on':true}}]}"));
        schedules.get(MAC).put("2", json("{'autosh_id':2,'mac':'" + MAC + "','label':'Kitchen evening',"
                + "'schedule_type':'switch','devices':['" + 0x2C01 + "'],'modes':{'0':'false','1':'true'},"
                + "'schedule':{'monday':[{'duration':1080,'mode':0},{'duration':360,'mode':1}]}}"));
        nextId = 3;
    }

    private static void addDevice(JSONObject room, int address, String name, String icon, int type, String state)
            throws JSONException {
        room.getJSONArray("devices").put(new JSONObject().put("address", address).put("dev_name", name)
                .put("icon", icon).put("dev_type", type).put("read_only", false).put("state", json(state)));
    }

    private JSONObject device(String mac, long address) throws JSONException {
        JSONObject house = rooms.get(mac);
        if (house == null) {
            return null;
        }
        for (Iterator<String> names = house.keys(); names.hasNext(); ) {
            JSONArray devices = house.getJSONObject(names.next()).getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getJSONObject(i).getLong("address") == address) {
                    return devices.getJSONObject(i);
                }
            }
        }
        return null;
    }

    // ---- HTTPS ----

    private void acceptLoop() {
        while (!https.isClosed()) {
            try {
                Socket socket = https.accept();
                daemon(() -> serve(socket), "cloud-conn");
            } catch (IOException e) {
                if (https.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            int last = 0;
            while ((c = in.read()) != -1) {
                head.write(c);
                last = (last << 8) | c;
                if (last == 0x0d0a0d0a) {
                    break;
                }
            }
            if (c == -1) {
                return;
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            String[] request = lines[0].split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                if (colon > 0) {
                    headers.put(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
                }
            }
            if ("websocket".equalsIgnoreCase(headers.get("Upgrade")) && request[1].startsWith("/ws")) {
                relay(s, in, head.toByteArray());
                return;
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            String target = request.length > 1 ? request[1] : "/";
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> query = StandInElan.form(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");
            String[] reply;
            try {
                reply = handle(request[0], URLDecoder.decode(path, "UTF-8"), query, headers.get("Authorization"),
                        new String(body, StandardCharsets.UTF_8));
            } catch (JSONException | RuntimeException e) {
                reply = error(400, "bad request: " + e.getMessage());
            }
            byte[] content = reply[1].getBytes(StandardCharsets.UTF_8);
            String out = "HTTP/1.1 " + reply[0] + "\r\nContent-Type: application/json\r\nContent-Length: " + content.length
                    + "\r\nConnection: close\r\n\r\n";
            OutputStream os = s.getOutputStream();
            os.write(out.getBytes(StandardCharsets.ISO_8859_1));
            os.write(content);
            os.flush();
        } catch (IOException ignored) {
        }
    }

    /** The websocket shares the HTTPS port: the decrypted upgrade is passed on to the websocket server. */
    private void relay(Socket client, InputStream in, byte[] head) throws IOException {
        try (Socket ws = new Socket(InetAddress.getByName("127.0.0.1"), notifier.getPort())) {
            OutputStream out = ws.getOutputStream();
            out.write(head);
            out.flush();
            daemon(() -> {
                try {
                    copy(ws.getInputStream(), client.getOutputStream());
                    client.close();
                } catch (IOException ignored) {
                }
            }, "cloud-ws");
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private synchronized String[] handle(String method, String path, Map<String, String> query, String authorization,
                                         String body) throws JSONException {
        if (path.equals("/v1/auth/login") && method.equals("POST")) {
            JSONObject login = new JSONObject(body);
            if (!user.equals(login.optString("username")) || !password.equals(login.optString("password"))) {
                return error(401, "wrong username or password");
            }
            return ok(new JSONObject().put("access_token", token()).put("refresh_token", token()));
        }
        if (path.equals("/v1/users/mail") && method.equals("POST")) {
            String type = query.getOrDefault("type", "");
            if (!user.equals(query.get("username")) || !(type.equals("password_recovery") || type.equals("activation"))) {
                return error(404, "no such user");
            }
            mails.add(type + " " + query.get("username"));
            return ok(new JSONObject());
        }
        if (path.equals("/api") && method.equals("POST")) {
            return rpc(authorization, new JSONObject(body));
        }
        if (!user.equals(tokens.get(query.getOrDefault("jwt", "")))) {
            return error(401, "invalid token");
        }
        String rest = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        switch (rest) {
            case "/v1/devices":
                if (method.equals("DELETE")) {
                    return elans.remove(query.get("mac")) != null ? ok(new JSONObject())
                            : error(404, "no such device");
                }
                return ok(new JSONArray(elans.values()));
            case "/v1/subusers":
                return subusers(method, new JSONObject(body.isEmpty() ? "{}" : body), query);
            case "/v1/elanrf/rooms":
                return rooms.containsKey(query.get("mac")) ? ok(rooms.get(query.get("mac"))) : error(404, "no such device");
            case "/v1/elanrf/scenes":
                return method.equals("DELETE") ? delete(scenes, "delete_scene", "scene_id", query)
                        : items(scenes, "scene_id", "alter_scene", "scene_id", method, query, body);
            case "/v1/elanrf/autosh":
                return method.equals("DELETE") ? delete(schedules, "delete_autosh", "schedule_id", query)
                        : items(schedules, "autosh_id", "alter_autosh", "schedule_id", method, query, body);
            case "/tech/elanrf/command":
                if (method.equals("POST")) {
                    return command(new JSONObject(body));
                }
                break;
            default:
                break;
        }
        return error(404, "not found");
    }

    private String[] subusers(String method, JSONObject body, Map<String, String> query) throws JSONException {
        // POST names the new sub-user "username", PATCH names it "subuser", DELETE (which has no body) "subuser" in the query
        String name = method.equals("DELETE") ? query.get("subuser")
                : body.optString(method.equals("POST") ? "username" : "subuser");
        switch (method) {
            case "GET": {
                JSONObject all = new JSONObject();
                for (Map.Entry<String, JSONObject> entry : subusers.entrySet()) {
                    all.put(entry.getKey(), new JSONObject().put("disabled", entry.getValue().getBoolean("disabled")));
                }
                return ok(all);
            }
            case "POST":
                if (name.isEmpty() || body.optString("password").isEmpty() || name.equals(user)) {
                    return error(400, "username and password needed");
                }
                if (subusers.containsKey(name)) {
                    return error(409, "sub-user exists");
                }
                subusers.put(name, new JSONObject().put("password", body.getString("password")).put("disabled", false));
                return ok(new JSONObject());
            case "PATCH":
                if (!subusers.containsKey(name)) {
                    return error(404, "no such sub-user");
                }
                subusers.get(name).put("disabled", body.optInt("disabled") != 0);
                return ok(new JSONObject());
            case "DELETE":
                return subusers.remove(name) != null ? ok(new JSONObject()) : error(404, "no such sub-user");
            default:
                return error(404, "not found");
        }
    }

    /**
     * Scenes or schedules of an eLAN: listed by mac, created (POST, or id 0) or changed (PUT, PATCH) by the id the
     * app sends (sentKey); shortly after the reply the websocket clients hear the result under sentKey.
     */
    private String[] items(Map<String, Map<String, JSONObject>> store, String idKey, String action, String sentKey,
                           String method, Map<String, String> query, String body) throws JSONException {
        if (method.equals("GET")) {
            Map<String, JSONObject> items = store.get(query.get("mac"));
            return items != null ? ok(new JSONArray(items.values())) : error(404, "no such device");
        }
        JSONObject item = new JSONObject(body);
        Map<String, JSONObject> items = store.get(item.optString("mac"));
        if (items == null) {
            return error(404, "no such device");
        }
        String id = item.optString(sentKey, item.optString(idKey));
        if (method.equals("POST") || id.equals("0")) {
            id = String.valueOf(nextId++);
        } else if (!items.containsKey(id)) {
            return error(404, "not found");
        }
        items.put(id, item.put(idKey, Integer.parseInt(id)));
        String result = new JSONObject().put("action", action).put("result", true).put("mac", item.getString("mac"))
                .put(sentKey, Integer.parseInt(id)).toString();
        daemon(() -> {
            try {
                Thread.sleep(300);
                notifier.send(result);
            } catch (InterruptedException ignored) {
            }
        }, "cloud-alter");
        return ok(new JSONObject().put(idKey, Integer.parseInt(id)));
    }

    /** A scene or schedule deleted by the mac and id in the query (a DELETE has no body): the websocket clients hear the result. */
    private String[] delete(Map<String, Map<String, JSONObject>> store, String action, String idKey,
                            Map<String, String> query) throws JSONException {
        Map<String, JSONObject> items = store.get(query.get("mac"));
        boolean deleted = items != null && items.remove(query.get(idKey)) != null;
        JSONObject result = new JSONObject().put("action", action).put("mac", query.get("mac"))
                .put(idKey, Integer.parseInt(query.get(idKey))).put("result", deleted);
        notifier.send((deleted ? result : result.put("err_code", 254)).toString());
        return deleted ? ok(new JSONObject()) : error(404, "not found");
    }

    /** A device command: the device's state takes the value and the websocket clients hear the new state. */
    private String[] command(JSONObject command) throws JSONException {
        JSONObject device = device(command.optString("mac"), command.optLong("dev_id", -1));
        if (device == null) {
            return error(404, "no such device");
        }
        String function = command.optString("fce");
        JSONObject state = device.getJSONObject("state");
        if (!state.has(function) || !command.has("value")) {
            return error(400, "unknown function " + function);
        }
        if (function.equals("roll up") || function.equals("roll down")) {
            state.put("roll up", function.equals("roll up")).put("roll down", function.equals("roll down"));
        } else {
            state.put(function, command.get("value"));
        }
        commands.add(command);
        notifier.send(new JSONObject(state.toString()).put("action", "event").put("mac", command.getString("mac"))
                .put("eui", device.getLong("address")).put("read_only", device.getBoolean("read_only")).toString());
        return ok(new JSONObject());
    }

    /** JSON-RPC 2.0 with Basic authorization "user:access token". */
    private String[] rpc(String authorization, JSONObject call) throws JSONException {
        String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Object id = call.opt("id");
        if (credentials.length != 2 || !user.equals(URLDecoder.decode(credentials[0], StandardCharsets.UTF_8))
                || !user.equals(tokens.get(credentials[1]))) {
            return ok(rpcError(id, 401, "unauthorized"));
        }
        JSONObject params = call.optJSONObject("params");
        params = params == null ? new JSONObject() : params;
        switch (call.optString("method")) {
            case "delete_device":
                if (elans.remove(params.optString("mac")) == null) {
                    return ok(rpcError(id, 404, "no such device"));
                }
                rooms.remove(params.optString("mac"));
                return ok(new JSONObject().put("jsonrpc", "2.0").put("id", id).put("result", true));
            case "do_action": {
                if (!elans.containsKey(params.optString("mac"))) {
                    return ok(rpcError(id, 404, "no such device"));
                }
                commands.add(params);
                return ok(new JSONObject().put("jsonrpc", "2.0").put("id", id).put("result", true));
            }
            default:
                return ok(rpcError(id, -32601, "method not found"));
        }
    }

    private static JSONObject rpcError(Object id, int code, String message) throws JSONException {
        return new JSONObject().put("jsonrpc", "2.0").put("id", id)
                .put("error", new JSONObject().put("code", code).put("message", message));
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        tokens.put(hex.toString(), user);
        return hex.toString();
    }

    // ---- websocket ----

    private class Notifier extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        // connections that signed in with {"service":"login","user","password"}
        final java.util.Set<WebSocket> signedIn = ConcurrentHashMap.newKeySet();

        Notifier(InetSocketAddress address) {
            super(address);
        }

        void send(String message) {
            for (WebSocket connection : signedIn) {
                try {
                    if (connection.isOpen()) {
                        connection.send(message);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }

        void close() {
            try {
                stop(1000);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            signedIn.remove(connection);
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            try {
                JSONObject login = new JSONObject(message);
                if (login.optString("service").equals("login")) {
                    if (user.equals(login.optString("user")) && password.equals(login.optString("password"))) {
                        signedIn.add(connection);
                    } else {
                        connection.close(1008, "401 Unauthorized");
                    }
                }
            } catch (JSONException e) {
                connection.close(1003, "not JSON");
            }
        }

        @Override
        public void onError(WebSocket connection, Exception e) {
            if (connection == null) {
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---- utilities ----

    private static String[] ok(Object body) {
        return new String[]{"200 OK", body.toString()};
    }

    private static String[] error(int status, String message) {
        try {
            return new String[]{status + (status == 401 ? " Unauthorized" : status == 404 ? " Not Found"
                    : status == 409 ? " Conflict" : " Bad Request"),
                    new JSONObject().put("message", message).toString()};
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
