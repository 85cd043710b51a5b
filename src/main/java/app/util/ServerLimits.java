/*
 * Copies feature and device limits from a server JSON object into Preferences.INSTANCE under fixed
 * keys, and static getters read them back. parseAll walks the top-level keys and passes each known
 * section to its parser, skipping unknown ones. Each getter returns the last value written for its
 * key, by a parse or by setDefaults, since parsers write only what they find. A missing required
 * field makes a parser throw JSONException, which parseAll does not catch, so the sections after
 * it in iteration order are not parsed.
 */
package app.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLimits {

    public static final Double DEFAULT_LIMIT_HIGH = 40d;
    public static final Double DEFAULT_LIMIT_LOW = 10d;

    /**
     * Written only when heatcoolarea has a temperature offset that includes a step, so otherwise
     * this returns whatever Preferences holds for that key.
     */
    public static float getHeatCoolTemperatureOffsetStep() {
        return Preferences.INSTANCE.readFloat("heat_cool_areatemperature_offsetstep");
    }

    /**
     * Both counts are required; setDefaults seeds them with 40 and 70.
     */
    public static void parseActors(JSONObject json) throws JSONException {
        Preferences.INSTANCE.writeInteger("actors_max", Integer.valueOf(json.getInt("max count")));
        Preferences.INSTANCE.writeInteger("actors_extreme", Integer.valueOf(json.getInt("extreme count")));
    }

    /**
     * Both the schedules and devices sub-objects must be present, each with its own max count.
     */
    public static void parseAutomat(JSONObject json) throws JSONException {
        JSONObject schedules = json.getJSONObject("schedules");
        Preferences.INSTANCE.writeInteger("automat_schedules_max", Integer.valueOf(schedules.getInt("max count")));
        JSONObject devices = json.getJSONObject("devices");
        Preferences.INSTANCE.writeInteger("automat_devices_max", Integer.valueOf(devices.getInt("max count")));
    }

    /**
     * setDefaults does not seed cameramax_count, so it exists only after a camera section is
     * parsed.
     */
    public static void parseCamera(JSONObject json) throws JSONException {
        Preferences.INSTANCE.writeInteger("cameramax_count", Integer.valueOf(json.getInt("max count")));
    }

    /**
     * The heating and cooling device counts are required. The temperature offset and the section's
     * own max count are optional. Inside the offset, max and min are required and step is
     * optional. An optional value that is absent leaves its stored key untouched.
     */
    public static void parseHeatCoolArea(JSONObject json) throws JSONException {
        JSONObject heating = json.getJSONObject("heating devices");
        Preferences.INSTANCE.writeInteger("heat_cool_areaheating_devicesmax_count", Integer.valueOf(heating.getInt("max count")));
        JSONObject cooling = json.getJSONObject("cooling devices");
        Preferences.INSTANCE.writeInteger("heat_cool_areacooling_devicesmax_count", Integer.valueOf(cooling.getInt("max count")));
        if (json.has("temperature offset")) {
            JSONObject temperatureOffset = json.getJSONObject("temperature offset");
            Preferences.INSTANCE.writeFloat("heat_cool_areatemperature_offsetmax", Float.valueOf((float) temperatureOffset.getDouble("max")));
            Preferences.INSTANCE.writeFloat("heat_cool_areatemperature_offsetmin", Float.valueOf((float) temperatureOffset.getDouble("min")));
            if (temperatureOffset.has("step")) {
                Preferences.INSTANCE.writeFloat("heat_cool_areatemperature_offsetstep", Float.valueOf((float) temperatureOffset.getDouble("step")));
            }
        }
        // Without this key heat_cool_areamax_count keeps its earlier value, e.g. 16 from
        // setDefaults.
        if (json.has("max count")) {
            Preferences.INSTANCE.writeInteger("heat_cool_areamax_count", Integer.valueOf(json.getInt("max count")));
        }
    }

    /**
     * Keys must match exactly, case and spacing included, so "RFSTI-11, RFTI-10B" must appear
     * verbatim. E.g. {"camera":{"max count":4},"other":{}} writes cameramax_count = 4 and ignores
     * other. A matched key whose value is not an object makes getJSONObject throw.
     */
    public static void parseAll(JSONObject json) throws JSONException {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals("heatcoolarea")) {
                parseHeatCoolArea(json.getJSONObject(key));
            } else if (key.equals("camera")) {
                parseCamera(json.getJSONObject(key));
            } else if (key.equals("timeschedule")) {
                parseTimeSchedule(json.getJSONObject(key));
            } else if (key.equals("schedules")) {
                parseSchedules(json.getJSONObject(key));
            } else if (key.equals("central sources")) {
                parseSources(json.getJSONObject(key));
            } else if (key.equals("automat")) {
                parseAutomat(json.getJSONObject(key));
            } else if (key.equals("actors")) {
                parseActors(json.getJSONObject(key));
            } else if (key.equals("RFTC-10G")) {
                parseRftc(json.getJSONObject(key));
            } else if (key.equals("RFSTI-11, RFTI-10B")) {
                parseRfstiRfti(json.getJSONObject(key));
            } else if (key.equals("RFATV")) {
                parseRfatv(json.getJSONObject(key));
            }
        }
    }

    /**
     * parseRfatv, parseRfstiRfti and parseRftc share one shape: a required temperature offset with
     * required max, min and step, each narrowed from double to float and stored under that
     * parser's own key prefix.
     */
    public static void parseRfatv(JSONObject json) throws JSONException {
        JSONObject temperatureOffset = json.getJSONObject("temperature offset");
        Preferences.INSTANCE.writeFloat("rfatv_max", Float.valueOf((float) temperatureOffset.getDouble("max")));
        Preferences.INSTANCE.writeFloat("rfatv_min", Float.valueOf((float) temperatureOffset.getDouble("min")));
        Preferences.INSTANCE.writeFloat("rfatv_step", Float.valueOf((float) temperatureOffset.getDouble("step")));
    }

    public static void parseRfstiRfti(JSONObject json) throws JSONException {
        JSONObject temperatureOffset = json.getJSONObject("temperature offset");
        Preferences.INSTANCE.writeFloat("rfsti_rfti_max", Float.valueOf((float) temperatureOffset.getDouble("max")));
        Preferences.INSTANCE.writeFloat("rfsti_rfti_min", Float.valueOf((float) temperatureOffset.getDouble("min")));
        Preferences.INSTANCE.writeFloat("rfsti_rfti_step", Float.valueOf((float) temperatureOffset.getDouble("step")));
    }

    public static void parseRftc(JSONObject json) throws JSONException {
        JSONObject temperatureOffset = json.getJSONObject("temperature offset");
        Preferences.INSTANCE.writeFloat("rftc_max", Float.valueOf((float) temperatureOffset.getDouble("max")));
        Preferences.INSTANCE.writeFloat("rftc_min", Float.valueOf((float) temperatureOffset.getDouble("min")));
        Preferences.INSTANCE.writeFloat("rftc_step", Float.valueOf((float) temperatureOffset.getDouble("step")));
    }

    /**
     * Needs a top-level max count plus an interval object with its own max count; setDefaults
     * seeds these two as 16 and 8.
     */
    public static void parseSchedules(JSONObject json) throws JSONException {
        Preferences.INSTANCE.writeInteger("schedules_max", Integer.valueOf(json.getInt("max count")));
        JSONObject interval = json.getJSONObject("interval");
        Preferences.INSTANCE.writeInteger("schedules_interval_max", Integer.valueOf(interval.getInt("max count")));
    }

    public static void parseSources(JSONObject json) throws JSONException {
        Preferences.INSTANCE.writeInteger("sources_max", Integer.valueOf(json.getInt("max count")));
    }

    /**
     * Hysteresis and mode temperature limits from the timeschedule section are stored under
     * heat_cool_area keys. So the heat-cool hysteresis and temperature getters read values written
     * here, not by parseHeatCoolArea. All three sub-objects are required.
     */
    public static void parseTimeSchedule(JSONObject json) throws JSONException {
        JSONObject hysteresis = json.getJSONObject("hysteresis");
        Preferences.INSTANCE.writeFloat("heat_cool_areahysteresismax", Float.valueOf((float) hysteresis.getDouble("max")));
        Preferences.INSTANCE.writeFloat("heat_cool_areahysteresismin", Float.valueOf((float) hysteresis.getDouble("min")));
        JSONObject modeTemperature = json.getJSONObject("mode temperature");
        Preferences.INSTANCE.writeFloat("heat_cool_areatemperaturemax", Float.valueOf((float) modeTemperature.getDouble("max")));
        Preferences.INSTANCE.writeFloat("heat_cool_areatemperaturemin", Float.valueOf((float) modeTemperature.getDouble("min")));
        JSONObject timeInterval = json.getJSONObject("time interval");
        Preferences.INSTANCE.writeInteger("time_intervalmax_count", Integer.valueOf(timeInterval.getInt("max count")));
    }

    public static int getSourcesMax() {
        return Preferences.INSTANCE.readInteger("sources_max");
    }

    public static float getHeatCoolTemperatureMax() {
        return Preferences.INSTANCE.readFloat("heat_cool_areatemperaturemax");
    }

    public static float getHeatCoolTemperatureOffsetMin() {
        return Preferences.INSTANCE.readFloat("heat_cool_areatemperature_offsetmin");
    }

    public static float getHeatCoolHysteresisMin() {
        return Preferences.INSTANCE.readFloat("heat_cool_areahysteresismin");
    }

    public static float getHeatCoolTemperatureMin() {
        return Preferences.INSTANCE.readFloat("heat_cool_areatemperaturemin");
    }

    /**
     * Written only by parseRfatv; setDefaults seeds none of the float limits, so these stay unset
     * until that section is parsed.
     */
    public static float getRfatvMax() {
        return Preferences.INSTANCE.readFloat("rfatv_max");
    }

    public static float getRfatvMin() {
        return Preferences.INSTANCE.readFloat("rfatv_min");
    }

    public static float getRfatvStep() {
        return Preferences.INSTANCE.readFloat("rfatv_step");
    }

    public static float getRfstiRftiMax() {
        return Preferences.INSTANCE.readFloat("rfsti_rfti_max");
    }

    public static float getRfstiRftiMin() {
        return Preferences.INSTANCE.readFloat("rfsti_rfti_min");
    }

    public static float getRfstiRftiStep() {
        return Preferences.INSTANCE.readFloat("rfsti_rfti_step");
    }

    public static float getRftcMax() {
        return Preferences.INSTANCE.readFloat("rftc_max");
    }

    public static float getRftcMin() {
        return Preferences.INSTANCE.readFloat("rftc_min");
    }

    public static float getRftcStep() {
        return Preferences.INSTANCE.readFloat("rftc_step");
    }

    /**
     * Seeds only integer counts: no float ranges, no camera count and no heating or cooling device
     * counts.
     */
    public static void setDefaults() {
        int value10 = 10;
        int value40 = 40;
        Preferences.INSTANCE.writeInteger("automat_schedules_max", value10);
        Preferences.INSTANCE.writeInteger("automat_devices_max", value10);
        Preferences.INSTANCE.writeInteger("actors_max", value40);
        Preferences.INSTANCE.writeInteger("actors_extreme", 70);

        // After this reassignment value10 holds 8 and value40 holds 16. So time_intervalmax_count
        // and schedules_interval_max get 8, while schedules_max and heat_cool_areamax_count get
        // 16.
        value10 = 8;
        value40 = 16;
        Preferences.INSTANCE.writeInteger("time_intervalmax_count", value10);
        Preferences.INSTANCE.writeInteger("schedules_max", value40);
        Preferences.INSTANCE.writeInteger("schedules_interval_max", value10);
        Preferences.INSTANCE.writeInteger("heat_cool_areamax_count", value40);
    }

    public static int getAutomatDevicesMax() {
        return Preferences.INSTANCE.readInteger("automat_devices_max");
    }

    public static int getSchedulesMax() {
        return Preferences.INSTANCE.readInteger("schedules_max");
    }

    /**
     * 70 after setDefaults, until an actors section supplies its extreme count.
     */
    public static int getActorsExtreme() {
        return Preferences.INSTANCE.readInteger("actors_extreme");
    }

    public static float getHeatCoolHysteresisMax() {
        return Preferences.INSTANCE.readFloat("heat_cool_areahysteresismax");
    }

    public static int getActorsMax() {
        return Preferences.INSTANCE.readInteger("actors_max");
    }

    /**
     * 16 after setDefaults unless the heatcoolarea section carried its own max count.
     */
    public static int getHeatCoolAreaMaxCount() {
        return Preferences.INSTANCE.readInteger("heat_cool_areamax_count");
    }

    public static float getHeatCoolTemperatureOffsetMax() {
        return Preferences.INSTANCE.readFloat("heat_cool_areatemperature_offsetmax");
    }

    /**
     * Written only by parseHeatCoolArea; setDefaults leaves this key unset.
     */
    public static int getHeatCoolHeatingDevicesMaxCount() {
        return Preferences.INSTANCE.readInteger("heat_cool_areaheating_devicesmax_count");
    }

    public static int getSchedulesIntervalMax() {
        return Preferences.INSTANCE.readInteger("schedules_interval_max");
    }

    public static int getAutomatSchedulesMax() {
        return Preferences.INSTANCE.readInteger("automat_schedules_max");
    }

    public static int getHeatCoolCoolingDevicesMaxCount() {
        return Preferences.INSTANCE.readInteger("heat_cool_areacooling_devicesmax_count");
    }
}
