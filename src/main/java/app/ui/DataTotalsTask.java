/*
 * Computes the nine values behind the energy overview and passes them as a Float array to the
 * fragment's callUpdateValues. The used meters are loaded from the device table and cached on the
 * fragment after the first successful load. Each kept meter adds to water, gas or electricity
 * totals for the fragment's selected period. The first three slots are fixed at 1, and slots 3 to
 * 8 hold current/last pairs for water, gas and electricity. The fragment's view type decides which
 * of two pair sets fills those slots.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;

import app.database.EnergyDeviceTable;
import app.device.UtilityData;

public class DataTotalsTask implements Runnable {

    public final EnergyOverviewFragment owner;

    public DataTotalsTask(EnergyOverviewFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Float[] result;
        // The device table is queried only while the fragment holds no list, so later runs reuse
        // the cached one; if the query also gives null, an array of nine null Floats is sent
        // instead.
        if(EnergyOverviewFragment.getMeterArray(owner) == null){
            EnergyOverviewFragment.setMeterArray(owner, EnergyDeviceTable.getUsedDevices());
        }
        if(EnergyOverviewFragment.getMeterArray(owner) != null) {
            Log.e("IMM", "ActualDataUpdate - doInBackground");
            float currentGold = 0, lastGold = 0, currentCopper = 0, lastCopper = 0, currentBlackCoal = 0, lastBlackCoal = 0, currentBrownCoal = 0, lastBrownCoal = 0;
            float currentOilCol = 0, currentOilRow = 0, lastOilCol = 0, lastOilRow = 0;

            for (UtilityData mer : EnergyOverviewFragment.getMeterArray(owner)) {
                // phase meters are only counted when they are external
                if (mer.unitName.contains("L1") || mer.unitName.contains("L2") || mer.unitName.contains("L3")) {
                    if (!mer.unitName.contains("EXTERNAL")) {
                        continue;
                    }
                }
                // Names ending in _OST, _OFFSET or a bare underscore are skipped whatever their
                // type.
                if (mer.unitName.endsWith("_OST")) {
                    continue;
                } else if (mer.unitName.endsWith("_OFFSET")) {
                    continue;
                } else if (mer.unitName.endsWith("_")) {
                    continue;
                }
                //set 0 if TotalAmount is empty
                if (TextUtils.isEmpty(mer.totalAmount)) mer.totalAmount = "0.0";

                // These are indexes into yearlyCosts. Any period index other than 1 to 3 keeps
                // slots 0/1 for current/last and 8/9 for the second pair. Periods 1, 2 and 3 move
                // both pairs by two each, so period 2 reads 4/5 and 12/13. Period 3 reads up to
                // slot 15, so yearlyCosts needs at least 16 entries then.
                int current = 0, last = 1, currentOil = 8, lastOil = 9;
                switch (EnergyOverviewFragment.getPeriodIndex(owner)) {
                    case 1:
                        current = 2;
                        last = 3;
                        currentOil = 10;
                        lastOil = 11;
                        break;
                    case 2:
                        current = 4;
                        last = 5;
                        currentOil = 12;
                        lastOil = 13;
                        break;
                    case 3:
                        current = 6;
                        last = 7;
                        currentOil = 14;
                        lastOil = 15;
                        break;
                }

                // Period 4 ignores yearlyCosts and adds the meter's reading instead, computed as
                // totalAmount divided by multiplier plus offset. For example, "1500" with
                // multiplier 10 and offset 2 adds 152. In that case the last and second-pair
                // totals stay 0. A totalAmount that is not numeric makes Float.valueOf throw,
                // which ends the run before the fragment is updated.
                if ((mer.type == UtilityData.UtilityType.coldWater || mer.type == UtilityData.UtilityType.hotWater)) {
                    if (EnergyOverviewFragment.getPeriodIndex(owner) == 4) {
                        currentGold += (float) (Float.valueOf(mer.totalAmount) / mer.multiplier + mer.offset);
                    } else {
                        currentGold += mer.yearlyCosts[current];
                        lastGold += mer.yearlyCosts[last];
                        currentOilCol += mer.yearlyCosts[currentOil];
                        lastOilCol += mer.yearlyCosts[lastOil];
                    }
                }

                if (mer.type == UtilityData.UtilityType.gas) {
                    if (EnergyOverviewFragment.getPeriodIndex(owner) == 4) {
                        currentBlackCoal += (float) (Float.valueOf(mer.totalAmount) / mer.multiplier + mer.offset);
                    } else {
                        currentBlackCoal += mer.yearlyCosts[current];
                        lastBlackCoal += mer.yearlyCosts[last];
                        currentOilRow += mer.yearlyCosts[currentOil];
                        lastOilRow += mer.yearlyCosts[lastOil];
                    }
                }

                // Plain electricity and the tariff types T1 to T4 all add into the same
                // electricity totals.
                if (mer.type == UtilityData.UtilityType.electricity || mer.type == UtilityData.UtilityType.T1 || mer.type == UtilityData.UtilityType.T2 ||
                        mer.type == UtilityData.UtilityType.T3 || mer.type == UtilityData.UtilityType.T4) {
                    if (EnergyOverviewFragment.getPeriodIndex(owner) == 4) {
                        currentCopper += (float) (Float.valueOf(mer.totalAmount) / mer.multiplier + mer.offset);
                    } else {
                        currentCopper += mer.yearlyCosts[current];
                        lastCopper += mer.yearlyCosts[last];
                        currentBrownCoal += mer.yearlyCosts[currentOil];
                        lastBrownCoal += mer.yearlyCosts[lastOil];
                    }
                }
            }
            // View type 6 reports the current/last pairs per utility; any other view type reports
            // the second pair from slots 8 onward, in the same water, gas, electricity order.
            if (EnergyOverviewFragment.getViewType(owner) == 6) {
                result = new Float[]{
                        (float) 1,
                        (float) 1,
                        (float) 1,
                        currentGold,
                        lastGold,
                        currentBlackCoal,
                        lastBlackCoal,
                        currentCopper,
                        lastCopper,
                };
            } else {
                result = new Float[]{
                        (float) 1,
                        (float) 1,
                        (float) 1,
                        currentOilCol,
                        lastOilCol,
                        currentOilRow,
                        lastOilRow,
                        currentBrownCoal,
                        lastBrownCoal,
                };
            }
        }else{
            result = new Float[9];
        }
        // The fragment is called in both cases, with a filled array or nine nulls.
        EnergyOverviewFragment.callUpdateValues(owner, result);
    }
}
