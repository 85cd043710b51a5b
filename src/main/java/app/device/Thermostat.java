/*
 * Holds a thermostat's settings, with the mode defaulting to heating. ThermostatMode maps stored
 * string values back to constants.
 */
package app.device;

public class Thermostat {
    public String name;
    public String zone;
    public boolean holdEnabled = false;
    public int pollInterval = 5;
    public long lastUpdate;
    public String deviceId;
    public String serial;
    public ThermostatMode mode = ThermostatMode.heating;
    public String[] presets;
    public String temperatureUnit;

    public enum ThermostatMode {
        heating("heating"),
        cooling("cooling"),
        heatcool("heatcool"),
        notDefined("");

        public String value;

        ThermostatMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Changes the value on the shared enum constant, which affects every later getValue and
         * fromValue lookup.
         */
        public ThermostatMode setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Exact, case-sensitive match on value; anything unmatched, "" included, gives notDefined.
         * A null argument also falls through to notDefined.
         */
        public static ThermostatMode fromValue(String value) {
            for (ThermostatMode thermostatMode : values()) {
                if (thermostatMode.value.equals(value)) {
                    return thermostatMode;
                }
            }
            return notDefined;
        }
    }

}
