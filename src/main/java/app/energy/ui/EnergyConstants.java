/*
 * Shared keys and labels for the energy screens: five energy channel keys, three phase names, four
 * tariff names and two meter type names, the second of which SensorPickListener requires.
 */
package app.energy.ui;

public class EnergyConstants {
    
    public static final String[] ENERGY_CHANNEL_KEYS = {
            "FORW_ACTIVE_ENERGY",
            "REV_ACTIVE_ENERGY",
            "FORW_ACTIVE_FUN_ENERGY",
            "EXTERNAL1_PULSES",
            "EXTERNAL2_PULSES"
    };
    
    public static final String[] PHASES = {"L1", "L2", "L3"};
    
    public static final String[] TARIFFS = {"T1", "T2", "T3", "T4"};
    
    public static final String[] METER_TYPES = {"RFPM", "RFTM"};
}
