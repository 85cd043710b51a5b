/*
 * Serializable usage summary for one utility type across a start-to-end span, holding totals, peak
 * and off-peak splits and chart labels, with a nested per-interval entry.
 */
package app.device;

import java.io.Serializable;

import org.json.JSONArray;

public class UsageRecord implements Serializable {
    public long id = -1;
    public double average;
    public String[] labels;
    public long startTime;
    public long endTime;
    /**
     * Transient, so serialization drops it and it is null after deserializing until reset assigns
     * a fresh array.
     */
    public transient JSONArray jsonData;
    public UtilityData.UtilityType utilityType;

    public double cost;

    public double energy;

    public double peakEnergy;
    public double offPeakEnergy;
    public double peakCost;
    public double offPeakCost;

    public double minimum;
    public double maximum;
    public String[] monthLabels;
    public String[] hourLabels;
    public String[] dayLabels;
    public String[] yearLabels;

    /**
     * Clears only average, labels and JSON data; cost, energy and the other figures keep their
     * previous values.
     */
    public void reset(UtilityData.UtilityType utilityType) {
        this.utilityType = utilityType;
        this.average = 0;
        this.labels = new String[0];
        this.jsonData = new JSONArray();
    }

    public static class UsageEntry implements Serializable {
        public UtilityData.UtilityType utilityType;
        public long start;
        public long end;
        public double amount;
    }
}
