/*
 * Holds one device record and turns it into control commands. A record can be built from two JSON
 * shapes: gateway JSON with a "device info" block, or cloud JSON keyed by "address", "dev_name"
 * and "dev_type". The static helpers turn JSON objects into DeviceParameter state arrays and
 * DeviceChannel action arrays. The lookup methods search those arrays, and getDeviceType and
 * detectCloudType use the results to pick a DeviceType. executeAction and sendStateUpdate choose
 * channels and values from that type and send them either as a cloud POST or through
 * CloudRequestManager. handleStatusUpdate stores pushed states and keeps a detector alarm count
 * and alarm list in Preferences.
 */
package app.device;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.widget.ActivityWidget;

import app.database.DeviceTable;
import app.device.DeviceChannel.ChannelAction;
import app.device.DeviceParameter.ParamType;
import app.network.CloudRequestManager;
import app.network.CloudRpcClient;
import app.scene.ui.SceneSettingsFragment;
import app.util.Preferences;
import app.util.ResourceMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class describing each record in the device table. It assists with local to
 * cloud request conversion
 *
 */
public class   Device implements Serializable {
    /**
     * Unique ID of the device used in the ELAN network
     */
    public String deviceNumber;
    /**
     * The device label
     */
    public String label;
    /**
     * The icon chosen by the user
     */
    public DeviceIcon icon;
    /**
     * Record id used for equality
     */
    public long deviceId;

    /**
     * MAC ID of the local gateway
     */
    public String mac;

    /**
     * Previously saved states of the device
     */
    public DeviceParameter[] states;
    /**
     * Current states of the device
     */
    public DeviceParameter[] stateArray;
    /**
     * Actions supported by the device
     */
    public DeviceChannel[] actions;
    /**
     * Source JSON of the device
     */
    public String rawJson;
    /**
     * Whether the widget is refreshed when the state changes
     */
    public boolean widgetUpdate;
    /**
     * Both fields hold the JSON array text of "primary actions" and "secondary actions". For a
     * non-cloud device that is not IR, executeAction parses primaryActions and does nothing when
     * the array is empty.
     */
    public String primaryActions;
    public String secondaryActions;
    /**
     * True if device is controlled by cloud
     */
    public boolean cloud = false;
    /**
     * Only the three-argument gateway constructor sets this; cloud-built records leave it null.
     */
    public String cloudId;
    public ArrayList<JSONObject> pendingCommands = new ArrayList<>();
    public String product;
    public String vendor;
    public String description;
    public String productType;
    public String address;
    /**
     * The heating and cooling device arrays are kept as re-serialized JSON array text, not as
     * parsed objects.
     */
    public String heatingDevices;
    public String coolingDevices;
    /**
     * The gateway constructor sets secondarySchedule to "0" when "schedule" exists without
     * "schedule2", or when reading "schedule2" throws; it stays null when neither key exists.
     */
    public String schedule;
    public String secondarySchedule;
    /**
     * Built from the "temperature sensor" object; see TempSensor(JSONObject) for how its name and
     * state are taken.
     */
    public TempSensor temperatureSensor;
    /**
     * The offsets, maxTemp and zone stay 0 when their keys are absent, so 0 cannot be told apart
     * from a missing value.
     */
    public double offset;
    public double secondOffset;
    public double maxTemp;
    public int zone;
    /**
     * Read from the JSON key "styleControll", spelled with a double l; the key must stay spelled
     * that way to match the input.
     */
    public String styleControl;
    /**
     * The "actions info" object that actions was parsed from, kept as text.
     */
    public String actionsInfo;

    /**
     * These UI selection fields are transient, so Java serialization skips them and they come back
     * null after deserialization.
     */
    public transient ArrayList<SceneSettingsFragment.ActionGroup> groupList;
    public transient ArrayList<SceneSettingsFragment.ActionGroup> otherGroupList;
    public transient SparseBooleanArray selectedItems;

    /**
     * Leaves every field at its default; stateArray and actions are null, so the state lookups
     * return null until the fields are set.
     */
    public Device() {}

    /**
     * Scans stateArray in order and returns the first entry whose name matches. The scan stops and
     * returns null at the first null entry or the first entry with a null name, so entries after
     * that point are never checked. buildStates fills slot 0 with the "locked" entry, which
     * handleStatusUpdate looks up by this name.
     */
    public DeviceParameter findStateByName(String name) {
        if (stateArray == null) {
            return null;
        }
        for (DeviceParameter state : stateArray) {
            if (state == null) {
                return null;
            }
            if (state.name == null) {
                return null;
            }
            if (state.name.equals(name)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Two Devices are equal when their deviceId values match, whatever their other fields hold.
     * For any other object it falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Device) {
            return deviceId == ((Device) obj).deviceId;
        }
        return super.equals(obj);
    }

    /**
     * Lists and adapters that print a Device show its label, which may be null.
     */
    @Override
    public String toString() {
        return label;
    }

    /**
     * Remote control keys with their command strings.
     */
    public enum RemoteKey {
        volume_up("volume_up"),
        volume_down("volume_down"),
        channel_up("channel_up"),
        channel_down("channel_down"),
        channel_select("channel_select"),
        guide("guide"),
        mute("mute"),
        exit("exit"),
        info("info"),
        power_off("power_off"),
        tools("tools"),
        return_type("return"),
        arrow_up("arrow_up"),
        arrow_down("arrow_down"),
        arrow_left("arrow_left"),
        arrow_right("arrow_right"),
        ok("ok"),
        button_one("button_one"),
        button_two("button_two"),
        button_three("button_three"),
        button_four("button_four"),
        button_five("button_five"),
        button_six("button_six"),
        button_seven("button_seven"),
        button_eight("button_eight"),
        button_nine("button_nine"),
        button_zero("button_zero"),
        button_a("button_a"),
        button_b("button_b"),
        button_c("button_c"),
        button_d("button_d"),
        button_channel("button_channel"),
        button_keyboard("button_keyboard"),
        sub_info("sub_info"),
        sub_exit("sub_exit"),
        unknown(""),
        smart("smart"),
        menu("menu"),
        fw("fw"),
        rw("rw"),
        pause("pause"),
        rec("rec"),
        play("play"),
        stop("stop"),
        ff_fw("ff_fw"),
        ff_rw("ff_rw")
        ;

        /**
         * The wire string for the key; toString returns it, so return_type prints as "return"
         * rather than its constant name.
         */
        public String command;

		RemoteKey(String command) {
			this.command = command;
		}

		/**
		 * Compares the input with each constant's toString, which is its command string, in a
		 * fixed order and returns the first match. For example "return" yields return_type and
		 * "ff_fw" yields ff_fw. Null input, or any string not in the chain, yields unknown.
		 */
		public static RemoteKey fromCommand(String command) {
			if(command == null)
				return RemoteKey.unknown;
			else if(command.equals(volume_down.toString()))
				return volume_down;
				else if(command.equals(volume_up.toString()))
					return volume_up;
			else if(command.equals(channel_down.toString()))
				return channel_down;
    		else if(command.equals(channel_select.toString()))
    			return channel_select;
    		else if(command.equals(channel_up.toString()))
    			return channel_up;
    		else if(command.equals(guide.toString()))
    			return guide;
			else if(command.equals(mute.toString()))
				return mute;
			else if(command.equals(exit.toString()))
				return exit;
			else if(command.equals(info.toString()))
				return info;
			else if(command.equals(sub_exit.toString()))
				return sub_exit;
			else if(command.equals(sub_info.toString()))
				return sub_info;
			else if(command.equals(power_off.toString()))
				return power_off;
			else if(command.equals(tools.toString()))
				return tools;
			else if(command.equals(return_type.toString()))
				return return_type;
			else if(command.equals(arrow_up.toString()))
				return arrow_up;
			else if(command.equals(arrow_down.toString()))
				return arrow_down;
			else if(command.equals(arrow_left.toString()))
				return arrow_left;
			else if(command.equals(arrow_right.toString()))
				return arrow_right;
			else if(command.equals(ok.toString()))
				return ok;
			else if(command.equals(button_a.toString()))
				return button_a;
			else if(command.equals(button_b.toString()))
				return button_b;
			else if(command.equals(button_c.toString()))
				return button_c;
			else if(command.equals(button_d.toString()))
				return button_d;
			else if(command.equals(button_channel.toString()))
				return button_channel;
			else if(command.equals(button_one.toString()))
				return button_one;
			else if(command.equals(button_two.toString()))
				return button_two;
			else if(command.equals(button_three.toString()))
				return button_three;
			else if(command.equals(button_four.toString()))
				return button_four;
			else if(command.equals(button_five.toString()))
				return button_five;
			else if(command.equals(button_six.toString()))
				return button_six;
			else if(command.equals(button_seven.toString()))
				return button_seven;
			else if(command.equals(button_eight.toString()))
				return button_eight;
			else if(command.equals(button_nine.toString()))
				return button_nine;
			else if(command.equals(button_zero.toString()))
				return button_zero;
			else if(command.equals(button_keyboard.toString()))
				return button_keyboard;
			else if(command.equals(RemoteKey.smart.toString()))
				return RemoteKey.smart;
			else if(command.equals(RemoteKey.menu.toString()))
				return RemoteKey.menu;
			else if(command.equals(RemoteKey.fw.toString()))
				return RemoteKey.fw;
			else if(command.equals(RemoteKey.rw.toString()))
				return RemoteKey.rw;
			else if(command.equals(RemoteKey.pause.toString()))
				return RemoteKey.pause;
			else if(command.equals(RemoteKey.rec.toString()))
				return RemoteKey.rec;
			else if(command.equals(RemoteKey.play.toString()))
				return RemoteKey.play;
			else if(command.equals(RemoteKey.stop.toString()))
				return RemoteKey.stop;
			else if(command.equals(RemoteKey.ff_fw.toString()))
				return RemoteKey.ff_fw;
			else if(command.equals(RemoteKey.ff_rw.toString()))
				return RemoteKey.ff_rw;
			else
				return RemoteKey.unknown;
		}

		/**
		 * fromCommand relies on this override: it matches on command text, not on the enum
		 * constant name.
		 */
		@Override
		public String toString() {
			return this.command;
		}
    }

    /**
     * The icon the user has chosen for this particular device
     */
    public enum DeviceIcon {
        notDefined("notDefined"),
        light("light"),
        dimmedLight("dimmed light"),
        heating("heating"),
        thermometer("thermometer"),
        blinds("blinds"),
        rgbLight("rgb light"),
        irrigation("irrigation"),
        appliance("appliance"),
        lamp("lamp"),
        ventilation("ventilation"),
        dehumidifier("dehumidifier"),
        gate("gate"),
        detector("detector"),
        climatization("climatization"),
        temperatureRegulationArea("temperature regulation area"),
        homecinema("home cinema"),
        bluray("blue ray"),
        projector("projector"),
        amplifier("amplifier"),
        airconditioning("air conditioning"),
        shutters("shutters"),
        camera("camera"),
        TV("TV"),
        lock("lock"),
        DVD("DVD"),
        floodDetector("flood detector"),
        windowDetector("window detector"),
        motionDetector("motion detector"),
        parkingSensor("parking sensor"),
        smokeDetector("smoke detector"),
        arrowUp("arrow up"),
        arrowDown("arrow down"),
        arrowLeft("arrow left"),
        arrowRight("arrow right");

        /**
         * The display text, which may contain spaces, for example "dimmed light". It is mutable
         * and belongs to the shared enum constant, so a change made through setLabel is seen by
         * every holder of that constant.
         */
        public String label;


        public String getLabel() {
            return label;
        }

        /**
         * Overwrites the label on the enum constant itself, not on a copy, and returns the same
         * constant so the call can be chained.
         */
        public DeviceIcon setLabel(String label) {
            this.label = label;
            return this;
        }

        DeviceIcon(String label) {
            this.label = label;

        }

        /**
         * Matches the label exactly, or with underscores turned into spaces. For example,
         * "dimmed_light" becomes "dimmed light" and returns dimmedLight. When nothing matches,
         * notDefined is returned after its shared label is set to the given text. A later lookup
         * of that same text then matches notDefined directly. A null label throws at replace.
         */
        public static DeviceIcon fromLabel(String label) {
            String secondLabel = label.replace("_", " ");
            for (DeviceIcon icon : DeviceIcon.values())
                if (icon.label.equals(label) || icon.label.equals(secondLabel))
                    return icon;
            return DeviceIcon.notDefined.setLabel(label);
        }
    }

    /**
     * A coarse grouping of device kinds, with converters to and from kind names, short display
     * names and model codes.
     */
    public enum DeviceKind {

        switch_type,
        diming_type,
        shutters_type,
        white,
        rgb;

        /**
         * Returns the constant's own name as text, the inverse of parseKindName. A null argument
         * throws inside the switch; the catch prints it and the method returns null.
         */
        public static String toKindName(DeviceKind deviceKind) {
            try {
                switch (deviceKind) {
                    case switch_type:
                        return "switch_type";
                    case shutters_type:
                        return "shutters_type";
                    case diming_type:
                        return "diming_type";
                    case rgb:
                        return "rgb";
                    case white:
                        return "white";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Maps each kind to a short name without the "_type" suffix, for example shutters_type
         * gives "shutters". Null gives null.
         */
        public static String toDisplayName(DeviceKind deviceKind) {
            if (deviceKind == switch_type)
                return "switch";
            else if (deviceKind == shutters_type)
                return "shutters";
            else if (deviceKind == diming_type)
                return "diming";
            else if (deviceKind == rgb)
                return "rgb";
            else if (deviceKind == white)
                return "white";
            return null;
        }

        /**
         * The inverse of toDisplayName, and it also accepts "dimming" and "RGB". Unknown text
         * returns null; a null argument throws.
         */
        public static DeviceKind parseSimpleKind(String type) {
            if (type.equals("switch"))
                return switch_type;
            if (type.equals("shutters"))
                return shutters_type;
            if (type.equals("diming") || type.equals("dimming"))
                return diming_type;
            if (type.equals("rgb") || type.equals("RGB"))
                return rgb;
            if (type.equals("white"))
                return white;
            return null;
        }

        /**
         * The inverse of toKindName. Unknown names return null, and a null name throws because a
         * string switch cannot take null.
         */
        public static DeviceKind parseKindName(String name) {
            switch (name) {
                case "switch_type":
                    return switch_type;
                case "shutters_type":
                    return shutters_type;
                case "diming_type":
                    return diming_type;
                case "rgb":
                    return rgb;
                case "white":
                    return white;
            }
            return null;
        }

        /**
         * Checks run in a fixed order, and the first one that matches wins. Substring checks cover
         * textual model codes and exact checks cover numeric ones: 1 and 2 give switch, 3
         * shutters, 6 rgb, 13 white, 4 and 5 dimming. For example "RFDA-11B" passes the first four
         * checks and returns diming_type. A code containing both "RFSA" and "RGB" returns
         * switch_type because that check runs first.
         */
        public static DeviceKind parseModelCode(String modelCode) {
            if(modelCode.contains("RFSA") || modelCode.contains("RFUS") || modelCode.contains("RFSC") || modelCode.equals("1") || modelCode.equals("2"))
                return switch_type;
            if(modelCode.contains("RFJA") || modelCode.equals("3"))
                return shutters_type;
            if(modelCode.contains("RGB") || modelCode.equals("6"))
                return rgb;
            if(modelCode.contains("White") || modelCode.equals("13"))
                return white;
            if(modelCode.contains("RFDA") || modelCode.contains("RFDEL") || modelCode.contains("RFDSC") || modelCode.contains("RFDAC") || modelCode.equals("4") || modelCode.equals("5"))
                return diming_type;

            return null;
        }
    }

    /**
     * The different device class states for UI and execution grouping
     */
    public enum DeviceType {
        rgb,
        shutters,
        noAction,
        integer,
        bool,
        invalid,
        heatThermoVentil,
        heatCollArea,
        heatReal,
        heatTwoTemp,
        tv,
        white,
        gate,
        safeon,
        detector;
    }

    /**
     * Builds a record from gateway JSON. "device info", "id", "product type" and the "label"
     * inside device info are required, and getJSONObject or getString throws JSONException when
     * one is missing. Every other key is optional and leaves its field at the default. cloud stays
     * false.
     */
    public Device(JSONObject obj, String cloudId, String mac) throws JSONException {
        this.cloudId = cloudId;
        this.mac = mac;

        JSONObject deviceInfo = obj.getJSONObject("device info");
        // The IR product block is optional, and each of its three strings is read only when
        // present.
        if (obj.has("IR product info")) {
            JSONObject productInfo = obj.getJSONObject("IR product info");
            if (productInfo.has("product"))
                product = productInfo.getString("product");
            if (productInfo.has("vendor"))
                vendor = productInfo.getString("vendor");
            if (productInfo.has("description"))
                description = productInfo.getString("description");
        }
        // Unknown type strings still go through fromLabel, which maps them to notDefined carrying
        // that text as its label.
        if (deviceInfo.has("type"))
            this.icon = DeviceIcon.fromLabel((deviceInfo.getString("type")));
        else
            this.icon = DeviceIcon.notDefined;
        this.deviceNumber = obj.getString("id");
        this.productType = deviceInfo.getString("product type");
        // a null address is stored as an empty string
        if (deviceInfo.has("address"))
            if (deviceInfo.isNull("address"))
                this.address = "";
            else
                this.address = deviceInfo.getString("address");
        if (obj.has("heating devices"))
            this.heatingDevices = obj.getJSONArray("heating devices").toString();
        if (obj.has("cooling devices"))
            this.coolingDevices = obj.getJSONArray("cooling devices").toString();
        if (obj.has("schedule"))
            this.schedule = obj.getString("schedule");
        // Any exception while reading "schedule2" falls back to "0", the same default used when
        // the key is missing.
        if (obj.has("schedule2")) {
            try {
                this.secondarySchedule = obj.getString("schedule2");
            } catch (Exception ex) {
                this.secondarySchedule = "0";
            }
        }
        if (obj.has("schedule") && !obj.has("schedule2")) {
            this.secondarySchedule = "0";
        }
        if (obj.has("temperature sensor")) {
            this.temperatureSensor = new TempSensor(obj.getJSONObject("temperature sensor"));
        }
        if (obj.has("offset")) {
            this.offset = obj.getDouble("offset");
        }
        if (obj.has("offset2")) {
            this.secondOffset = obj.getDouble("offset2");
        }
        if (obj.has("MaxTemp")) {
            this.maxTemp = obj.getDouble("MaxTemp");
        }
        if (obj.has("zone")) {
            this.zone = obj.getInt("zone");
        }

        // The JSON key is spelled "styleControll"; the field name differs from it.
        if (obj.has("styleControll")) {
            this.styleControl = obj.getString("styleControll");
        }

        this.label = deviceInfo.getString("label");

        // The object is parsed into DeviceChannel entries and also kept as text; a malformed
        // channel throws JSONException out of the constructor.
        if (obj.has("actions info")) {
            this.actions = parseActions(obj.getJSONObject("actions info"));
            actionsInfo = obj.getJSONObject("actions info").toString();
        }
        if (obj.has("primary actions")) {
            this.primaryActions = obj.getJSONArray("primary actions").toString();
        }

        if (obj.has("secondary actions")) {
            this.secondaryActions = obj.getJSONArray("secondary actions").toString();
        }
        this.widgetUpdate = false;
        // The whole source object is kept as text, including keys that no field stores.
        this.rawJson = obj.toString();
    }

    /**
     * Temperature sensor bound to a device
     */
    public static class TempSensor implements Serializable {
        public String sensorName;
        public DeviceParameter sensorState;
        public String sensorLabel;

        public TempSensor(String sensorName, DeviceParameter sensorState, String sensorLabel){
            this.sensorName = sensorName;
            this.sensorState = sensorState;
            this.sensorLabel = sensorLabel;
        }

        @Override
        public String toString() {
            // Needs sensorState to be non-null; the text is the label, a dash, and a string
            // resource chosen from the sensor state's type.
            return sensorLabel + " - " + Application.getStringResource(ResourceMapper.getHeatCoolSensorRes(sensorState.type));
        }


        /**
         * Takes the first key of the object as the sensor name. The string stored under that key
         * is passed as the first DeviceParameter argument, which in parseStates is the state key,
         * with "0.0" as the value. sensorLabel is left null. An empty object throws at next().
         */
        public TempSensor(JSONObject tempSensor) throws JSONException {
            this.sensorName = tempSensor.keys().next();
            this.sensorState = new DeviceParameter(tempSensor.getString(sensorName), "0.0");
        }
    }

    /**
     * Builds a record from cloud JSON. The numeric "address" becomes deviceNumber as text,
     * "dev_name" is the label, and "read_only" is required whenever "state" is present. It marks
     * the record as cloud-controlled, which switches executeAction to the cloud path.
     */
    public Device(JSONObject obj, String mac) throws JSONException {
        this.mac = mac;
        this.deviceNumber = String.valueOf(obj.getLong("address"));
        if (obj.has("icon"))
            this.icon = DeviceIcon.fromLabel((obj.getString("icon")));
        else
            this.icon = DeviceIcon.notDefined;
        this.label = obj.getString("dev_name");

        this.widgetUpdate = false;

        if (obj.has("state"))
            this.stateArray = buildStates(obj.getJSONObject("state"), obj.getBoolean("read_only"));
        if (obj.has("dev_type")) {
            // Actions come from the bundled type map, not from the JSON itself. productType stores
            // the number as text, and buildCommand parses it back with Integer.valueOf.
            this.actions = loadActionsForType(obj.getInt("dev_type"));
            this.productType = String.valueOf(obj.getInt("dev_type"));
        }

        this.cloud = true;
    }

    /**
     * Searches the current states; findStateByParam below searches the saved previous states,
     * which executeAction uses to restore brightness.
     */
    public DeviceParameter findStateByKey(ParamType param) {
        return findStateIn(param, this.stateArray);
    }

    public DeviceParameter findStateByParam(ParamType paramType) {
        return findStateIn(paramType, this.states);
    }

    /**
     * Returns state of the device
     *
     * @param keyToSearch The key to search for
     * @return The state of the device for the key
     */
    public final DeviceParameter findStateIn(ParamType keyToSearch, DeviceParameter[] stateTable) {
        // Returns the first entry whose type equals the key. The search stops at the first null
        // entry and returns null, so a null slot hides every state after it. A null table also
        // returns null.
        if (stateTable == null)
            return null;

        for (DeviceParameter param : stateTable) {
            if (param == null)
                return null;
            if (param.type == keyToSearch)
                return param;
        }
        return null;
    }


    /**
     * Builds one DeviceParameter per key, in the object's key order. The array has exactly
     * obj.length() slots. A key whose value cannot be read gets an empty DeviceParameter instead
     * of a gap, so positions stay aligned with the keys.
     */
    public static DeviceParameter[] parseStates(JSONObject obj) {
        Iterator<String> iterator = obj.keys();
        DeviceParameter[] parameters = new DeviceParameter[obj.length()];
        int index = 0;
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                DeviceParameter p = new DeviceParameter(key, obj.getString(key));
                parameters[index] = p;
            } catch (JSONException e) {
                e.printStackTrace();
                parameters[index] = new DeviceParameter();
            }
            index++;
        }
        return parameters;
    }

    /**
     * Lays states out with a synthetic "locked" entry at index 0 and the object's keys from index
     * 1. An "rgb" array is expanded into separate red, green and blue entries, so the array needs
     * three extra slots instead of one. For example, keys on then rgb:[10,20,30] give length 5:
     * [locked, on, red 10, green 20, blue 30]. For an empty object the loop never runs, so the
     * result is a one-slot array holding null.
     */
    public static DeviceParameter[] buildStates(JSONObject obj, boolean locked) {
        Iterator<String> iterator = obj.keys();
        DeviceParameter[] parameters = new DeviceParameter[obj.length() + 1];

        if (obj.has("rgb")) {
            // Two more slots than the single-entry case, because the one "rgb" key becomes three
            // entries. The sizing fits an array of exactly three colors.
            parameters = new DeviceParameter[obj.length() + 3];
        }
        int index = 1;
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            try {
                // Slot 0 is written only on the first pass, so it is written once and before any
                // key's own entry.
                if (index == 1)
                {
                    DeviceParameter p = new DeviceParameter("locked", String.valueOf(locked));
                    parameters[0] = p;
                }
                if (key.equals("rgb")) {
                    if (obj.get("rgb") != null) {
                        for (int i = 0; i < obj.getJSONArray("rgb").length(); i++) {
                            String color;
                            // Colors are assigned by position: 0 red, 1 green, and any later
                            // position blue.
                            if (i == 0)
                                color = "red";
                            else if (i == 1)
                                color = "green";
                            else
                                color = "blue";

                            DeviceParameter p = new DeviceParameter(color, String.valueOf(obj.getJSONArray("rgb").getInt(i)));
                            parameters[index] = p;
                            // index moves between colors but not after the last one, because the
                            // index++ at the end of the outer loop moves it past blue.
                            if (i < obj.getJSONArray("rgb").length() - 1)
                                index++;
                        }
                    } else {
                        parameters[index] = new DeviceParameter("red", "null");
                        index++;
                        parameters[index] = new DeviceParameter("green", "null");
                        index++;
                        parameters[index] = new DeviceParameter("blue", "null");
                    }
                } else {
                    DeviceParameter p = new DeviceParameter(key, obj.getString(key));
                    parameters[index] = p;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The failed slot gets an empty parameter so the following keys still go into the
                // following slots.
                parameters[index] = new DeviceParameter();
            }
            index++;
        }
        return parameters;
    }

    /**
     * @param obj JSON you have already parsed
     * @return Array of actions
     * @throws JSONException Object is not JSON or does not contain required keys
     */
    public static DeviceChannel[] parseActions(JSONObject obj) throws JSONException {
        Iterator<String> iterator = obj.keys();
        DeviceChannel[] parameters = new DeviceChannel[obj.length()];
        int index = 0;
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            DeviceChannel p = new DeviceChannel(key, obj.getJSONObject(key));
            parameters[index] = p;
            index++;
        }
        return parameters;
    }

    /**
     * Returns the first channel with that name, or null. actions must not be null here or the loop
     * throws.
     */
    public DeviceChannel findActionByName(String name) {
        for (DeviceChannel action : actions) {
            if (action.name.equals(name))
                return action;
        }
        return null;
    }

    /**
     * Matches on the channel's action kind and returns the first hit. executeAction and
     * getDeviceType call this for each ChannelAction they test.
     */
    public DeviceChannel findActionByKey(DeviceChannel.ChannelAction key) {
        for (DeviceChannel action : actions) {
            if (action.action == key)
                return action;
        }
        return null;
    }

    /**
     * A fallback lookup by parameter type, used when a device has no "on" channel but does have a
     * boolean one.
     */
    public DeviceChannel findActionByParam(DeviceChannel.ParamType key) {
        for (DeviceChannel action : actions) {
            if (action.paramType == key)
                return action;
        }
        return null;
    }

    /**
     * These three flag readers return false when the state is missing, so a device without the
     * state counts as not automatic, not locked and not delayed.
     */
    public boolean isAutomatic() {
        DeviceParameter automat = findStateByKey(ParamType.automat);
        if (automat == null)
            return false;
        else
            return automat.flag;
    }

    public boolean isLocked() {
        DeviceParameter locked = findStateByKey(ParamType.locked);
        if (locked == null)
            return false;
        else
            return locked.flag;
    }

    public boolean isDelayed() {
        DeviceParameter delay = findStateByKey(ParamType.delay);
        if (delay == null)
            return false;
        else
            return delay.flag;
    }

    /**
     * Classifies from actions and current states. The first test that matches decides, so the
     * order of checks matters: safeon, invalid, detector, gate, white, then heating pairs, then a
     * walk over the actions. In the walk, brightness gives integer only when red, green and blue
     * channels are not all present. For example, actions [brightness, red, green, blue] skip
     * integer at brightness and return rgb at red, while [on, brightness] returns bool.
     */
    public static DeviceType getDeviceType(Device device) {
        if(device.findActionByKey(ChannelAction.safeon) != null)
            return DeviceType.safeon;
        if (device.findStateByKey(ParamType.invalid) != null)
            return DeviceType.invalid;
        if (device.findStateByKey(ParamType.detect) != null)
            return DeviceType.detector;
        // A motor state without a rollUp state marks a gate; a motor together with rollUp falls
        // through toward shutters.
        if (device.findStateByKey(ParamType.motor) != null && device.findStateByKey(ParamType.rollUp) == null)
            return DeviceType.gate;

        if (device.findStateByKey(ParamType.whiteBalance) != null)
            return DeviceType.white;
        if (device.findStateByKey(ParamType.invalid) != null)
            return DeviceType.invalid;

        if(device.actions == null)
            return DeviceType.noAction;

        if(device.findActionByKey(ChannelAction.correction) != null && device.findActionByKey(ChannelAction.mode) != null)
            return DeviceType.heatCollArea;

        if(device.findActionByKey(ChannelAction.openWindowOffTime) != null && device.findActionByKey(ChannelAction.openWindowSensitivity) != null && device.findActionByKey(ChannelAction.requestedTemperatue) != null)
            return DeviceType.heatThermoVentil;

        for (DeviceChannel action : device.actions) {
            if (action.action == ChannelAction.blue || action.action == ChannelAction.green || action.action == ChannelAction.red)
                return DeviceType.rgb;
            if (action.action == ChannelAction.brightness)
                if (!(device.findActionByKey(ChannelAction.blue) != null && device.findActionByKey(ChannelAction.red) != null && device.findActionByKey(ChannelAction.green) != null))
                    return DeviceType.integer;
            if (action.action == ChannelAction.on)
                return DeviceType.bool;
            if ((action.action == ChannelAction.rollDown) || (action.action == ChannelAction.rollUp))
                return DeviceType.shutters;
        }

        return DeviceType.noAction;
    }

    /**
     * A state-based classifier for cloud records; buildCommand uses it to decide whether several
     * values are sent as one "rgb" array. A temperatureIn or temperatureOut state wins over all
     * the other heating checks. The thermostatic valve case needs all seven listed states, and a
     * temperature state alone gives heatReal.
     */
    public static DeviceType detectCloudType(Device device) {
        if (device.findStateByKey(ParamType.invalid) != null)
            return DeviceType.invalid;

        if(device.findStateByKey(ParamType.motor) != null && device.findStateByKey(ParamType.rollUp) == null)
            return DeviceType.gate;

        if(device.findStateByKey(ParamType.detect) != null)
            return DeviceType.detector;

        // device with two temperatures
        if (device.findStateByKey(ParamType.temperatureIn) != null || device.findStateByKey(ParamType.temperatureOut) != null) {
            return DeviceType.heatTwoTemp;
        }

        // Thermostatic valve
        if(device.findStateByKey(ParamType.temperature) != null && device.findStateByKey(ParamType.openWindow) != null && device.findStateByKey(ParamType.openValve) != null && device.findStateByKey(ParamType.battery) != null && device.findStateByKey(ParamType.requestTemperature) != null && device.findStateByKey(ParamType.openWindowSensitivity) != null && device.findStateByKey(ParamType.openWindowOffTime) != null) {
            return DeviceType.heatThermoVentil;
        }

        if(device.findStateByKey(ParamType.temperature) != null && device.findStateByKey(ParamType.mode) != null && device.findStateByKey(ParamType.correction) != null) {
            return DeviceType.heatCollArea;
        }

        if(device.findStateByKey(ParamType.temperature) != null) {
            return DeviceType.heatReal;
        }

        if(device.actions == null)
            return DeviceType.noAction;

        for (DeviceChannel action : device.actions) {
            if (action.action == ChannelAction.blue || action.action == ChannelAction.green || action.action == ChannelAction.red)
                return DeviceType.rgb;
            if (action.action == ChannelAction.brightness)
                if (!(device.findActionByKey(ChannelAction.blue) != null && device.findActionByKey(ChannelAction.red) != null && device.findActionByKey(ChannelAction.green) != null))
                    return DeviceType.integer;
            if (action.action == ChannelAction.on)
                return DeviceType.bool;
            if ((action.action == ChannelAction.rollDown) || (action.action == ChannelAction.rollUp))
                return DeviceType.shutters;
        }

        return DeviceType.noAction;
    }

    /**
     * Toggles the device: it turns it off if on, or back on using the last saved level. It returns
     * without sending when there are no primary actions or channels, when the device is locked, or
     * when a needed state or channel is missing. Cloud records are sent with sendCloudCommand.
     * Local records go through CloudRequestManager and are limited to one in-flight action by a
     * Preferences flag.
     */
    public static void executeAction(Device device) {
        DeviceChannel selectedAction = null;
        Object selectedStateParam = JSONObject.NULL;
        DeviceChannel[] actionsBuilded = null;
        Object[] actionStateParams = null;

        if(TextUtils.isEmpty(device.primaryActions) && (device.actions == null || device.actions.length == 0))
            return;
        if(device.isLocked())
            return;

        if(!device.cloud && !device.productType.equals("IR")) {
            // For local non-IR devices an empty primary actions array means nothing to toggle.
            // Parse errors are only printed, and execution continues to the type switch.
            try {
                JSONArray primaryActions = new JSONArray(device.primaryActions);

                if(primaryActions.length() == 0)
                    return;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        switch (getDeviceType(device)) {
            // An invalid device is not toggled. Instead RequestService is started to fetch fresh
            // states for this one device, with notifications off.
            case invalid:
                Intent intent = new Intent(Application.getInstance(), RequestService.class);
                intent.putExtra("requestType", RequestService.RequestType.states);
                intent.putExtra("devices", new String[]{device.deviceNumber});
                intent.putExtra("notif", false);
                Application.getInstance().startService(intent);
                return;
            default:
                // When the device has a brightness state, the toggle drives the brightness
                // channel. Turning off saves the current brightness as the old state and sends
                // minInt. Turning on restores the saved level, capped at maxInt. For example,
                // saved 80 with max 100 sends 80, and saved 150 sends 100. A missing or zero saved
                // level sends maxInt.
                DeviceParameter currentStatus = device.findStateByKey(ParamType.brightness);

                if(currentStatus != null){
                    selectedAction = device.findActionByKey(DeviceChannel.ChannelAction.brightness);
                    if (currentStatus.intValue > 0) { //brightness is ON -> turn off
                        Log.d(Device.class.toString(), "Turning off -> Saving state to old states: " + device.deviceNumber);
                        DeviceTable.updateOldState(new DeviceParameter[]{currentStatus}, device.deviceNumber);
                        selectedStateParam = selectedAction.minInt;
                    } else {

                        //Check for olds states for device
                        DeviceParameter oldStatus = device.findStateByParam(ParamType.brightness);

                        if (oldStatus != null && oldStatus.intValue != 0) {
                            if (oldStatus.intValue > selectedAction.maxInt)
                                selectedStateParam = selectedAction.maxInt;
                            else
                                selectedStateParam = oldStatus.intValue;
                        } else {
                            Log.d(Device.class.toString(), "No old state -> using MAX value");
                            selectedStateParam = selectedAction.maxInt;
                        }
                    }
                } else {
                    // Without brightness, the boolean "on" state is inverted. The channel is the
                    // "on" action, or else the first boolean-param channel.
                    DeviceParameter on = device.findStateByKey(ParamType.on);
                    if (on == null)
                        return;
                    selectedAction = device.findActionByKey(ChannelAction.on);
                    if (selectedAction == null) {
                        selectedAction = device.findActionByParam(DeviceChannel.ParamType.boolParam);
                    }

                    if (selectedAction == null)
                        return;

                    selectedStateParam = !on.flag;
                }

                break;
            // RGB toggles brightness the same way as the default case. The turn-off branch reads
            // the demo state's flag, and demo mode then sends brightness 0; the colors are 255
            // only when that turn-off branch ran.
            case rgb:
                selectedAction = device.findActionByKey(ChannelAction.brightness);
                DeviceParameter brightness = device.findStateByKey(ParamType.brightness);

                if (brightness == null)
                    return;

                int value;
                int red = 0, green = 0, blue = 0;
                if (brightness.intValue > 0) { //brightness is ON -> turn off
                    Log.d(Device.class.toString(), "Turning off -> Saving state to old states: " + device.deviceNumber);
                    DeviceTable.updateOldState(new DeviceParameter[]{brightness}, device.deviceNumber);

                    value = selectedAction.minInt;
                    if (device.findStateByKey(ParamType.demo).flag) {
                        red = green = blue = 255;
                    }
                } else {

                    //Check for olds states for device
                    DeviceParameter oldStatus = device.findStateByParam(ParamType.brightness);

                    if (oldStatus != null && oldStatus.intValue != 0) {
                        if (oldStatus.intValue > selectedAction.maxInt)
                            value = selectedAction.maxInt;
                        else
                            value = oldStatus.intValue;
                    } else {
                        Log.d(Device.class.toString(), "No old state -> using MAX value");
                        value = selectedAction.maxInt;
                    }
                }

                // The local command sends four channels, red, green, blue and brightness, in the
                // same order as actionStateParams. A cloud record sends only the brightness
                // channel and value.
                actionsBuilded = new DeviceChannel[]{
                        device.findActionByKey(ChannelAction.red),
                        device.findActionByKey(ChannelAction.green),
                        device.findActionByKey(ChannelAction.blue),
                        selectedAction
                };

                if (device.cloud)
                    actionsBuilded = new DeviceChannel[]{selectedAction};

                if (device.findStateByKey(ParamType.demo).flag) {
                    actionStateParams = new Object[]{red, green, blue, 0};

                    if (device.cloud)
                        actionStateParams = new Object[]{0};
                } else if (device.findStateByKey(ParamType.red).intValue == 0 && device.findStateByKey(ParamType.green).intValue == 0 && device.findStateByKey(ParamType.blue).intValue == 0) { //all colors are at 0 -> use white color
                    actionStateParams = new Object[]{255, 255, 255, 127};

                    if (device.cloud)
                        actionStateParams = new Object[]{127};

                } else {
                    int redValue = device.findStateByKey(ParamType.red).intValue;
                    int greenValue = device.findStateByKey(ParamType.green).intValue;
                    int blueValue = device.findStateByKey(ParamType.blue).intValue;

                    actionStateParams = new Object[]{redValue, greenValue, blueValue, value};

                    if (device.cloud)
                        actionStateParams = new Object[]{value};
                }
                selectedStateParam = value;
                break;

            // The white light brightness toggle follows the same save and restore rules as the
            // default case. White balance is resent unchanged: a stored "null" becomes 10, and
            // anything else is parsed as an integer.
            case white:
                selectedAction = device.findActionByKey(ChannelAction.brightness);
                DeviceParameter bright = device.findStateByKey(ParamType.brightness);
                int whiteBalance;

                if (bright == null)
                    return;

                if (bright.intValue > 0) { //brightness is ON -> turn off
                    Log.d(Device.class.toString(), "Turning off -> Saving state to old states: " + device.deviceNumber);
                    DeviceTable.updateOldState(new DeviceParameter[]{bright}, device.deviceNumber);
                    selectedStateParam = selectedAction.minInt;

                } else {

                    //Check for olds states for device
                    DeviceParameter oldStatus = device.findStateByParam(ParamType.brightness);

                    if (oldStatus != null && oldStatus.intValue != 0) {
                        if (oldStatus.intValue > selectedAction.maxInt)
                            selectedStateParam = selectedAction.maxInt;
                        else
                            selectedStateParam = oldStatus.intValue;
                    } else {
                        Log.d(Device.class.toString(), "No old state -> using MAX value");
                        selectedStateParam = selectedAction.maxInt;
                    }

                }
                actionsBuilded = new DeviceChannel[]{
                        selectedAction,
                        device.findActionByKey(ChannelAction.whiteBalance)
                };

                whiteBalance = device.findStateByKey(ParamType.whiteBalance).value.equalsIgnoreCase("null") ? 10 : Integer.parseInt(device.findStateByKey(ParamType.whiteBalance).value);

                actionStateParams = new Object[]{selectedStateParam, whiteBalance};
                // A cloud record sends only brightness; white balance is dropped from the command.
                if (device.cloud) {
                    actionsBuilded = new DeviceChannel[]{selectedAction};
                    actionStateParams = new Object[]{selectedStateParam};
                }

                break;

            // A detector is acted on only while its alarm is raised. It then sends the deactivate
            // channel, with a JSON null payload locally and true for cloud. With no alarm, nothing
            // is sent.
            case detector:
                DeviceParameter alarm = device.findStateByKey(ParamType.alarm);
                if(alarm == null)
                    return;
                if (alarm.flag) {
                    selectedStateParam = JSONObject.NULL;

                    if (device.cloud)
                        selectedStateParam = true;

                    selectedAction = device.findActionByKey(ChannelAction.deactivate);
                } else
                    return;
                break;

            // A shutter that is up is rolled down, and otherwise rolled up. The payload is JSON
            // null locally and true for cloud, the same convention as the detector.
            case shutters:
                DeviceParameter highState = device.findStateByKey(ParamType.rollUp);
                selectedStateParam = JSONObject.NULL;

                if (device.cloud)
                    selectedStateParam = true;

                if (highState == null)
                    return;
                if (highState.flag)
                    selectedAction = device.findActionByKey(ChannelAction.rollDown);
                else
                    selectedAction = device.findActionByKey(ChannelAction.rollUp);
                break;
        }

        // The single-channel cases only set selectedAction and selectedStateParam; here they are
        // wrapped into one-element arrays, so channels and values always line up by index.
        if (actionsBuilded == null)
            actionsBuilded = new DeviceChannel[]{selectedAction};

        if (actionStateParams == null)
            actionStateParams = new Object[]{selectedStateParam};

        if (device.cloud) {
            sendCloudCommand(device, actionsBuilded, actionStateParams, null, null);
        } else {
            // The busy flag expires after 10 seconds. For example, a last send at 1000 ms with the
            // clock at 12000 ms gives 1000 + 10000 < 12000, so the flag is cleared. While the flag
            // is still set, the send is skipped and a toast is shown.
            if (Preferences.INSTANCE.readLong("deviceInActionLastTime") + 10000 < Calendar.getInstance().getTimeInMillis())
                Preferences.INSTANCE.writeBoolean("deviceInAction", false);

            if (!Preferences.INSTANCE.readBoolean("deviceInAction")) {
                // The time and flag are written before sending, so a second tap within 10 seconds
                // is refused.
                Preferences.INSTANCE.writeLong("deviceInActionLastTime", Calendar.getInstance().getTimeInMillis());
                Preferences.INSTANCE.writeBoolean("deviceInAction", true);
                CloudRequestManager.INSTANCE.sendDeviceActionSilent(device.deviceNumber, actionsBuilded, actionStateParams);
            } else {
                Toast.makeText(Application.getInstance().getApplicationContext(), Application.getInstance().getString(R.string.deviceInProgress), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Compares current states position by position, ignoring case in the values. Arrays of
     * different lengths count as different. Both stateArrays and every value must be non-null.
     */
    public static boolean hasDifferentStates(Device dNew, Device dOld) {
        if (dNew.stateArray.length == dOld.stateArray.length) {
            int different = 0;
            for (int i = 0; i < dNew.stateArray.length; i++) {
                DeviceParameter one = dNew.stateArray[i];
                DeviceParameter two = dOld.stateArray[i];
                if (!one.value.equalsIgnoreCase(two.value))
                    different++;
            }
            return different != 0;
        }
        return true;
    }

    /**
     * Same positional, case-insensitive comparison, but a null array on either side counts as
     * different instead of throwing.
     */
    public static boolean hasDifferentValues(DeviceParameter[] one, DeviceParameter[] two) {

        if(one == null || two == null)
            return true;

        if (one.length == two.length) {
            int different = 0;
            for (int i = 0; i < one.length; i++) {
                DeviceParameter onState = one[i];
                DeviceParameter twoState = two[i];
                if (!onState.value.equalsIgnoreCase(twoState.value))
                    different++;
            }

            if(different != 0)
                return true;
            else
                return false;
        }
        return true;
    }

    /**
     * Applies a pushed status message to the stored cloud device whose deviceNumber equals the
     * message's "eui", among the devices registered under its "mac". Nothing happens without "eui"
     * or a matching cloud device. The message object itself is passed to buildStates, so every key
     * in it, including "mac" and "eui", becomes a state entry.
     */
    public static void handleStatusUpdate(JSONObject obj) throws JSONException {
        Device[] devices = DeviceTable.getByElanMac(obj.getString("mac"));
        if (devices != null && obj.has("eui")) {
            String eui = String.valueOf(obj.getLong("eui"));
            for (Device device : devices) {
                if (device.deviceNumber.equals(eui) && device.cloud) {
                    DeviceParameter[] newStats;

                    // The locked flag comes from the message's "read_only" when present. Otherwise
                    // the previously stored "locked" state is kept, and it defaults to false.
                    DeviceParameter locked = device.findStateByName("locked");

                    if(obj.has("read_only")) {
                        newStats = buildStates(obj, obj.getBoolean("read_only"));
                    } else if(locked != null) {
                        newStats = buildStates(obj, locked.flag);
                    } else {
                        newStats = buildStates(obj, false);
                    }
                    DeviceTable.updateState(newStats, device.deviceNumber);

                    // The widget is refreshed only for devices flagged for widget updates.
                    if (device.widgetUpdate) {
                        Application.getInstance().sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET));
                    }

                    boolean isDetector = false;
                    boolean activated = false;
                    boolean disarm = false;
                    // Scans the new states for alarm and disarm flags. Any battery state triggers
                    // a battery broadcast, whatever its value.
                    for (DeviceParameter parameter : newStats) {
                        if (parameter.type == ParamType.alarm) {
                            isDetector = true;
                            activated = parameter.flag;
                        }
                        if (parameter.type == ParamType.disarm)
                            disarm = parameter.flag;
                        if (parameter.type == ParamType.battery) {
                            Application.getInstance().sendBroadcast(new Intent("battery_notification"));
                        }
                    }

                    // Detector bookkeeping in Preferences uses a count and a list of device
                    // numbers, each ending in ";", such as "12;34;". Prefixing ";" before
                    // searching matches whole numbers only, so "112;" does not match 12.
                    if (isDetector) {
                        int detectorsActive = Preferences.INSTANCE.readInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive));
                        String alarms = Preferences.INSTANCE.readString(Application.getInstance().getString(R.string.alarmsOn));

                        if (activated) {
                            // An activated alarm is counted once per device, and only when not
                            // disarmed; counting it also clears the mute setting.
                            if (!disarm && !(";" + alarms).contains(";" + device.deviceNumber + ";")) {
                                Preferences.INSTANCE.writeBoolean(Application.getInstance().getString(R.string.muteAlarmAndVibrator), false);
                                Preferences.INSTANCE.writeInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive), ++detectorsActive);
                                alarms += device.deviceNumber + ";";
                            }
                        } else {
                            if (detectorsActive > 0) {
                                if ((";" + alarms).contains(";" + device.deviceNumber + ";")) {
                                    Preferences.INSTANCE.writeInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive), --detectorsActive);
                                    // Removes this device from the list. For example, "12;34;"
                                    // becomes ";12;34;", then ";34;" after the replace, then "34;"
                                    // after dropping the first character.
                                    alarms = (";" + alarms).replace(";" + device.deviceNumber + ";", ";").substring(1);
                                }
                            }
                        }

                        if (alarms.contains(";;"))
                            alarms = alarms.replace(";;", ";");
                        Preferences.INSTANCE.writeString(Application.getInstance().getString(R.string.alarmsOn), alarms);

                        // The count is read back after the updates. Any active detector starts the
                        // alarm unless disarmed, and zero stops it; both paths broadcast the
                        // detector notification.
                        int activeDetectors = Preferences.INSTANCE.readInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive));
                        if (activeDetectors > 0) {
                            if (!disarm) {
                                Application.startAlarm();
                                Application.getInstance().sendBroadcast(new Intent("detector_active_notification"));
                            }
                        } else {
                            Application.stopAlarm();
                            Application.getInstance().sendBroadcast(new Intent("detector_active_notification"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the bundled raw resource api_dev_map as UTF-8 text and returns the channels under the
     * key equal to productType, taken from its "properties" object. A read failure or a missing
     * type key gives an empty array, while malformed JSON throws JSONException.
     */
    public static DeviceChannel[] loadActionsForType(int productType) throws JSONException {
        DeviceChannel[] actions = new DeviceChannel[]{};
        String jsonString = null;
        try {
            InputStream is = Application.getInstance().getResources().openRawResource(R.raw.api_dev_map);
            StringWriter writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
                jsonString = writer.toString();
            } catch (IOException e) {
                Log.e(Device.class.toString(), e.getMessage(), e);
            } finally {
                // The stream is closed even when reading fails; a failed close is logged by the
                // outer catch.
                is.close();
            }
        } catch (IOException e) {
            Log.e(Device.class.toString(), e.getMessage(), e);
        }
        if (jsonString != null) {
            JSONObject obj = new JSONObject(jsonString);
            if (obj.has(String.valueOf(productType)))
                actions = parseActions(obj.getJSONObject(String.valueOf(productType)).getJSONObject("properties"));
        }
        return actions;
    }


    /**
     * Posts the command built by buildCommand to the cloud command URL. The stored auth token goes
     * in the jwt query parameter. The listeners may be null, as executeAction passes them.
     */
    public static void sendCloudCommand(Device deviceToZap, DeviceChannel[] actions, Object[] state, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String cloudToken = Preferences.INSTANCE.readString("CLOUD_AUTHKEY");

        String urlForaction = Application.getStringResource(R.string.cloud_ip_port) + "/tech/elanrf/command?jwt=" + cloudToken;

        JSONObject cloudCommand = buildCommand(deviceToZap, actions, state);



        CloudRpcClient.INSTANCE.sendRequest(Request.Method.POST, urlForaction, cloudCommand, listener, errorListener);
    }

    /**
     * Builds the cloud payload with the mac, a numeric dev_id and a numeric dev_type. A single
     * channel with a single value sends that channel's name as "fce" and the value as "value".
     * Several values on a cloud RGB device are sent as fce "rgb" with all values in one array. Any
     * other mix sets neither key. Exceptions, for example a non-numeric deviceNumber, are printed
     * and the partly filled object is returned.
     */
    public static JSONObject buildCommand(Device deviceToZap, DeviceChannel[] actions, Object[] state) {
        JSONObject commandObj = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            commandObj.put("mac", deviceToZap.mac);
            commandObj.put("dev_id", Long.valueOf(deviceToZap.deviceNumber));
            commandObj.put("dev_type", Integer.valueOf(deviceToZap.productType));
            if(actions.length == 1 && state.length == 1) {
                commandObj.put("fce", actions[0].name);
                commandObj.put("value", state[0]);
            } else if(detectCloudType(deviceToZap) == DeviceType.rgb) {
                commandObj.put("fce", "rgb");
                for(Object o: state) {
                    jsonArray.put(o);
                }
                commandObj.put("value", jsonArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return commandObj;
    }

    /**
     * Sets the device explicitly on or off instead of toggling, and always sends through
     * CloudRequestManager, without the busy flag check used in executeAction. A locked device is
     * left alone.
     */
    public static void sendStateUpdate(Device deviceToZap, boolean on) {
        if(deviceToZap.isLocked())
            return;

        Object selectedStateParam = JSONObject.NULL;
        DeviceChannel selectedAction = null;
        Object[] actionStateParams = null;
        DeviceChannel[] actionsBuilded = null;


        switch (getDeviceType(deviceToZap)) {

            // RGB sends the current red, green and blue values with brightness at maxInt for on or
            // minInt for off. Unlike executeAction, no old state is saved here.
            case rgb:
                Log.e(Device.class.toString(), "RGB case");
                selectedAction = deviceToZap.findActionByKey(DeviceChannel.ChannelAction.brightness);
                DeviceParameter brightness = deviceToZap.findStateByKey(ParamType.brightness);

                if (brightness == null)
                    return;

                int value;
                if(on)
                    value = selectedAction.maxInt;
                else
                    value = selectedAction.minInt;


                actionsBuilded = new DeviceChannel[]{
                        deviceToZap.findActionByKey(DeviceChannel.ChannelAction.red),
                        deviceToZap.findActionByKey(DeviceChannel.ChannelAction.green),
                        deviceToZap.findActionByKey(DeviceChannel.ChannelAction.blue),
                        selectedAction
                };

                int redValue = deviceToZap.findStateByKey(ParamType.red).intValue;
                int greenValue = deviceToZap.findStateByKey(ParamType.green).intValue;
                int blueValue = deviceToZap.findStateByKey(ParamType.blue).intValue;

                actionStateParams = new Object[]{redValue, greenValue, blueValue, value};
                selectedStateParam = value;
                Log.e(Device.class.toString(), actionsBuilded.length +" Length actions");
                Log.e(Device.class.toString(), actionStateParams.length +" Length actionStates");

                break;

            // Other types drive brightness to maxInt or minInt when a brightness state exists.
            // Otherwise they send the boolean directly on the "on" channel, or on the first
            // boolean-param channel. A device with neither state is skipped.
            default:
                DeviceParameter status = deviceToZap.findStateByKey(DeviceParameter.ParamType.brightness);
                if(status != null) {
                    selectedAction = deviceToZap.findActionByKey(DeviceChannel.ChannelAction.brightness);
                    if(on)
                        selectedStateParam = selectedAction.maxInt;
                    else
                        selectedStateParam = selectedAction.minInt;
                } else {
                    status = deviceToZap.findStateByKey(DeviceParameter.ParamType.on);
                    if(status == null)
                        return;


                    if(deviceToZap.findActionByKey(DeviceChannel.ChannelAction.on) == null)
                        selectedAction = deviceToZap.findActionByParam(DeviceChannel.ParamType.boolParam);
                    else
                        selectedAction = deviceToZap.findActionByKey(DeviceChannel.ChannelAction.on);

                    if(selectedAction == null)
                        return;

                    Log.e(Device.class.toString(), "zapinam ON/OFF default");
                    selectedStateParam = on;
                }
        }

        // As in executeAction, single selections are wrapped so that channel and value arrays have
        // matching length.
        if (actionsBuilded == null)
            actionsBuilded = new DeviceChannel[]{selectedAction};

        if (actionStateParams == null)
            actionStateParams = new Object[]{selectedStateParam};

        CloudRequestManager.INSTANCE.sendDeviceActionSilent(deviceToZap.deviceNumber, actionsBuilded, actionStateParams);
    }
}
