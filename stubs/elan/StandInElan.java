// Stands in for the eLAN smart-home controller (a device). Written from the app's own requests and
// from the fields its parsing code reads: the /login form (name and double SHA-1 key, answered with
// an AuthAPI cookie), the HTTP API under /api, the websocket /api/ws that reports device states and
// configuration changes, the cloud set-up (/LogAuth.shtml, /set_cloud), and the energy meter's binary
// UDP protocol (export.imm, price.imm, values, history). It listens on 127.0.0.1 only and keeps a small
// house in memory that the requests change.
package elan;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cloud.StandInCloud;
import cz.dratemex.ihcmarf.network.SearchService;

public class StandInElan {

    static final String MAC = "02:00:00:00:0E:1A";
    static final String METER_MAC = "02:00:00:00:0E:1B";
    static final String IR_MAC = "02:00:00:00:0E:1C";

    private final String user;
    private final String password;
    private final boolean ir;
    private final ServerSocket http;
    private ServerSocket uploads;
    private final Notifier notifier;
    private final DatagramSocket meter;
    private DatagramSocket search;
    private DatagramSocket foundMeter;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> meterTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    // the house: collection under /api -> (id -> object); device states apart
    private final Map<String, JSONObject> store = new LinkedHashMap<>();
    private final JSONObject states = new JSONObject();
    private JSONObject weather;
    private String label = "eLAN-RF";
    private String version = "3.2.1";
    private byte[] firmware;
    private int counter = 1;
    private int nextId = 60001;
    private long clockSkew = 0;
    private int timezone = TimeZone.getDefault().getRawOffset() / 1800000;
    // the cloud account it is set to (POST /set_cloud), and the cloud it signs in to with it
    private String cloudName = "";
    private StandInCloud cloud;

    // an ELAN-IR: the codes it learned and the codes it sent, in order
    private int lastIrCode = 0;
    private final java.util.List<Integer> irSent = new java.util.concurrent.CopyOnWriteArrayList<>();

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

    /** An ELAN-IR instead of the RF house: one IR device, learning (POST /api/ir) and sending IR codes. */
    public static StandInElan startIr(int port) throws IOException {
        return new StandInElan(port, "admin", "elkoep", true);
    }

    public static void main(String[] args) throws Exception {
        StandInElan elan = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "elkoep");
        System.out.println("eLAN stand-in: http://127.0.0.1:" + elan.getPort() + "/api (websocket /api/ws), user "
                + elan.user + "; energy meter: udp 127.0.0.1:" + elan.getMeterPort());
        elan.listenForUploads();
        new CountDownLatch(1).await();
    }

    private StandInElan(int port, String user, String password) throws IOException {
        this(port, user, password, false);
    }

    private StandInElan(int port, String user, String password, boolean ir) throws IOException {
        this.user = user;
        this.password = password;
        this.ir = ir;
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
        daemon(() -> meterLoop(meter), "elan-meter");
    }

    public int getPort() {
        return http.getLocalPort();
    }

    /** The IR codes an ELAN-IR sent, in order. */
    public java.util.List<Integer> getIrSent() {
        return irSent;
    }

    public int getMeterPort() {
        return meter.getLocalPort();
    }

    /** A device's state as the eLAN knows it now. */
    public synchronized JSONObject getState(String id) throws JSONException {
        return new JSONObject(states.getJSONObject(id).toString());
    }

    /** A device changes by itself (a sensor reads a new value): its state changes and the websocket clients are told. */
    public synchronized void report(String id, String key, Object value) throws JSONException {
        JSONObject state = states.getJSONObject(id).put(key, value);
        notifier.send(new JSONObject().put("type", "state").put("device", id).put("result", state).toString());
    }

    /** The cloud this eLAN signs in to once the app sets its account. */
    public void useCloud(StandInCloud cloud) {
        this.cloud = cloud;
    }

    public synchronized String getLabel() {
        return label;
    }

    public synchronized String getVersion() {
        return version;
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException ignored) {
        }
        meter.close();
        if (foundMeter != null) {
            foundMeter.close();
        }
        if (search != null) {
            search.close();
        }
        try {
            if (uploads != null) {
                uploads.close();
            }
        } catch (IOException ignored) {
        }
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
        if (ir) {
            lastIrCode = 2; // the television's two keys
            completeDevice("10101", json("{'device info':{'label':'Television','type':'TV','product type':'IR'},"
                    + "'IR product info':{'product':'UE40','vendor':'Samsung','description':'living room TV'},"
                    + "'actions info':{'power_off':{'ir codes':[1],'type':null,'ir LED':1},'mute':{'ir codes':[2],'type':null,'ir LED':1}},"
                    + "'primary actions':['power_off'],'secondary actions':[]}"));
            return;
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
        addDevice("10021", "Workbench light", "light", "RF-White-LED-675", 0x1A21);
        addDevice("10022", "Garage gate", "gate", "Lomax", 0x1A22);
        addDevice("10023", "Ventilation unit", "climatization", "Nilan", 0x1A23);
        addDevice("10024", "Compressor socket", "appliance", "RFSA-61B-SL", 0x1A24);
        addDevice("10025", "Garage heater", "heating", "RFSTI-11G", 0x1A25);
        addDevice("10026", "Stair light", "light", "RFSA-66M", 0x1A26);

        store.get("rooms").put("20001", json("{'id':'20001','room info':{'label':'Living room','type':'living room'},"
                + "'floorplan':null,'devices':{'10001':{'coordinates':null},'10002':{'coordinates':null},"
                + "'10003':{'coordinates':null},'10005':{'coordinates':null},'10007':{'coordinates':null}},"
                + "'scenes':{'30001':{'coordinates':null}}}"));
        store.get("rooms").put("20002", json("{'id':'20002','room info':{'label':'Bedroom','type':'bedroom'},"
                + "'floorplan':null,'devices':{'10004':{'coordinates':null},'10006':{'coordinates':null}},'scenes':{}}"));
        store.get("rooms").put("20003", json("{'id':'20003','room info':{'label':'Hall','type':'hall'},"
                + "'floorplan':null,'devices':{'10008':{'coordinates':null}},'scenes':{}}"));
        store.get("rooms").put("20004", json("{'id':'20004','room info':{'label':'Garage','type':'garage'},"
                + "'floorplan':null,'devices':{'10021':{'coordinates':null},'10022':{'coordinates':null},"
                + "'10023':{'coordinates':null},'10024':{'coordinates':null},'10025':{'coordinates':null},"
                + "'10026':{'coordinates':null}},'scenes':{}}"));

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

        // unit names as the app reads them: tariff, then what is counted (the CT50 input or the second external pulse input, whose name holds "L2" as a phase's does)
        totals.put("T1_TOTAL_FORW_ACTIVE_ENERGY", 1523.4);
        totals.put("T1_EXTERNAL2_PULSES", 87.25);
        offsets.put("0000000A", 0.0);
        offsets.put("0000000B", 0.0);
        files.put("idm/export.imm", meterFile(1, "{'units':[{'name':'T1_TOTAL_FORW_ACTIVE_ENERGY','meter':'RFPM',"
                + "'type':'electricity','unit':'kWh','unitType':'electricity','divider':1,'offsetId':'0000000A'},"
                + "{'name':'T1_EXTERNAL2_PULSES','meter':'RFPM','type':'cold water',"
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
        if (p.equals("IR")) {
            return new String[]{"{}", "{}", "[]"};
        }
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
        if (p.contains("WHITE")) {
            return new String[]{"{'brightness':{'type':'int','min':0,'max':255,'step':1},'white balance':{'type':'int','min':0,'max':255,'step':1},"
                    + "'automat':{'type':'bool'}}", "{'brightness':0,'white balance':127,'automat':false}", "['brightness']"};
        }
        if (p.startsWith("RFDA") || p.startsWith("RFDEL") || p.startsWith("RFDSC") || p.startsWith("RFDAC")) {
            return new String[]{"{'brightness':{'type':'int','min':0,'max':100,'step':1},'automat':{'type':'bool'}}",
                    "{'brightness':0,'automat':false}", "['brightness']"};
        }
        if (p.startsWith("RFATV")) {
            return new String[]{"{'requested temperature':{'type':'number','min':4,'max':40,'step':0.5},"
                    + "'open window sensitivity':{'type':'int','min':0,'max':3,'step':1},"
                    + "'open window off time':{'type':'int','min':0,'max':60,'step':10}}",
                    "{'temperature':21.5,'open window':false,'open valve':35,'battery':true,'requested temperature':22,"
                    + "'open window sensitivity':1,'open window off time':20}", "['requested temperature']"};
        }
        if (p.startsWith("RFSTI")) {
            return new String[]{"{'on':{'type':'bool'}}", "{'on':false,'temperature':19.4}", "['on']"};
        }
        if (p.startsWith("RFTI") || p.startsWith("RFTC")) {
            return new String[]{"{}", "{'temperature IN':21.2,'temperature OUT':4.5,'battery':true}", "[]"};
        }
        if (p.equals("HEATCOOLAREA")) {
            return new String[]{"{'mode':{'type':'int','min':1,'max':4,'step':1},'correction':{'type':'number','min':-5,'max':5,'step':0.5},"
                    + "'controll':{'type':'int','min':0,'max':2,'step':1},'power':{'type':'int','min':0,'max':2,'step':1}}",
                    "{'temperature':21.3,'requested temperature':21,'mode':3,'correction':0,'controll':0,'power':1,'heating':false,'cooling':false}", "['mode']"};
        }
        if (p.equals("LOMAX")) {
            return new String[]{"{'open':{'type':null},'intermediate position: open':{'type':null},"
                    + "'intermediate position: close':{'type':null},'close':{'type':null},'stop':{'type':null}}",
                    "{'motor':false,'direction':'none','position':4,'sensor':'closed','tamper':'closed','battery':true}", "['open','close']"};
        }
        if (p.equals("NILAN")) {
            return new String[]{"{'on':{'type':'bool'},'mode':{'type':'int','min':1,'max':4,'step':1},"
                    + "'speed fan':{'type':'int','min':1,'max':4,'step':1},'set temperature':{'type':'number','min':16,'max':32,'step':1}}",
                    "{'on':false,'mode':1,'speed fan':2,'set temperature':22,'get temperature':21.5}", "['on']"};
        }
        if (p.equals("RFSA-61B-SL")) {
            return new String[]{"{'on':{'type':'bool'},'safe on':{'type':null}}", "{'on':false}", "['on']"};
        }
        if (p.equals("RFSA-66M")) {
            return new String[]{"{'on':{'type':'bool'},'delayed on':{'type':null},'delayed off':{'type':null},"
                    + "'delayed on: set time':{'type':'int','min':2,'max':3600,'step':1},"
                    + "'delayed off: set time':{'type':'int','min':2,'max':3600,'step':1},'automat':{'type':'bool'}}",
                    "{'on':false,'delayed on: set time':10,'delayed off: set time':60,'automat':false}", "['on']"};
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
            // a restart drops the websocket clients, and no session is known any more
            sessions.clear();
            for (WebSocket connection : notifier.getConnections()) {
                connection.close(1001, "restart");
            }
            return new Reply(200, "");
        }
        if (path.equals("/LogAuth.shtml")) {
            return ok(new JSONObject().put("CloudName", cloudName));
        }
        if (path.equals("/set_cloud") && method.equals("POST")) {
            // it signs in to the cloud with the account set, then tells its websocket clients how that went
            Map<String, String> form = form(body);
            cloudName = form.get("CLNAME");
            daemon(() -> {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
                boolean joined = cloud != null && cloud.signInElan(form.get("CLNAME"), form.get("CLPASS"), MAC, getLabel());
                notifier.send(joined ? "cloud ok login" : "cloud error login");
            }, "elan-cloud");
            return new Reply(200, "");
        }
        if (!path.startsWith("/api")) {
            return error(404, 404, "not found");
        }
        String rest = path.length() > 4 && path.endsWith("/") ? path.substring(4, path.length() - 1) : path.substring(4);
        boolean get = method.equals("GET");
        switch (rest) {
            case "":
                return get ? ok(ir ? irRoot(base, host) : root(base, host)) : error(404, 404, "not found");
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
            case "/configuration/data":
                return get ? new Reply(200, backup().toString()) : error(404, 404, "not found");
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
            case "/ir":
                if (!ir || get) {
                    return error(404, 404, "not found");
                }
                // learning: the code of the next remote-control key it receives
                return ok(new JSONObject().put("ir code", ++lastIrCode));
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
        JSONObject info = new JSONObject().put("ELAN-RF version", version).put("API version", "1.0")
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

    private JSONObject irRoot(String base, String host) throws JSONException {
        JSONObject info = new JSONObject().put("ELAN-IR version", "1.4.2").put("API version", "1.0")
                .put("MAC address", IR_MAC).put("device type", "ELAN-IR").put("product type", "eLAN-IR-003");
        return new JSONObject().put("info", info)
                .put("notifications", "ws://" + host + "/api/ws")
                .put("configuration", base + "/api/configuration")
                .put("devices", base + "/api/devices")
                .put("rooms", base + "/api/rooms")
                .put("floorplans", base + "/api/floorplans")
                .put("scenes", base + "/api/scenes")
                .put("ir", base + "/api/ir");
    }

    private Reply login(String body) throws JSONException {
        Map<String, String> form = form(body);
        if (!user.equals(form.get("name")) || !keyOf(password).equalsIgnoreCase(form.get("key"))) {
            return error(401, 2, "wrong name or key");
        }
        // 40 characters: UploadTask sends the key in a 40-byte field
        byte[] token = new byte[20];
        random.nextBytes(token);
        String session = hex(token);
        sessions.add(session);
        Reply reply = new Reply(200, "");
        // the key alone: CloudRequestManager.sendFileRequest strips only "AuthAPI=" from it
        reply.cookie = "AuthAPI=" + session;
        return reply;
    }

    /** The name-value pairs of a URL-encoded form or query. */
    public static Map<String, String> form(String body) {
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
        return form;
    }

    /** The key the app sends: hex of SHA-1 over SHA-1 of the password. */
    public static String keyOf(String password) {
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

    // ---- uploads (UploadTask): backups to restore and firmware, on TCP port 8080 ----

    /**
     * Listens on port 8080, which the app's UploadTask uses. Another eLAN stand-in on this machine may hold
     * the port for a while: binding is retried for up to two minutes.
     */
    public void listenForUploads() throws IOException {
        long end = System.currentTimeMillis() + 120000;
        while (uploads == null) {
            ServerSocket socket = new ServerSocket();
            try {
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 8080));
                uploads = socket;
            } catch (IOException e) {
                socket.close();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
        daemon(() -> {
            while (!uploads.isClosed()) {
                try {
                    Socket socket = uploads.accept();
                    daemon(() -> receive(socket), "elan-upload-conn");
                } catch (IOException e) {
                    return;
                }
            }
        }, "elan-upload");
    }

    /** AA BB CC DD, length (4, big-endian), type (1 backup, 2 firmware), session key (40), file; answered on the websocket. */
    private void receive(Socket socket) {
        String answer;
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            if (in.readInt() != 0xAABBCCDD) {
                return;
            }
            int length = in.readInt();
            int type = in.readUnsignedByte();
            byte[] key = new byte[40];
            in.readFully(key);
            byte[] file = new byte[length];
            in.readFully(file);
            if (!sessions.contains(new String(key, StandardCharsets.ISO_8859_1))) {
                answer = "backup failed authorization";
            } else if (type == 1) {
                answer = restore(file) ? "backup ok" : "backup fail";
            } else if (type == 2) {
                firmware = file;
                Matcher named = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(new String(file, StandardCharsets.ISO_8859_1));
                if (named.find()) {
                    version = named.group();
                }
                answer = "backup ok";
            } else {
                answer = "backup fail";
            }
        } catch (IOException e) {
            answer = "backup fail";
        }
        notifier.send(answer);
    }

    /** The backup file: the house as JSON (collections, device states, label). */
    private synchronized JSONObject backup() throws JSONException {
        JSONObject collections = new JSONObject();
        for (Map.Entry<String, JSONObject> entry : store.entrySet()) {
            collections.put(entry.getKey(), entry.getValue());
        }
        return new JSONObject().put("collections", collections).put("states", states).put("label", label);
    }

    private synchronized boolean restore(byte[] file) {
        try {
            JSONObject backup = new JSONObject(new String(file, StandardCharsets.UTF_8));
            JSONObject collections = backup.getJSONObject("collections");
            JSONObject saved = backup.getJSONObject("states");
            for (String collection : store.keySet()) {
                store.put(collection, collections.getJSONObject(collection));
            }
            JSONArray old = states.names();
            for (int i = 0; old != null && i < old.length(); i++) {
                states.remove(old.getString(i));
            }
            for (Iterator<String> ids = saved.keys(); ids.hasNext(); ) {
                String id = ids.next();
                states.put(id, saved.get(id));
            }
            label = backup.getString("label");
        } catch (JSONException e) {
            return false;
        }
        for (String collection : store.keySet()) {
            changed(collection, "http://127.0.0.1:" + getPort());
        }
        return true;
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
            if (known != null && known.optJSONObject(key) != null && known.getJSONObject(key).has("ir codes")) {
                // an IR key: its codes are sent
                JSONArray codes = known.getJSONObject(key).getJSONArray("ir codes");
                for (int i = 0; i < codes.length(); i++) {
                    irSent.add(codes.getInt(i));
                }
            }
            if (known == null || !known.has(key)) {
                if (strict) {
                    return error(400, 400, "unknown action " + key);
                }
            } else if (state.has("motor")) {
                // a gate: it reaches the position it is sent to at once; stop leaves it where it is
                int position = Arrays.asList("open", "intermediate position: open", "intermediate position: close", "close").indexOf(key) + 1;
                if (position > 0) {
                    state.put("position", position).put("direction", position < 3 ? "up" : "down").put("sensor", position < 4 ? "opened" : "closed");
                } else {
                    state.put("direction", "none");
                }
            } else if (key.equals("delayed on") || key.equals("delayed off") || key.equals("safe on")) {
                // switched at once; the delays stay as they were set ('delayed on: set time' and 'delayed off: set time')
                state.put("on", !key.equals("delayed off"));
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

    /** The places a position's weather is named after: name, country, latitude, longitude. */
    private static final Object[][] PLACES = {{"Brno", "CZ", 49.19, 16.61}, {"Praha", "CZ", 50.08, 14.44},
            {"Wien", "AT", 48.21, 16.37}, {"Berlin", "DE", 52.52, 13.40}, {"Oslo", "NO", 59.91, 10.75}, {"Roma", "IT", 41.90, 12.50}};

    private static JSONObject weatherFor(JSONObject settings) throws JSONException {
        if (settings.has("coordinates")) {
            // the weather at the coordinates: named after the nearest place, warmer nearer the equator, noon by the longitude
            JSONObject coordinates = settings.getJSONObject("coordinates");
            double lat = coordinates.getDouble("lat");
            double lon = coordinates.getDouble("lon");
            Object[] place = PLACES[0];
            for (Object[] other : PLACES) {
                if (Math.hypot(lat - (double) other[2], lon - (double) other[3]) < Math.hypot(lat - (double) place[2], lon - (double) place[3])) {
                    place = other;
                }
            }
            long now = System.currentTimeMillis() / 1000;
            long noon = now - now % 86400 + 12 * 3600 - Math.round(lon * 240);
            return json("{'source':'api.openweathermap.org','pressure':1015,'humidity':60,'wind':{'speed':3.5,'deg':180},'weather':'clear sky'}")
                    .put("temp", 303.15 - 0.3 * Math.abs(lat)).put("name", place[0]).put("country", place[1])
                    .put("sunrise", noon - 7 * 3600).put("sunset", noon + 7 * 3600).put("coord", coordinates.toString());
        }
        return json("{'source':'giom 3000','temp':15.2,'pressure':1013,'wind speed':2,'wind direction':180,'wind gust':4,"
                + "'wind chill':14,'systemp':25,'relative humidity':55,'absolute humidity':7.1}");
    }

    // ---- the search (SearchService): UDP port 61696 ----

    /** Answers the app's search probes on 127.0.0.1:61696 as an eLAN does on its LAN. */
    public void answerSearch() throws IOException {
        search = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 61696));
        daemon(() -> {
            SearchService codec = new SearchService();
            byte[] buffer = new byte[1024];
            while (!search.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    search.receive(packet);
                    byte[] probe = codec.xorDecode(buffer, packet.getLength());
                    if (u16(probe, 0) == 0xfffa && u16(probe, 2) == 0xfaff && u16(probe, 6) == 0x0980) {
                        byte[] reply = searchReply(probe);
                        search.send(new DatagramPacket(codec.xorEncode(reply), reply.length, packet.getSocketAddress()));
                        reply = meterSearchReply(probe);
                        search.send(new DatagramPacket(codec.xorEncode(reply), reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    if (search.isClosed()) {
                        return;
                    }
                }
            }
        }, "elan-search");
    }

    /** The probe's first 9 bytes (FF FA FA FF...), device type (bytes 9-10), version, type, address, MAC, port, name, key (2). */
    private synchronized byte[] searchReply(byte[] probe) {
        byte[] name = label.getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[29 + Math.min(name.length, 21)];
        System.arraycopy(probe, 0, reply, 0, 9);
        int number = Integer.parseInt(version.replace(".", ""));
        byte[] fields = {0, 1, (byte) (number >> 16), (byte) (number >> 8), (byte) number, 1, 127, 0, 0, 1};
        System.arraycopy(fields, 0, reply, 9, fields.length);
        putMac(reply, 19, ir ? IR_MAC : MAC);
        reply[25] = (byte) (getPort() >> 8);
        reply[26] = (byte) getPort();
        System.arraycopy(name, 0, reply, 27, reply.length - 29);
        return reply;
    }

    /** The meter's answer (50 bytes): the probe's first 9 bytes, device type 5, version, type, address, its MAC at 36-41. */
    private static byte[] meterSearchReply(byte[] probe) {
        byte[] reply = Arrays.copyOf(probe, 50);
        System.arraycopy(new byte[]{0, 5, 0, 0, 110, 5, 127, 0, 0, 1}, 0, reply, 9, 10);
        putMac(reply, 36, METER_MAC);
        return reply;
    }

    private static void putMac(byte[] reply, int at, String mac) {
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            reply[at + i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    // ---- the energy meter (BinaryUdpProtocol) ----

    /** The meter also answers on UDP 127.0.0.1:9999, the port the app reaches a meter that its search found on. */
    public void listenAsFoundMeter() throws IOException {
        foundMeter = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 9999));
        daemon(() -> meterLoop(foundMeter), "elan-found-meter");
    }

    private void meterLoop(DatagramSocket meter) {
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
                    // the app's meter form hides its password field, so the app sends the empty password
                    status = payload.length == 0 || new String(payload, StandardCharsets.UTF_8).equals(password) ? 0 : 1;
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

    /** Daily values of a year or a month, or hourly values of a day, in the unit's counts (kWh, pulses); nothing after today. */
    public JSONArray history(JSONObject request) throws JSONException {
        double daily = request.getString("unit").equals("T1_TOTAL_FORW_ACTIVE_ENERGY") ? 8.5 : 150;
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
