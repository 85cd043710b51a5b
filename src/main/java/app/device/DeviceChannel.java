/*
 * Describes one device channel parsed from JSON: its name, value type, value range and divisor,
 * and the action derived from its name. The JSON constructor reads the type first, then maps the
 * name and type to a ChannelAction, then reads the range fields that belong to that type. Equality
 * and the string form rely on the name alone.
 */
package app.device;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceChannel implements Serializable {

    public enum ChannelAction {
        on,
        red,
        green,
        blue,
        brightness,
        rollUp,
        notDefined,
        rollDown,
        notDefinedInt,
        notDefinedBool,
        timeAction, // set_time
        stop,
        safeon,
        power,
        requestedTemperatue,
        openWindowSensitivity,
        openWindowOffTime,
        mode,
        correction,
        deviceAction,
        controll,
        whiteBalance,
        automat,
        motor,
        gateStop,
        gateOpen,
        gateClose,
        gateInterpositionOpen,
        gateInterpositionClose,
        deactivate,
        disarm,
        temperature,
        temperatureIn,
        temperatureOut,
        openState,
        ;

        /**
         * Tests run top to bottom and the first match wins, so exact names come before broader
         * substring tests: "stop" gives stop but "gate stop" gives gateStop, and "set time" gives
         * timeAction before the bare "time" test could yield openWindowOffTime. "R", "G" and "B"
         * match in either case, while "A" matches only in upper case.
         */
        public static ChannelAction of(String chname, ParamType paramType) {
            if (chname.equals("on")) {
                return on;
            } else if (chname.equals("safe on")) {
                return safeon;
            } else if (chname.equals("open state") || chname.equals("open_state")) {
                return openState;
            } else if (chname.equals("brightness") || (chname.equals("A"))) {
                return brightness;
            } else if (chname.equals("red") || (chname.equalsIgnoreCase("R"))) {
                return red;
            } else if (chname.equals("blue") || (chname.equalsIgnoreCase("B"))) {
                return blue;
            } else if (chname.equals("green") || (chname.equalsIgnoreCase("G"))) {
                return green;
            } else if (chname.equals("roll up") || chname.equals("up")) {
                return rollUp;
            } else if (chname.equals("roll down") || chname.equals("down")) {
                return rollDown;
            } else if (chname.equals("stop")) {
                return stop;
            } else if (chname.contains("set time") || chname.contains("set_time") || chname.equals("set_delayed_on") || chname.equals("set_delayed_off") || chname.equals("set_increase") || chname.equals("set_decrease")) {
                return timeAction;
            } else if (chname.contains("requested temperature")) {
                return requestedTemperatue;
            } else if (chname.equals("temperature_in")) {
                return temperatureIn;
            } else if (chname.equals("temperature_out")) {
                return temperatureOut;
            } else if (chname.equals("temperature") || chname.equals("actual_temp")) {
                return temperature;
            } else if (chname.contains("open window sensitivity") || chname.contains("sens")) {
                return openWindowSensitivity;
            } else if (chname.contains("open window off time") || chname.contains("time")) {
                return openWindowOffTime;
            } else if (chname.contains("mode")) {
                return mode;
            } else if (chname.contains("device action")) {
                return deviceAction;
            } else if (chname.contains("correction")) {
                return correction;
            } else if (chname.contains("controll") || chname.contains("control")) {
                return controll;
            } else if (chname.contains("white balance") || chname.equals("white")) {
                return whiteBalance;
            } else if (chname.contains("automat")) {
                return automat;
            } else if (chname.contains("motor")) {
                return motor;
            } else if (chname.contains("power")) {
                return power;
            } else if (chname.contains("stop")) {
                return gateStop;
            } else if (chname.contains("intermediate position: open")) {
                return gateInterpositionOpen;
            } else if (chname.contains("intermediate position: close")) {
                return gateInterpositionClose;
            } else if (chname.contains("open")) {
                // Reached only after the open state and intermediate position tests, so a name
                // like "gate open" yields gateOpen here.
                return gateOpen;
            } else if (chname.contains("close")) {
                return gateClose;
            } else if (chname.contains("deactivate") || chname.contains("ack")) {
                return deactivate;
            } else if (chname.contains("disarm")) {
                return disarm;
            }

            // Unrecognised names fall back by type: realParam and twos_com reach the default
            // branch and give notDefined, the same as noParam.
            switch (paramType) {
                default:
                case noParam:
                    return notDefined;
                case intParam:
                    return notDefinedInt;
                case boolParam:
                    return notDefinedBool;
            }
        }
    }
    public enum ParamType {
        noParam,
        intParam,
        boolParam,
        realParam,
        twos_com
    }
    public int maxInt;              // max, min and step for intParam
    public int minInt;
    public int stepInt;
    public double maxValue;         // same but for realParam
    public double minValue;
    public double stepValue;
    /**
     * Stays 0.0 unless the JSON has an equation with a divide value; twos_com channels default to
     * 100 instead.
     */
    public double divisor = 0.0;
    public String name;
    public ParamType paramType;
    public ChannelAction action;

    public DeviceChannel() {

    }

    /**
     * Matching is exact and case-sensitive, so "Int" or any unlisted type yields noParam.
     */
    public final ParamType parseParamType(String string) {

        if (string.equals("bool"))
            return ParamType.boolParam;
        else if (string.equals("int")) {
            return ParamType.intParam;
        } else if (string.equals("number")) {
            return ParamType.realParam;
        } else if (string.equals("twos_com")) {
            return ParamType.twos_com;
        }
        return ParamType.noParam;
    }

    @Override
    public boolean equals(Object obj) {
        // Only names are compared, so two channels with the same name but different types or
        // ranges are equal.
        if (obj instanceof DeviceChannel)
            return ((DeviceChannel)obj).name.equals(name);
        return super.equals(obj);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The "type" key is required, since getString throws JSONException without it; the action
     * depends on the parsed type, so parseParamType must run first.
     */
    public DeviceChannel(String name, JSONObject json) throws JSONException {
        this.name = name;
        paramType = parseParamType(json.getString("type"));
        action = ChannelAction.of(name, paramType);
        switch (paramType) {
            case realParam:
                // isNull is also true for an absent key, so missing bounds default to max 100, min
                // 0 and step 10; e.g. {"type":"int","max":255} gives 255, 0 and 10 with divisor 0.
                maxValue = (json.isNull("max") ? 100D : json.getDouble("max"));
                minValue  = (json.isNull("min") ? 0D : json.getDouble("min"));
                stepValue  = (json.isNull("step") ? 10D : json.getDouble("step"));
                if (json.has("equation")) {
                    // An equation without divide leaves divisor at 0.
                    divisor = json.getJSONObject("equation").isNull("divide") ? 0D : json.getJSONObject("equation").getDouble("divide");
                }
                break;
            case intParam:
                maxInt = (json.isNull("max") ? 100 : json.getInt("max"));
                minInt  = (json.isNull("min") ? 0 : json.getInt("min"));
                stepInt  = (json.isNull("step") ? 10 : json.getInt("step"));
                if (json.has("equation")) {
                    divisor = json.getJSONObject("equation").isNull("divide") ? 0D : json.getJSONObject("equation").getDouble("divide");
                }
                break;
            case twos_com:
                // Unlike the numeric cases, twos_com requires an equation object, and a missing
                // divide gives 100; bool and noParam channels keep only name, type and action.
                divisor = json.getJSONObject("equation").isNull("divide") ? 100D : json.getJSONObject("equation").getDouble("divide");
                break;
        }
    }
}
