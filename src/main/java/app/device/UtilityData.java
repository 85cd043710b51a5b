/*
 * Serializable per-utility meter record holding consumption and cost buckets at hourly, daily,
 * weekly, monthly and yearly granularity, alongside tariff and meter identifiers. The constructor
 * pre-fills the four daily lists with 365 zeros and both month-by-day lists with twelve 31-slot
 * arrays, so callers can read or set entries by index straight away. The nested UtilityType enum
 * maps between constants, their lowercase labels, fixed English display names and localized
 * strings fetched through Application.
 */
package app.device;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UtilityData implements Serializable {

    public UtilityType type;
    public String title;
    public String description;
    public boolean enabled = false;
    public String totalAmount = "0.0";
    public double multiplier = 1.0;
    public double offset = 0.0;

    public byte[] rawHeader = new byte[4];
    public String comment = "";

    public int monthIndex = 0;
    public int dayIndex = 0;
    /**
     * Each hourly array has 24 slots, indices 0 to 23.
     */
    public float[] hourlyValues = new float[24];
    public float[] hourlyCosts = new float[24];
    // YEARLY
    public List<Float> dailyValues = new ArrayList<>();
    public float[] weeklyValues = new float[7];
    /**
     * Twelve arrays of 31 floats each, added by the constructor; for months shorter than 31 days
     * the trailing slots stay zero unless written.
     */
    public List<float[]> monthlyDailyValues = new ArrayList<>();
    public float[] monthlyValues = new float[12];

    public float[] hourlyPrevious = new float[24];
    public float[] hourlyTarget = new float[24];

    // COST
    // YEARLY
    public List<Float> dailyCosts = new ArrayList<>();
    public float[] weeklyCosts = new float[7];
    public List<float[]> monthlyDailyCosts = new ArrayList<>();
    public float[] monthlyCosts = new float[12];

    public boolean hasData = false;
    public List<Float> dailyTotals = new ArrayList<>();
    public List<Float> dailyAverages = new ArrayList<>();

    public double[] yearlyValues = new double[15];
    public double[] yearlyCosts = new double[16];
    public double totalConsumption = 0;
    public double totalCost = 0;
    public double minValue = 0;
    public double maxValue = 0;

    public double averageValue = 0;
    public double peakValue = 0;
    public double offPeakValue = 0;
    public double highValue = 0;
    public double lowValue = 0;
    public double baseValue = 0;
    public double baseCost = 0;
    public double peakCost = 0;
    public double offPeakCost = 0;
    public double lowCost = 0;
    public double highCost = 0;

    public String unitName = "";
    public String periodLabel = "";
    public String startDate = "";
    public String endDate = "";

    public String tariffName = "";
    public String customerId = "";
    public String meterNumber = "";
    public double rate = 0.0;

    /**
     * Pre-sizing is needed because an ArrayList starts empty and get or set at any index would
     * throw; the fixed-size arrays above need no such step.
     */
    public UtilityData() {
        for (int i = 0; i < 365; i++) {
            dailyValues.add(0.0f);
        }
        for (int i = 0; i < 365; i++) {
            dailyCosts.add(0.0f);
        }
        for (int i = 0; i < 365; i++) {
            dailyTotals.add(0.0f);
        }
        for (int i = 0; i < 365; i++) {
            dailyAverages.add(0.0f);
        }
        for (int i = 0; i < 12; i++) {
            monthlyDailyValues.add(new float[31]);
        }
        for (int i = 0; i < 12; i++) {
            monthlyDailyCosts.add(new float[31]);
        }
    }

    /**
     * Each constant carries a lowercase label, and the lookups below match on that label rather
     * than on the constant itself.
     */
    public enum UtilityType {
        none("none"),
        coldWater("cold water"),
        hotWater("hot water"),
        gas("gas"),
        electricity("electricity"),
        T1("t1"),
        T2("t2"),
        T3("t3"),
        T4("t4");

        public String label;

        UtilityType(String label) {

            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Switches on the label; none and electricity both fall to the default, so both yield
         * "Electricity".
         */
        public String getDisplayName() {
            switch (label) {
                case "cold water":
                    return "Cold Water";
                case "hot water":
                    return "Hot Water";
                case "gas":
                    return "Gas";
                case "t1":
                    return "T1";
                case "t2":
                    return "T2";
                case "t3":
                    return "T3";
                case "t4":
                    return "T4";
                default:
                    return "Electricity";
            }
        }

        /**
         * Unlike getDisplayName, none has its own case here, so only electricity reaches the
         * default resource.
         */
        public String getLocalizedName() {
            switch (label) {
                case "cold water":
                    return Application.getStringResource(R.string.coldWater);
                case "hot water":
                    return Application.getStringResource(R.string.hotWater);
                case "gas":
                    return Application.getStringResource(R.string.gas);
                case "t1":
                    return Application.getStringResource(R.string.T1);
                case "t2":
                    return Application.getStringResource(R.string.T2);
                case "t3":
                    return Application.getStringResource(R.string.T3);
                case "t4":
                    return Application.getStringResource(R.string.T4);
                case "none":
                    return Application.getStringResource(R.string.noneType);
                default:
                    return Application.getStringResource(R.string.electricity);
            }
        }

        /**
         * Reverse of getLocalizedName, comparing case-insensitively against each resource in turn;
         * the first match wins, so if two resources hold the same text the earlier check decides.
         * Null or unmatched input yields none.
         */
        public static UtilityType fromLocalizedName(String name) {
            if (Application.getStringResource(R.string.electricity).equalsIgnoreCase(name)) {
                return electricity;
            }
            if (Application.getStringResource(R.string.coldWater).equalsIgnoreCase(name)) {
                return coldWater;
            }
            if (Application.getStringResource(R.string.hotWater).equalsIgnoreCase(name)) {
                return hotWater;
            }
            if (Application.getStringResource(R.string.gas).equalsIgnoreCase(name)) {
                return gas;
            }
            if (Application.getStringResource(R.string.T1).equalsIgnoreCase(name)) {
                return T1;
            }
            if (Application.getStringResource(R.string.T2).equalsIgnoreCase(name)) {
                return T2;
            }
            if (Application.getStringResource(R.string.T3).equalsIgnoreCase(name)) {
                return T3;
            }
            if (Application.getStringResource(R.string.T4).equalsIgnoreCase(name)) {
                return T4;
            }
            return none;
        }

        /**
         * Parses a utility type from its non-localized label string.
         * Returns coldWater as default if no match is found.
         */
        public static UtilityType fromLabel(String label) {
            // Walks constants in declaration order; for example "Gas" matches the gas label "gas"
            // ignoring case, while null matches nothing.
            for (UtilityType type : values()) {
                if (type.label.equalsIgnoreCase(label)) {
                    return type;
                }
            }
            return coldWater;
        }

        public static UtilityType parseTariff(String tariff) {
            // Constants are visited in declaration order: none, coldWater, hotWater, gas and
            // electricity compare their label exactly and case-sensitively, and on reaching T1 the
            // loop returns electricity. So "gas" gives gas, while "t2", "Gas", null or any other
            // unmatched string gives electricity.
            for (UtilityType ut : UtilityType.values()) {
                if (ut == UtilityType.T1 || ut == UtilityType.T2 || ut == UtilityType.T3 || ut == UtilityType.T4) {
                    return UtilityType.electricity;
                } else {
                    if (ut.label.equals(tariff)) {
                        return ut;
                    }
                }
            }
            return coldWater;
        }
    }
}
