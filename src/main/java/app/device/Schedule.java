package app.device;

import android.content.Intent;

import app.database.DeviceTable;

import cz.dratemex.ihcmarf.common.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule implements Serializable {

    public boolean active = false;
    public String label;
    public String autoshId;
    public String macAddress;
    public String mac;
    public int scheduleId;
    public String description;
    public String note;
    public String schedule;
    public Device.DeviceKind type;
    public Device[] devices;
    public Device[] targets;
    public Setting[] settings;
    public Day[] days;

    public Schedule() {
    }

    public static void handleSaveResponse(JSONObject inf) throws JSONException {
        if ((inf.has("result") ? inf.getBoolean("result") : false)) {
            int id = inf.getInt("schedule_id");
            Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCHEDULE_SAVE_SUCCESS").putExtra("SCHEDULE_ALTER_SCHEDULE_ID", id));
        } else
            Application.getInstance().sendBroadcast(new Intent("INTENT_CLOUD_SCHEDULE_SAVE_FAILED"));
    }

    public static void handleDeleteResponse(JSONObject inf) throws JSONException {
        if ((inf.has("result") ? inf.getBoolean("result") : false)) {
            String macAddress = inf.getString("mac");
            int scheduleId = inf.getInt("schedule_id");
            Application.getInstance().sendBroadcast(new Intent("SCHEDULE_DELETE_SUCCESS").putExtra("SCHEDULE_DELETE_SCHEDULE_ID", scheduleId).putExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS", macAddress));
        } else {
            if (inf.getInt("err_code") == 254)
                Application.getInstance().sendBroadcast(new Intent("SCHEDULE_DELETE_NOT_EXISTS"));
            if (inf.getInt("err_code") == 255)
                Application.getInstance().sendBroadcast(new Intent("SCHEDULE_DELETE_FAIL"));
        }
    }

    public Schedule(JSONObject inf, String macAddress) throws JSONException {
        /*
         *   Retrieve old schedule
         */
        label = inf.getString("label");
        this.mac = macAddress;
        autoshId = String.valueOf(inf.getInt("autosh_id"));
        type = Device.DeviceKind.parseSimpleKind(inf.getString("schedule_type"));
        schedule = inf.getString("schedule");
        active = true;
    }

    public static Device[] parseDevices(String deviceIds) throws JSONException {
        JSONArray jdcs = new JSONArray(deviceIds);
        Device[] ands = new Device[jdcs.length()];
        for (int i = 0; i < jdcs.length(); i++)
            ands[i] = DeviceTable.getByServerId(jdcs.getString(i));
        return ands;
    }

    public Schedule(Device.DeviceKind type) {
        this.type = type;
        switch (type) {
            case switch_type: {
                settings = new Setting[2];
                settings[0] = new Setting(1, "on", -1, -1, -1, -1);
                settings[1] = new Setting(0, "off", -1, -1, -1, -1);
            }
            break;
            case shutters_type: {
                settings = new Setting[2];
                settings[0] = new Setting(1, "up", -1, -1, -1, -1);
                settings[1] = new Setting(2, "down", -1, -1, -1, -1);
            }
            break;
            case diming_type: {
                settings = new Setting[5];
                settings[0] = new Setting(1, "0", -1, -1, -1, -1);
                settings[1] = new Setting(2, "30", -1, -1, -1, -1);
                settings[2] = new Setting(3, "50", -1, -1, -1, -1);
                settings[3] = new Setting(4, "70", -1, -1, -1, -1);
                settings[4] = new Setting(5, "100", -1, -1, -1, -1);
            }
            break;
            case rgb: {
                settings = new Setting[5];
                settings[0] = new Setting(1, "0", 255, 255, 255, -1);
                settings[1] = new Setting(2, "76", 255, 255, 255, -1);
                settings[2] = new Setting(3, "127", 255, 255, 255, -1);
                settings[3] = new Setting(4, "191", 255, 255, 255, -1);
                settings[4] = new Setting(5, "255", 255, 255, 255, -1);
            }
            break;
            case white: {
                settings = new Setting[5];
                settings[0] = new Setting(1, "0", 255, -1, -1, 10);
                settings[1] = new Setting(2, "76", 255, -1, -1, 10);
                settings[2] = new Setting(3, "127", 255, -1, -1, 10);
                settings[3] = new Setting(4, "191", 255, -1, -1, 10);
                settings[4] = new Setting(5, "255", 255, -1, -1, 10);
            }
            break;

        }
        days = new Day[7];
        days[0] = new Day("monday", type);
        days[1] = new Day("tuesday", type);
        days[2] = new Day("wednesday", type);
        days[3] = new Day("thursday", type);
        days[4] = new Day("friday", type);
        days[5] = new Day("saturday", type);
        days[6] = new Day("sunday", type);
        for (Day df : days) {
            df.recalculate();
        }
    }

    public static List<Device> asList(Device[] arg) {
        List<Device> af = new ArrayList<>();
        af.addAll(Arrays.asList(arg));
        return af;
    }

    public static Device[] toArray(List<Device> arg) {
        return arg.toArray(new Device[arg.size()]);
    }

    public static String joinNames(List<Device> arg) {
        try {
            String f = "";
            for (Device d : arg)
                f += d.label + ", ";
            return f.substring(0, f.lastIndexOf(", "));
        } catch (Exception x) {
            return null;
        }
    }

    public Setting findSetting(int nm) {
        if (settings == null)
            return null;
        for (Setting aSettings : settings)
            if (aSettings.index == nm)
                return aSettings;
        return null;
    }

    public static Setting[] parseSettings(String inf, Device.DeviceKind type, boolean isCloud) throws JSONException {
        JSONObject obj = new JSONObject(inf);
        Iterator<String> it = obj.keys();
        Setting[] settings = new Setting[obj.length()];
        int index = 0;
        while (it.hasNext()) {
            String df = it.next();
            JSONObject object;

            if (isCloud && (type == Device.DeviceKind.switch_type || type == Device.DeviceKind.shutters_type))
                object = obj;
            else
                object = obj.getJSONObject(df);
            Setting setting = new Setting();
            setting.index = Integer.valueOf(df);
            if (type != Device.DeviceKind.switch_type)
                if (isCloud)
                    setting.index++;
            if (type == Device.DeviceKind.rgb) {
                if (object.has("brightness"))
                    setting.label = String.valueOf(object.getInt("brightness"));
                if (object.has("R"))
                    setting.red = object.getInt("R");
                if (object.has("red"))
                    setting.red = object.getInt("red");
                if (object.has("G"))
                    setting.green = object.getInt("G");
                if (object.has("green"))
                    setting.green = object.getInt("green");
                if (object.has("B"))
                    setting.blue = object.getInt("B");
                if (object.has("blue"))
                    setting.blue = object.getInt("blue");
            } else if (type == Device.DeviceKind.white) {
                if (object.has("brightness"))
                    setting.label = String.valueOf(object.getInt("brightness"));
                if (object.has("white"))
                    setting.white = object.getInt("white");
            } else if (type == Device.DeviceKind.diming_type) {
                if (object.has("brightness"))
                    setting.label = String.valueOf(object.getInt("brightness"));
                else
                    setting.label = String.valueOf(object.getInt("value"));
            } else {
                if (isCloud)
                    setting.label = object.getString(df);
                else
                    setting.label = object.getString("value");
            }
            settings[index++] = setting;
        }
        Arrays.sort(settings);
        return settings;
    }

    public Day findDay(int nm) {
        if (days == null)
            return null;
        String day;
        switch (nm) {
            case 1: {
                day = "tuesday";
            }
            break;
            case 2: {
                day = "wednesday";
            }
            break;
            case 3: {
                day = "thursday";
            }
            break;
            case 4: {
                day = "friday";
            }
            break;
            case 5: {
                day = "saturday";
            }
            break;
            case 6: {
                day = "sunday";
            }
            break;
            default: {
                day = "monday";
            }
            break;
        }
        for (Day df : days)
            if (df.name.equals(day))
                return df;
        return null;
    }

    public static Day[] parseDays(String inf, Device.DeviceKind type, boolean isCloud) throws JSONException {
        JSONObject object = new JSONObject(inf);
        Iterator<String> it = object.keys();
        Day[] days = new Day[object.length()];
        int x = 0;
        while (it.hasNext()) {
            String nm = it.next();
            JSONArray df = object.getJSONArray(nm);
            Day day = new Day();
            day.name = nm;
            day.type = type;
            day.slots = new ArrayList<>();
            int time = 0;
            for (int i = 0; i < df.length(); i++) {
                JSONObject stIn = df.getJSONObject(i);
                Slot slot = new Slot();
                slot.duration = stIn.getInt("duration");
                time += slot.duration;
                if (type == Device.DeviceKind.diming_type)
                    slot.mode = stIn.getInt("mode");
                else if (type == Device.DeviceKind.rgb || type == Device.DeviceKind.white)
                    slot.mode = stIn.getInt("mode");
                else
                    slot.mode = stIn.getInt("mode");

                if (type != Device.DeviceKind.switch_type)
                    if (isCloud)
                        slot.mode++;

                day.slots.add(slot);
                // fill the rest of the day with a default slot
                if (i == df.length() - 1 && time < 24 * 60) {
                    Slot jbb = new Slot();
                    jbb.duration = 24 * 60 - time;
                    jbb.mode = day.fillMode();
                    day.slots.add(jbb);
                }
            }
            day.recalculate();
            days[x++] = day;
        }
        return days;
    }

    public static class Setting implements Comparable<Setting>, Serializable {
        public int index;
        public String label;
        public int red;
        public int blue;
        public int green;
        public int white;


        public Setting() {
        }

        @Override
        public int compareTo(Setting o) {
            return index - o.index;
        }

        public Setting(int index, String label, int red, int green, int blue, int white) {
            this.index = index;
            this.label = label;
            if (red >= 0 && green >= 0 && blue >= 0) {
                this.red = red;
                this.green = green;
                this.blue = blue;
            }
            if (white >= 0)
                this.white = white;
        }
    }

    public static class Day implements Serializable {
        public String name;
        public ArrayList<Slot> slots;
        public Device.DeviceKind type;


        public Day() {
        }

        public Day(String nm, Device.DeviceKind type) {
            name = nm;
            this.type = type;
            slots = new ArrayList<>();
            switch (type) {
                case switch_type: {
                    slots.add(new Slot(0, 24 * 60));
                }
                break;
                case shutters_type: {
                    slots.add(new Slot(2, 24 * 60));
                }
                break;
                case diming_type:
                case rgb:
                case white: {
                    slots.add(new Slot(1, 24 * 60));
                }
                break;
            }
        }

        public void adjust(boolean ques, int loc) {
            Slot last = slots.get(loc);
            if (ques) {
                //down
                while (loc >= 1) {
                    Slot current = slots.get(loc);
                    loc--;
                    Slot next = findPrevUnsettled(loc);
                    if (current.endMin == current.startMin) {
                        if (next.endMin <= next.origEnd)
                            continue;
                        current.endMin = last.startMin;
                    }

                    next.endMin = current.startMin;
                    if (next.endMin < next.startMin)
                        next.endMin = next.startMin;
                }
            } else {
                int sz = slots.size();
                //top
                while (loc < sz - 1) {
                    Slot current = slots.get(loc++);
                    Slot next = findUnsettled(loc);
                    if (current.endMin == current.startMin) {
                        if (next.startMin >= next.origStart)
                            continue;
                        current.startMin = last.endMin;
                    }
                    next.startMin = current.endMin;
                    if (next.startMin > next.endMin)
                        next.startMin = next.endMin;
                }
            }
        }

        public void recalculate() {
            int n = 0;
            for (Slot o : slots) {
                o.startMin = o.origStart = n;
                o.endMin = o.origEnd = (n + o.duration);
                n = (o.endMin);
            }
        }

        public final Slot findUnsettled(int nm) {
            Slot last = null;
            int sz = slots.size();
            for (int i = nm; i < sz; i++) {
                last = slots.get(i);
                if (last.startMin != last.endMin)
                    break;
            }
            return last;
        }

        public int normalize(int pos) {
            pos = removeEmpty(pos);
            pos = removeMerged(pos);
            commit();
            return pos;
        }

        public final int removeMerged(int pos) {
            for (int i = slots.size() - 1; i >= 1; i--) {
                Slot current = slots.get(i);
                Slot previous = slots.get(i - 1);
                if (current.mode == previous.mode) {
                    previous.endMin = current.endMin;
                    slots.remove(current);
                    if (pos >= i)
                        pos--;
                }
            }
            return pos;
        }

        public final int removeEmpty(int pos) {
            for (int i = slots.size() - 1; i >= 0; i--) {
                Slot current = slots.get(i);
                if (current.startMin >= current.endMin) {
                    slots.remove(i);
                    if (pos >= i)
                        pos--;
                }

            }
            return pos;
        }

        // the mode of a slot that fills a gap in the day: off for a switch
        public int fillMode() {
            return type == Device.DeviceKind.switch_type ? 0 : 1;
        }

        public int applySlot(Slot slot, int pos) {
            if (pos == -1)
                return addSlot(slot);
            else
                return replaceSlot(slot, pos);
        }

        public int setModeForType(Integer nm, Device.DeviceKind type) {
            if (nm == 0 && slots.size() == 1)
                return -1;
            Slot st = slots.get(nm);
            switch (type) {
                case switch_type:
                    st.mode = 0;
                    break;
                case shutters_type:
                    st.mode = 2;
                    break;
                case diming_type:
                case rgb:
                case white:
                    st.mode = 1;
            }
            return normalize(-1);
        }

        public final int replaceSlot(Slot nSlot, int pos) {
            Slot oSlot = slots.get(pos);
            Slot nSlt;
            if (oSlot.startMin != nSlot.startMin) {
                nSlt = findPrevUnsettled(pos - 1);
                if (nSlt != null)
                    nSlt.endMin = nSlot.startMin;
                else {
                    Slot filler = new Slot();
                    filler.mode = fillMode();
                    filler.startMin = 0;
                    filler.endMin = nSlot.startMin;
                    slots.add(0, filler);
                    pos++;
                }
            }
            if (oSlot.endMin != nSlot.endMin) {
                nSlt = findUnsettled(pos + 1);
                if (nSlt != null)
                    nSlt.startMin = (nSlot.endMin);
                else {
                    Slot filler = new Slot();
                    filler.mode = fillMode();
                    filler.startMin = (nSlot.endMin);
                    filler.endMin = 24 * 60;
                    slots.add(slots.size(), filler);
                }
            }
            oSlot.startMin = (nSlot.startMin);
            oSlot.endMin = (nSlot.endMin);
            oSlot.mode = (nSlot.mode);
            for (Slot o : slots)
                if (o.startMin > nSlot.startMin && o.endMin < nSlot.endMin)
                    o.startMin = o.endMin;
            pos = normalize(pos);
            adjust(true, pos);
            adjust(false, pos);
            return normalize(pos);
        }

        public final Slot findPrevUnsettled(int nm) {
            Slot last = null;
            for (int i = nm; i >= 0; i--) {
                last = slots.get(i);
                if (last.startMin != last.endMin)
                    return last;
            }
            return last;
        }

        public final int addSlot(Slot nSlot) {
            Slot get = null;
            int pos = -1;
            int dex = 0;
            Slot jbb = null;
            for (Slot o : slots) {
                if (o.endMin > nSlot.startMin) {
                    pos = dex + 1;
                    // the new slot lies inside this one: split off the remainder
                    if (o.endMin > nSlot.endMin) {
                        get = jbb = new Slot();
                        get.startMin = (nSlot.endMin);
                        get.endMin = (o.endMin);
                        get.mode = (o.mode);
                        o.endMin = (nSlot.startMin);

                        dex = pos + 1;
                        break;
                    }
                    o.endMin = (nSlot.startMin);
                    if (o.startMin > nSlot.startMin)
                        o.startMin = (o.endMin);
                }
                dex++;
            }
            slots.add(pos, nSlot);
            if (jbb != null)
                slots.add(dex, jbb);
            return normalize(-1);
        }

        public void commit() {
            for (Slot sl : slots) {
                sl.origStart = sl.startMin;
                sl.origEnd = sl.endMin;
            }
        }
    }

    public static class Slot implements Serializable {
        public int mode;
        public int duration;
        public int startMin;
        public int endMin;
        public int origStart;
        public int origEnd;

        public Slot(int mode, int duration) {
            this.mode = mode;
            this.duration = duration;

        }

        public Slot() {
        }
    }
}
