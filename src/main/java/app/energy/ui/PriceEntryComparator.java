/*
 * Orders price entries by ascending start; Long.compare avoids the overflow that subtracting two
 * longs could cause.
 */
package app.energy.ui;

import app.device.UsageRecord;

import java.util.Comparator;

public final class PriceEntryComparator implements Comparator<UsageRecord.UsageEntry> {
    @Override
    public int compare(UsageRecord.UsageEntry o1, UsageRecord.UsageEntry o2) {
        return Long.compare(o1.start, o2.start);
    }
}
