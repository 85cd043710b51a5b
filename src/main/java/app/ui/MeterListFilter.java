/*
 * Rebuilds the energy fragment's meter list for its bar chart, or refreshes the totals view,
 * depending on which child the overview switcher shows. For child 1 it loads the used devices once
 * into the fragment's meter array. It then filters that array by the fragment's current view code
 * into a fresh list and hands the list, the view code and the period index to updateData. Any
 * other child hides the total price layout, shows the bottom price button and calls
 * callPostTotals. All state is read and written on the fragment through its static accessors.
 */
package app.ui;

import android.view.View;

import cz.dratemex.ihc_mairf_cloud.R;
import app.database.EnergyDeviceTable;
import app.device.UtilityData;

import java.util.ArrayList;

/**
 * It touches views, so it has to run on the UI thread.
 */
public class MeterListFilter implements Runnable {
    public final EnergyOverviewFragment meterDataFragment;

    public MeterListFilter(EnergyOverviewFragment nd) {
        meterDataFragment = nd;
    }

    @Override
    public void run() {

        // With a null switcher the run does nothing at all.
        if (EnergyOverviewFragment.getOverviewSwitcher(meterDataFragment) != null) {
            //Prepocitani vlastnich hodnot 
            int index = EnergyOverviewFragment.getOverviewSwitcher(meterDataFragment).getDisplayedChild();

            // Only displayed child 1 filters meters. Child 0 and every child from 2 up take the
            // totals branch.
            if(index == 1) {
                // The device list is fetched only while the array is still null, and later runs
                // reuse it. The second null check covers getUsedDevices returning null: then
                // neither the list nor the chart is touched.
                if (EnergyOverviewFragment.getMeterArray(meterDataFragment) == null) {
                    EnergyOverviewFragment.setMeterArray(meterDataFragment, EnergyDeviceTable.getUsedDevices());
                }

                // The unused flag is cleared on every pass through this branch, even when no
                // devices were found.
                EnergyOverviewFragment.setFlagUnused(meterDataFragment, false);

                if (EnergyOverviewFragment.getMeterArray(meterDataFragment) != null) {

                    // A new list replaces the old one on each run, so matches never pile up across
                    // calls.
                    EnergyOverviewFragment.setMeterList(meterDataFragment, new ArrayList<>());

                    for (int i = 0; i < EnergyOverviewFragment.getMeterArray(meterDataFragment).length; i++) {

                        // For every view code, names ending in _OST or _OFFSET are skipped before
                        // any filter runs. For example, a TOT name that ends in _OFFSET is dropped
                        // even in view 0.
                        if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.endsWith("_OST") ||
                                EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.endsWith("_OFFSET"))
                            continue;

                        // View 0 keeps meters of any type. The one exception is names containing
                        // FORW_ACTIVE_ENERGY, which stay only if they also contain TOT:
                        // FORW_ACTIVE_ENERGY_TOT passes, FORW_ACTIVE_ENERGY_L1 does not.
                        if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 0) {

                            if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("FORW_ACTIVE_ENERGY")) {
                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("TOT"))
                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                            }

                            else
                                EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);

                        }//Filtr vod - spotreba i naklady
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 1 && (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.coldWater || EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.hotWater)) {
                            // View 1 keeps both cold and hot water meters; views 8 and 9 below
                            // keep only cold or only hot water.
                            EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                        } else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 8 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.coldWater) {
                            EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                        } else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 9 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.hotWater) {
                            EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                        }
                            //Filtr plynu
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 2 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.gas) {
                            EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                        }
                            //Filtr elektriky celkem
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 10 &&
                                (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.electricity
                                        || EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T1
                                        || EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T2
                                        || EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T3
                                        || EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T4)) {

                            // View 10 applies the same TOT rule as view 0, but only to meters
                            // typed electricity or T1 to T4.
                            if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("FORW_ACTIVE_ENERGY")) {
                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("TOT"))
                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                            }

                            else
                                EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                        }
                            //Filtr elektriky podle tarifu
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 3 && (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.electricity)) {

                            // In view 3, electricity meters are matched against the fragment's
                            // selected meter, which must be set. If its name contains
                            // FORW_ACTIVE_ENERGY, only forward-active TOT meters pass. Otherwise a
                            // meter passes when its name contains the selected name.
                            if (EnergyOverviewFragment.getSelectedMeter(meterDataFragment).unitName.contains("FORW_ACTIVE_ENERGY")) {
                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("FORW_ACTIVE_ENERGY") && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("TOT"))
                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                            }
                            else {
                                // A selected name starting with T1 loses its first three
                                // characters before matching. So T1_X_L1 becomes X_L1, and T2_X_L1
                                // and T3_X_L1 then match too.
                                String unitName = EnergyOverviewFragment.getSelectedMeter(meterDataFragment).unitName;
                                if(unitName.startsWith("T1"))
                                    unitName = unitName.substring(3);

                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains(unitName))
                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                            }

                        } else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 3 && (
                                EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T1 ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T2 ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T3 ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.T4)) {
                            // Meters typed T1 to T4 all pass in view 3 without a name check.
                            // Meters typed electricity never get here, because the branch above
                            // already took them.
                            EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                        }
                            //Filtr elektriky podle L1,L2 a L3 v pripade tarifu 1
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 4 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.electricity) {
                            // Views 4 to 7 pick one tariff's per-phase electricity meters by name
                            // prefix: T1 for view 4, T2 for 5, T3 for 6 and T4 for 7. Each must
                            // also contain _L1, _L2 or _L3. In view 5, T2_X_L3 passes while
                            // T1_X_L3 and T2_X_TOT do not.
                            if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.startsWith("T1")) {
                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L1") || EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L2") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L3")) {
                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                                }
                            }
                        }
                        //Filtr elektriky podle L1,L2 a L3 v pripade tarifu 2
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 5 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.electricity) {
                            if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.startsWith("T2")) {
                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L1") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L2") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L3")) {

                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                                }
                            }
                        }
                        //Filtr elektriky podle L1,L2 a L3 v pripade tarifu 3
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 6 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.electricity) {
                            if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.startsWith("T3")) {

                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L1") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L2") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L3")) {

                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                                }
                            }

                        }
                        //Filtr elektriky podle L1,L2 a L3 v pripade tarifu 4
                        else if (EnergyOverviewFragment.getCurrentView(meterDataFragment) == 7 && EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].type == UtilityData.UtilityType.electricity) {
                            if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.startsWith("T4")) {

                                if (EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L1") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L2") ||
                                        EnergyOverviewFragment.getMeterArray(meterDataFragment)[i].unitName.contains("_L3")) {

                                    EnergyOverviewFragment.getMeterList(meterDataFragment).add(EnergyOverviewFragment.getMeterArray(meterDataFragment)[i]);
                                }
                            }
                        }
                    }

                    // The chart gets the new list even when nothing matched. For example, a view
                    // code not handled above, such as 11, sends an empty list.
                    EnergyOverviewFragment.getAllBars(meterDataFragment).updateData(EnergyOverviewFragment.getMeterList(meterDataFragment), EnergyOverviewFragment.getCurrentView(meterDataFragment), EnergyOverviewFragment.getPeriodIndex(meterDataFragment));
                }
            } else {
                //gas
                EnergyOverviewFragment.getRootView(meterDataFragment).findViewById(R.id.totalPriceLayout).setVisibility(View.INVISIBLE);
                // The price layout is made INVISIBLE rather than GONE, so it keeps its space while
                // the button is shown and the totals are posted.
                EnergyOverviewFragment.getRootView(meterDataFragment).findViewById(R.id.bottomPriceValButton).setVisibility(View.VISIBLE);
                EnergyOverviewFragment.callPostTotals(meterDataFragment);
            }
        }
    }
}
