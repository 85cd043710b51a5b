// Stands in for the eLAN smart-home controller (a device). Written from the app's own requests and
// from the fields its parsing code reads: the /login form (name and double SHA-1 key, answered with
// an AuthAPI cookie), the HTTP API under /api, the websocket /api/ws that reports device states and
// configuration changes, and the energy meter's binary UDP protocol (export.imm, price.imm, values,
// history). It listens on 127.0.0.1 only and keeps a small house in memory that the requests change.
package elan;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInElan {

    static final String MAC = "02:00:00:00:0E:1A";
    static final String METER_MAC = "02:00:00:00:0E:1B";

    private final String user;
    private final String password;
    private final ServerSocket http;
    private final Notifier notifier;
    private final DatagramSocket meter;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> meterTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    // the house: collection under /api -> (id -> object); device states apart
    private final Map<String, JSONObject> store = new LinkedHashMap<>();
    private final JSONObject states = new JSONObject();
    private JSONObject weather;
    private String label = "eLAN-RF";
    private int counter = 1;
    private int nextId = 60001;
    private long clockSkew = 0;
    private int timezone = TimeZone.getDefault().getRawOffset() / 1800000;

    // the energy meter: unit totals, offsets and its files ("dir/name")
    private final Map<String, Double> totals = new HashMap<>();
    private final Map<String, Double> offsets = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private byte[] upload;

    public static StandInElan start(int port) throws IOException {
        return start(port, "admin", "elkoep");
    }

    public static StandInElan start(int port, String user, String password) throws IOException {
        return new StandInElan(port, user, password);
    }

    public static void main(String[] args) throws Exception {
        StandInElan elan = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "elkoep");
        System.out.println("eLAN stand-in: http://127.0.0.1:" + elan.getPort() + "/api (websocket /api/ws), user "
                + elan.user + "; energy meter: udp 127.0.0.1:" + elan.getMeterPort());
        new CountDownLatch(1).await();
    }

    private StandInElan(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        try {
            buildHouse();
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
        http = new ServerSocket(port, 50, loopback);
        meter = new DatagramSocket(new InetSocketAddress(loopback, 0));
        daemon(this::acceptLoop, "elan-http");
        daemon(this::meterLoop, "elan-meter");
    }

    public int getPort() {
        return http.getLocalPort();
    }

    public int getMeterPort() {
        return meter.getLocalPort();
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException ignored) {
        }
        meter.close();
        try {
            notifier.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    // ---- the house ----

    private void buildHouse() throws JSONException {
        for (String collection : new String[]{"devices", "rooms", "scenes", "temperature/sources",
                "temperature/schedules", "automat/schedules"}) {
            store.put(collection, new JSONObject());
        }
        addDevice("10001", "Ceiling light", "light", "RFSA-61B", 0x1A01);
        addDevice("10002", "Wall lamp", "dimmed light", "RFDA-11B", 0x1A02);
        addDevice("10003", "LED strip", "rgb light", "RF-RGB-LED-550", 0x1A03);
        addDevice("10004", "Blinds", "blinds", "RFJA-12B", 0x1A04);
        addDevice("10005", "Radiator valve", "heating", "RFATV-1", 0x1A05);
        addDevice("10006", "Thermometer", "thermometer", "RFTI-10B", 0x1A06);
        addDevice("10009", "Gas boiler", "appliance", "RFSA-66M", 0x1A09);
        addDevice("10007", "Heating living room", "temperature regulation area", "HeatCoolArea", 0x1A07)
                .put("schedule", "50001")
                .put("temperature sensor", json("{'10006':'temperature IN'}"))
                .put("heating devices", new JSONArray("[{'id':'10005','central source':false}]"))
                .put("cooling devices", new JSONArray());
        addDevice("10008", "Window detector", "window detector", "RFWD-100", 0x1A08);

        store.get("rooms").put("20001", json("{'id':'20001','room info':{'label':'Living room','type':'living room'},"
                + "'floorplan':null,'devices':{'10001':{'coordinates':null},'10002':{'coordinates':null},"
                + "'10003':{'coordinates':null},'10005':{'coordinates':null},'10007':{'coordinates':null}},"
                + "'scenes':{'30001':{'coordinates':null}}}"));
        store.get("rooms").put("20002", json("{'id':'20002','room info':{'label':'Bedroom','type':'bedroom'},"
                + "'floorplan':null,'devices':{'10004':{'coordinates':null},'10006':{'coordinates':null}},'scenes':{}}"));
        store.get("rooms").put("20003", json("{'id':'20003','room info':{'label':'Hall','type':'hall'},"
                + "'floorplan':null,'devices':{'10008':{'coordinates':null}},'scenes':{}}"));

        store.get("scenes").put("30001", json("{'id':'30001','label':'Evening','actions':[{'10001':{'on':true}},"
                + "{'10002':{'brightness':60}},{'10004':{'roll down':null}}]}"));

        store.get("automat/schedules").put("40001", json("{'id':'40001','label':'Evening light','type':'switch',"
                + "'devices':['10001'],'modes':{'0':{'value':'off'},'1':{'value':'on'}},'schedule':"
                + week("[{'duration':1080,'mode':0},{'duration':300,'mode':1},{'duration':60,'mode':0}]") + "}"));

        store.get("temperature/sources").put("51001", json("{'id':'51001','label':'Boiler','source type':'heating',"
                + "'device':'10009','areas':['10007'],'linear':false,'percent':0}"));

        store.get("temperature/schedules").put("50001", json("{'id':'50001','label':'Comfort','hysteresis':0.5,"
                + "'modes':{'1':{'min':17,'max':18},'2':{'min':19,'max':20},'3':{'min':21,'max':22},'4':{'min':23,'max':24}},"
                + "'schedule':" + week("[{'duration':360,'mode':1},{'duration':960,'mode':3},{'duration':120,'mode':1}]") + "}"));

        weather = json("{'invalid':true}");

        totals.put("E1", 1523.4);
        totals.put("W1", 87.25);
        offsets.put("0000000A", 0.0);
        offsets.put("0000000B", 0.0);
        files.put("idm/export.imm", meterFile(1, "{'units':[{'name':'E1','type':'electricity','unit':'kWh',"
                + "'unitType':'electricity','divider':1,'offsetId':'0000000A'},{'name':'W1','type':'cold water',"
                + "'unit':'m3','unitType':'water','divider':1000,'offsetId':'0000000B'}]}"));
        files.put("idm/price.imm", meterFile(3, "{'currency':'CZK','prices':[]}"));
    }

    private static String week(String day) {
        StringBuilder days = new StringBuilder("{");
        for (String name : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            days.append(days.length() > 1 ? "," : "").append('\'').append(name).append("':").append(day);
        }
        return days.append('}').toString();
    }

    private JSONObject addDevice(String id, String name, String type, String product, int address) throws JSONException {
        JSONObject device = json("{'device info':{}}");
        device.getJSONObject("device info").put("address", address).put("label", name).put("type", type)
                .put("product type", product);
        return completeDevice(id, device);
    }

    /** Gives a device the actions and the state its product type has, unless it has them already. */
    private JSONObject completeDevice(String id, JSONObject device) throws JSONException {
        String[] kind = kind(device.getJSONObject("device info").optString("product type", "RFSA-61B"));
        if (!device.has("actions info")) {
            device.put("actions info", json(kind[0]));
            device.put("primary actions", new JSONArray(kind[2]));
            device.put("secondary actions", new JSONArray());
        }
        device.put("id", id);
        if (!states.has(id)) {
            states.put(id, json(kind[1]));
        }
        store.get("devices").put(id, device);
        return device;
    }

    /** {actions info, state, primary actions} of a product type. */
    private static String[] kind(String product) {
        String p = product.toUpperCase();
        if (p.contains("RGB")) {
            return new String[]{"{'red':{'type':'int','min':0,'max':255,'step':1},'green':{'type':'int','min':0,'max':255,'step':1},"
                    + "'blue':{'type':'int','min':0,'max':255,'step':1},'brightness':{'type':'int','min':0,'max':255,'step':1},"
                    + "'demo':{'type':'bool'}}", "{'red':255,'green':255,'blue':255,'brightness':0,'demo':false}", "['brightness']"};
        }
        if (p.startsWith("RFJA")) {
            return new String[]{"{'roll up':{'type':null},'roll down':{'type':null},'stop':{'type':null},'automat':{'type':'bool'},"
                    + "'set time':{'type':'int','min':0,'max':120,'step':1}}",
                    "{'roll up':false,'roll down':false,'automat':false}", "['roll up','roll down']"};
        }
        if (p.startsWith("RFDA") || p.startsWith("RFDEL") || p.startsWith("RFDSC") || p.startsWith("RFDAC") || p.contains("WHITE")) {
            return new String[]{"{'brightness':{'type':'int','min':0,'max':100,'step':1},'automat':{'type':'bool'}}",
                    "{'brightness':0,'automat':false}", "['brightness']"};
        }
        if (p.startsWith("RFATV")) {
            return new String[]{"{'requested temperature':{'type':'number','min':4,'max':40,'step':0.5},"
                    + "'open window sensitivity':{'type':'int','min':0,'max':3,'step':1},"
                    + "'open window off time':{'type':'int','min':0,'max':60,'step':1}}",
                    "{'temperature':21.5,'open window':false,'open valve':35,'battery':true,'requested temperature':22,"
                    + "'open window sensitivity':1,'open window off time':15}", "['requested temperature']"};
        }
        if (p.startsWith("RFTI") || p.startsWith("RFSTI") || p.startsWith("RFTC")) {
            return new String[]{"{}", "{'temperature IN':21.2,'temperature OUT':4.5,'battery':true}", "[]"};
        }
        if (p.equals("HEATCOOLAREA")) {
            return new String[]{"{'mode':{'type':'int','min':1,'max':4,'step':1},'correction':{'type':'number','min':-5,'max':5,'step':0.5},"
                    + "'controll':{'type':'int','min':0,'max':2,'step':1},'power':{'type':'int','min':0,'max':2,'step':1}}",
                    "{'temperature':21.3,'mode':3,'correction':0,'controll':0,'power':1,'heating':false,'cooling':false}", "['mode']"};
        }
        if (p.startsWith("RFWD") || p.startsWith("RFMD") || p.startsWith("RFSD")) {
            return new String[]{"{'disarm':{'type':'bool'}}",
                    "{'detect':false,'tamper':'closed','battery':true,'disarm':false,'alarm':false}", "[]"};
        }
        return new String[]{"{'on':{'type':'bool'},'automat':{'type':'bool'}}", "{'on':false,'automat':false}", "['on']"};
    }

    // ---- HTTP ----
    // A plain socket server rather than com.sun.net.httpserver: that one writes the cookie header as
    // "Set-cookie", while RequestService.login looks it up as "Set-Cookie" in a case-sensitive map.

    private void acceptLoop() {
        while (!http.isClosed()) {
            try {
                Socket socket = http.accept();
                daemon(() -> serve(socket), "elan-conn");
            } catch (IOException e) {
                return;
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
            if ("websocket".equalsIgnoreCase(headers.get("Upgrade"))) {
                relay(s, in, head.toByteArray());
                return;
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            String path = request.length > 1 ? request[1] : "/";
            if (path.contains("?")) {
                path = path.substring(0, path.indexOf('?'));
            }
            path = URLDecoder.decode(path, "UTF-8");
            Reply reply;
            try {
                reply = handle(request[0], path, headers.get("Cookie"), new String(body, StandardCharsets.UTF_8),
                        headers.getOrDefault("Host", "127.0.0.1:" + getPort()));
            } catch (JSONException | RuntimeException e) {
                reply = error(400, 400, "bad request: " + e.getMessage());
            }
            byte[] content = reply.body.getBytes(StandardCharsets.UTF_8);
            String reason = reply.status == 200 ? "OK" : reply.status == 401 ? "Unauthorized" : reply.status == 404 ? "Not Found" : "Bad Request";
            StringBuilder out = new StringBuilder("HTTP/1.1 ").append(reply.status).append(' ').append(reason)
                    .append("\r\nContent-Type: application/json\r\nContent-Length: ").append(content.length)
                    .append("\r\nConnection: close\r\n");
            if (reply.cookie != null) {
                out.append("Set-Cookie: ").append(reply.cookie).append("\r\n");
            }
            OutputStream os = s.getOutputStream();
            os.write(out.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            os.write(content);
            os.flush();
        } catch (IOException ignored) {
        }
    }

    /** The websocket shares the HTTP port, as on the device: the upgrade is passed on to the websocket server. */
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
            }, "elan-ws");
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

    private synchronized Reply handle(String method, String path, String cookie, String body, String host) throws JSONException {
        String base = "http://" + host;
        if (path.equals("/login") && method.equals("POST")) {
            return login(body);
        }
        if (!authorized(cookie)) {
            return error(401, 3, "unauthorized");
        }
        if (path.equals("/reboot")) {
            return new Reply(200, "");
        }
        if (!path.startsWith("/api")) {
            return error(404, 404, "not found");
        }
        String rest = path.length() > 4 && path.endsWith("/") ? path.substring(4, path.length() - 1) : path.substring(4);
        boolean get = method.equals("GET");
        switch (rest) {
            case "":
                return get ? ok(root(base, host)) : error(404, 404, "not found");
            case "/configuration":
                return ok(new JSONObject().put("configuration changes counter", counter)
                        .put("device types", base + "/api/configuration/device types")
                        .put("product types", base + "/api/configuration/product types")
                        .put("room types", base + "/api/configuration/room types")
                        .put("limits", base + "/api/configuration/limits")
                        .put("label", base + "/api/configuration/label")
                        .put("time", base + "/api/configuration/time"));
            case "/configuration/label":
                if (!get) {
                    label = new JSONObject(body).getString("ELAN label");
                }
                return ok(new JSONObject().put("ELAN label", label));
            case "/configuration/limits":
                return ok(json("{'actors':{'max count':64,'extreme count':128},"
                        + "'automat':{'schedules':{'max count':32},'devices':{'max count':64}},"
                        + "'timeschedule':{'mode temperature':{'min':5,'max':35},'hysteresis':{'min':0.1,'max':2},'time interval':{'max count':8}},"
                        + "'central sources':{'max count':8},'schedules':{'max count':16,'interval':{'max count':8}},"
                        + "'heatcoolarea':{'max count':32,'heating devices':{'max count':8},'cooling devices':{'max count':8},"
                        + "'temperature offset':{'min':-5,'max':5,'step':0.5}}}"));
            case "/configuration/time":
                if (!get) {
                    JSONObject time = new JSONObject(body);
                    clockSkew = time.getLong("timestamp") - System.currentTimeMillis() / 1000;
                    timezone = (int) time.getDouble("timezone");
                }
                return ok(new JSONObject().put("timestamp", System.currentTimeMillis() / 1000 + clockSkew).put("timezone", timezone));
            case "/temperature":
                return ok(new JSONObject().put("sources", base + "/api/temperature/sources")
                        .put("schedules", base + "/api/temperature/schedules"));
            case "/automat":
                return ok(new JSONObject().put("schedules", base + "/api/automat/schedules"));
            case "/floorplans":
                return ok(new JSONObject());
            case "/weather":
                if (method.equals("POST")) {
                    weather = weatherFor(new JSONObject(body));
                    changed("weather", base);
                } else if (method.equals("DELETE")) {
                    weather = json("{'invalid':true}");
                    changed("weather", base);
                }
                return ok(weather);
            default:
                break;
        }
        for (String collection : store.keySet()) {
            String prefix = "/" + collection;
            JSONObject items = store.get(collection);
            if (rest.equals(prefix)) {
                if (get) {
                    JSONObject index = new JSONObject();
                    for (Iterator<String> ids = items.keys(); ids.hasNext(); ) {
                        String id = ids.next();
                        String url = base + "/api/" + collection + "/" + id;
                        boolean plain = collection.equals("scenes") || collection.startsWith("temperature");
                        index.put(id, plain ? url : new JSONObject().put("url", url));
                    }
                    return ok(index);
                }
                if (method.equals("POST")) {
                    return ok(save(collection, new JSONObject(body), base));
                }
            } else if (rest.startsWith(prefix + "/")) {
                String id = rest.substring(prefix.length() + 1);
                if (collection.equals("devices") && id.endsWith("/state") && get) {
                    id = id.substring(0, id.length() - 6);
                    return states.has(id) ? ok(states.getJSONObject(id)) : error(404, 404, "no such device");
                }
                if (!items.has(id)) {
                    return error(404, 404, "not found");
                }
                if (get) {
                    return ok(items.getJSONObject(id));
                }
                if (method.equals("PUT") && collection.equals("devices")) {
                    return act(id, body.trim().isEmpty() ? new JSONObject() : new JSONObject(body), true);
                }
                if (method.equals("PUT") && collection.equals("scenes")) {
                    JSONArray actions = items.getJSONObject(id).getJSONArray("actions");
                    for (int i = 0; i < actions.length(); i++) {
                        JSONObject action = actions.getJSONObject(i);
                        String device = action.keys().next();
                        if (states.has(device)) {
                            act(device, action.getJSONObject(device), false);
                        }
                    }
                    return ok(new JSONObject());
                }
                if (method.equals("DELETE")) {
                    delete(collection, id);
                    changed(collection, base);
                    return ok(new JSONObject());
                }
            }
        }
        return error(404, 404, "not found");
    }

    private JSONObject root(String base, String host) throws JSONException {
        JSONObject info = new JSONObject().put("ELAN-RF version", "3.2.1").put("API version", "1.0")
                .put("MAC address", MAC).put("device type", "ELAN-RF").put("product type", "eLAN-RF-003");
        return new JSONObject().put("info", info)
                .put("notifications", "ws://" + host + "/api/ws")
                .put("configuration", base + "/api/configuration")
                .put("devices", base + "/api/devices")
                .put("rooms", base + "/api/rooms")
                .put("floorplans", base + "/api/floorplans")
                .put("scenes", base + "/api/scenes")
                .put("temperature", base + "/api/temperature")
                .put("automat", base + "/api/automat")
                .put("weather", base + "/api/weather");
    }

    private Reply login(String body) throws JSONException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException | IllegalArgumentException e) {
                    form.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        if (!user.equals(form.get("name")) || !keyOf(password).equalsIgnoreCase(form.get("key"))) {
            return error(401, 2, "wrong name or key");
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        String session = hex(token);
        sessions.add(session);
        Reply reply = new Reply(200, "");
        reply.cookie = "AuthAPI=" + session + "; Path=/";
        return reply;
    }

    /** The key the app sends: hex of SHA-1 over SHA-1 of the password. */
    static String keyOf(String password) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] inner = sha1.digest(password.getBytes(StandardCharsets.ISO_8859_1));
            return hex(sha1.digest(inner)).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean authorized(String cookie) {
        if (cookie == null || !cookie.contains("AuthAPI=")) {
            return false;
        }
        String value = cookie.substring(cookie.indexOf("AuthAPI=") + 8).split("[;\\s]")[0];
        return sessions.contains(value);
    }

    private JSONObject save(String collection, JSONObject body, String base) throws JSONException {
        JSONObject items = store.get(collection);
        String id = body.optString("id", "");
        if (id.isEmpty() || id.equals("null")) {
            id = String.valueOf(nextId++);
        }
        JSONObject saved;
        if (collection.equals("devices")) {
            JSONObject old = items.optJSONObject(id);
            saved = old == null ? new JSONObject() : new JSONObject(old.toString());
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.equals("device info") && saved.has(key)) {
                    JSONObject info = body.getJSONObject(key);
                    for (Iterator<String> infoKeys = info.keys(); infoKeys.hasNext(); ) {
                        String infoKey = infoKeys.next();
                        saved.getJSONObject(key).put(infoKey, info.get(infoKey));
                    }
                } else {
                    saved.put(key, body.get(key));
                }
            }
            completeDevice(id, saved);
        } else {
            saved = body.put("id", id);
            items.put(id, saved);
        }
        changed(collection, base);
        return saved;
    }

    private void delete(String collection, String id) throws JSONException {
        store.get(collection).remove(id);
        if (collection.equals("devices")) {
            states.remove(id);
        }
        if (collection.equals("devices") || collection.equals("scenes")) {
            JSONObject rooms = store.get("rooms");
            for (Iterator<String> ids = rooms.keys(); ids.hasNext(); ) {
                JSONObject members = rooms.getJSONObject(ids.next()).optJSONObject(collection);
                if (members != null) {
                    members.remove(id);
                }
            }
        }
    }

    /** Carries out a device's actions on its state and tells the websocket clients the new state. */
    private Reply act(String id, JSONObject actions, boolean strict) throws JSONException {
        JSONObject known = store.get("devices").getJSONObject(id).optJSONObject("actions info");
        JSONObject state = states.getJSONObject(id);
        for (Iterator<String> keys = actions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = actions.get(key);
            if (known == null || !known.has(key)) {
                if (strict) {
                    return error(400, 400, "unknown action " + key);
                }
            } else if (key.equals("roll up") || key.equals("roll down") || key.equals("stop")) {
                state.put("roll up", key.equals("roll up"));
                state.put("roll down", key.equals("roll down"));
            } else if (state.has(key)) {
                if (value == JSONObject.NULL && state.get(key) instanceof Boolean) {
                    state.put(key, !state.getBoolean(key));
                } else if (value != JSONObject.NULL) {
                    state.put(key, value);
                }
            }
        }
        notifier.send(new JSONObject().put("type", "state").put("device", id).put("result", state).toString());
        return ok(new JSONObject());
    }

    /** A configuration change: the counter goes up and the websocket clients get the changed URL. */
    private void changed(String collection, String base) {
        counter++;
        notifier.send(base + "/api/" + collection);
    }

    private static JSONObject weatherFor(JSONObject settings) throws JSONException {
        if (settings.has("coordinates")) {
            long now = System.currentTimeMillis() / 1000;
            return json("{'source':'api.openweathermap.org','temp':288.15,'pressure':1015,'humidity':60,"
                    + "'wind':{'speed':3.5,'deg':180},'weather':'clear sky','name':'Brno','country':'CZ'}")
                    .put("sunrise", now - now % 86400 + 5 * 3600).put("sunset", now - now % 86400 + 19 * 3600)
                    .put("coord", settings.getJSONObject("coordinates").toString());
        }
        return json("{'source':'giom 3000','temp':15.2,'pressure':1013,'wind speed':2,'wind direction':180,'wind gust':4,"
                + "'wind chill':14,'systemp':25,'relative humidity':55,'absolute humidity':7.1}");
    }

    // ---- the energy meter (BinaryUdpProtocol) ----

    private void meterLoop() {
        byte[] buffer = new byte[65507];
        while (!meter.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                meter.receive(packet);
                byte[] reply = meterReply(Arrays.copyOf(buffer, packet.getLength()));
                if (reply != null) {
                    meter.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (meter.isClosed()) {
                    return;
                }
            }
        }
    }

    /** Request: 'I' 'M' command, sequence (2), token (8), length (2), payload, CRC-32; reply: command | 0x80, status. */
    private synchronized byte[] meterReply(byte[] frame) {
        if (frame.length < 19 || frame[0] != 'I' || frame[1] != 'M') {
            return null;
        }
        int length = u16(frame, 13);
        if (frame.length != 15 + length + 4
                || !Arrays.equals(crc32(Arrays.copyOf(frame, 15 + length)), Arrays.copyOfRange(frame, 15 + length, frame.length))) {
            return null;
        }
        int command = frame[2] & 0xff;
        byte[] payload = Arrays.copyOfRange(frame, 15, 15 + length);
        int status = 0;
        byte[] out = new byte[0];
        try {
            if (command >= 6 && !meterTokens.contains(hex(Arrays.copyOfRange(frame, 5, 13)))) {
                status = 1;
            } else switch (command) {
                case 1:
                    out = utf8(new JSONObject().put("mac", METER_MAC).put("fw", "1.1.0").put("hw", 2));
                    break;
                case 2:
                    out = utf8(new JSONObject().put("version", 1));
                    break;
                case 3:
                    out = utf8(new JSONObject().put("timezone", timezone)
                            .put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))));
                    break;
                case 4:
                    out = utf8(new JSONObject().put("type", "RFPM-2M"));
                    break;
                case 5:
                    status = new String(payload, StandardCharsets.UTF_8).equals(password) ? 0 : 1;
                    if (status == 0) {
                        random.nextBytes(out = new byte[8]);
                        meterTokens.add(hex(out));
                    }
                    break;
                case 6:
                case 7: {
                    JSONObject request = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    boolean byOffset = request.has("offsets");
                    JSONArray ids = request.getJSONArray(byOffset ? "offsets" : "units");
                    Map<String, Double> target = byOffset ? offsets : totals;
                    JSONArray values = new JSONArray();
                    for (int i = 0; i < ids.length(); i++) {
                        if (command == 7) {
                            target.put(ids.getString(i), request.getJSONArray("values").getDouble(i));
                        }
                        values.put(target.getOrDefault(ids.getString(i), 0.0));
                    }
                    out = command == 6 ? utf8(new JSONObject().put("values", values)) : out;
                    break;
                }
                case 8: {
                    JSONObject request = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                    status = totals.containsKey(request.getString("unit")) ? 0 : 2;
                    out = status == 0 ? utf8(new JSONObject().put("values", history(request))) : out;
                    break;
                }
                case 9: {
                    // block (2), name, directory -> block (2), block count (2), data
                    int block = u16(payload, 0);
                    String name = name(payload, 2);
                    byte[] file = files.get(name(payload, 3 + (payload[2] & 0xff)) + "/" + name);
                    int count = file == null ? 0 : Math.max(1, (file.length + 511) / 512);
                    status = block < count ? 0 : 2;
                    if (status == 0) {
                        out = new byte[]{(byte) (block >> 8), (byte) block, (byte) (count >> 8), (byte) count};
                        out = concat(out, Arrays.copyOfRange(file, block * 512, Math.min(file.length, block * 512 + 512)));
                    }
                    break;
                }
                case 10: {
                    // block (2), block count (2), name, directory, data
                    int block = u16(payload, 0);
                    String name = name(payload, 4);
                    int at = 5 + (payload[4] & 0xff);
                    String directory = name(payload, at);
                    upload = block == 0 || upload == null ? new byte[0] : upload;
                    upload = concat(upload, Arrays.copyOfRange(payload, at + 1 + (payload[at] & 0xff), payload.length));
                    if (block == u16(payload, 2) - 1) {
                        files.put(directory + "/" + name, upload);
                    }
                    break;
                }
                default:
                    status = 3;
            }
        } catch (JSONException | RuntimeException e) {
            status = 3;
            out = new byte[0];
        }
        byte[] reply = concat(new byte[]{'I', 'M', (byte) (command | 0x80), frame[3], frame[4], (byte) status,
                (byte) (out.length >> 8), (byte) out.length}, out);
        return concat(reply, crc32(reply));
    }

    /** Daily values of a year or a month, or hourly values of a day; nothing after today. */
    private JSONArray history(JSONObject request) throws JSONException {
        double daily = request.getString("unit").equals("E1") ? 8.5 : 0.15;
        String period = request.getString("period");
        JSONArray values = new JSONArray();
        LocalDate today = LocalDate.now();
        if (period.equals("day")) {
            for (int hour = 0; hour < 24; hour++) {
                values.put(Math.round(daily / 24 * (1 + hour % 6 / 10.0) * 1000) / 1000.0);
            }
            return values;
        }
        LocalDate day = period.equals("year") ? LocalDate.of(request.getInt("year"), 1, 1)
                : LocalDate.of(request.getInt("year"), request.getInt("month"), 1);
        int count = period.equals("year") ? day.lengthOfYear() : day.lengthOfMonth();
        for (int i = 0; i < count; i++, day = day.plusDays(1)) {
            values.put(day.isAfter(today) ? 0 : Math.round(daily * (1 + day.getDayOfYear() % 7 / 10.0) * 1000) / 1000.0);
        }
        return values;
    }

    private static byte[] meterFile(int type, String json) {
        byte[] file = new byte[]{(byte) (type >> 24), (byte) (type >> 16), (byte) (type >> 8), (byte) type};
        try {
            file = concat(file, utf8(json(json)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return concat(file, crc32(file));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    private static String name(byte[] payload, int at) {
        return new String(payload, at + 1, payload[at] & 0xff, StandardCharsets.UTF_8);
    }

    // ---- websocket ----

    private class Notifier extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Notifier(InetSocketAddress address) {
            super(address);
        }

        void send(String message) {
            for (WebSocket connection : getConnections()) {
                try {
                    if (connection.isOpen()) {
                        connection.send(message);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
            if (!authorized(handshake.getFieldValue("Cookie"))) {
                connection.close(1008, "401 Unauthorized");
            }
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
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

    private static final class Reply {
        final int status;
        final String body;
        String cookie;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(JSONObject body) {
        return new Reply(200, body.toString());
    }

    private static Reply error(int status, int code, String message) {
        try {
            return new Reply(status, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text);
    }

    private static byte[] utf8(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static int u16(byte[] data, int at) {
        return ((data[at] & 0xff) << 8) | (data[at + 1] & 0xff);
    }

    private static byte[] crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        long value = crc.getValue();
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }
}
