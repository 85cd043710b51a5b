/*
 * Models one room. It is built either from a house-description JSON entry with a "room info"
 * object and an optional "floorplan", or from a label, a floor id and a JSON object carrying
 * "room_type". The key drives equality. The room type is resolved through
 * RoomType.fromNameOrLabel. applyReadings can later fill in the temperature from sensor
 * parameters.
 */
package app.device;

import android.provider.BaseColumns;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Room implements BaseColumns, Serializable {
    public long roomId = -1;
    public String key;
    public String label;
    public RoomType type;
    public String json;
    public String imageUrl;
    public String protocol = "rf";
    public String floorId;
    public String houseId;
    public boolean isCreated = false;
    /**
     * Integer.MAX_VALUE remains until applyReadings finds a temperature reading.
     */
    public int temperature = Integer.MAX_VALUE;

    public Room(JSONObject object, String key, String houseId, String floorId) throws JSONException {
        this.key = key;
        this.houseId = houseId;
        this.floorId = floorId;
        JSONObject roomInfo = object.getJSONObject("room info");
        this.label = roomInfo.getString("label");

        if (roomInfo.has("type")) {
            this.type = RoomType.fromNameOrLabel(roomInfo.getString("type"));
        } else {
            this.type = RoomType.notDefined;
        }
        this.json = object.toString();
        // isNull is true for both a missing key and JSON null, so imageUrl stays null in either
        // case.
        if (object.isNull("floorplan")) {
            return;
        }
        try {
            JSONObject floorplan = object.getJSONObject("floorplan");
            // A floorplan that is not an object or lacks "image" is ignored, and imageUrl stays
            // null.
            imageUrl = floorplan.getString("image");
        } catch (JSONException ex) {
            // no image
        }
    }

    public void applyReadings(DeviceParameter[] sensors) {
        if (sensors == null) {
            return;
        }

        // The first temperature or temperatureIn parameter wins, and the cast truncates toward
        // zero, so 21.7 becomes 21. If no such parameter exists, the previous value is kept.
        for (DeviceParameter device : sensors) {
            if (device.type == DeviceParameter.ParamType.temperature || device.type == DeviceParameter.ParamType.temperatureIn) {
                this.temperature = (int) device.doubleValue;
                break;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Room) {
            // Rooms match on key, and two null keys count as equal. Any other type falls back to
            // identity comparison.
            return this.key == null ? ((Room) o).key == null : this.key.equals(((Room) o).key);
        }

        return super.equals(o);
    }

    public Room(JSONObject roomInfo, String label, String floorId) throws JSONException {
        this.label = label;
        this.floorId = floorId;
        // For example, label "Kitchen" and floor "2" give the key "Kitchen;2".
        this.key = this.label + ";" + this.floorId;
        if (roomInfo.has("room_type")) {
            this.type = RoomType.fromNameOrLabel(roomInfo.getString("room_type"));
        } else {
            this.type = RoomType.notDefined;
        }
        isCreated = true;
    }

    public Room() {}

    public enum RoomType {
        notDefined("notDefined"),
        toilet("toilet"),
        bathroom("bathroom"),
        living_room("living room"),
        bar("bar"),
        garden("garden"),
        garage("garage"),
        guestroom("guestroom"),
        study("study"),
        misc("misc"),
        workroom("workroom"),
        child_room("child room"),
        cellar("cellar"),
        dining_room("dining room"),
        bedroom("bedroom"),
        laundry("laundry"),
        hall("hall"),
        pool("pool"),
        kitchen("kitchen"),
        ground_floor("ground floor"),
        floor("floor"),
        wine_cellar("wine cellar"),
        house("house"),
        gym("gym");
        public String displayName;

        RoomType(String displayName) {

            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public RoomType withDisplayName(String displName) {
            this.displayName = displName;
            return this;
        }

        public static RoomType fromNameOrLabel(String type) {
            // The match is case-sensitive and accepts both forms, so "living_room" and "living
            // room" both resolve to living_room. A null type throws.
            String replType = type.replace("_", " ");
            for (RoomType rt : RoomType.values()) {
                if (rt.displayName.equals(type) || rt.displayName.equals(replType)) {
                    return rt;
                }

            }

            // An unmatched type is written into the single shared notDefined constant. Every later
            // read of notDefined.displayName sees the most recent unmatched string, and a later
            // lookup of that same string returns notDefined.
            return notDefined.withDisplayName(type);
        }
    }

}
