/*
 * Shows one utility's consumption or cost chart and lets the user move between utilities,
 * electricity tariffs and phases. Intent extras set the starting view, chart period and utility.
 * setView then records the view in type and subType, redraws the four selector icons and picks
 * energyType, tariff and phase. refreshGraph reads the used devices and takes the first device
 * that fits that state. It scales that device's series by its multiplier, swaps in summed totals
 * for the overview views, and hands either values or costs to the chart and its left axis. Icon
 * clicks and Back call setView, then refreshGraph; the two title clicks switch between values and
 * costs and redraw, and onResume redraws too.
 */
package cz.dratemex.ihcmarf.energy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.EnergyChart;
import cz.dratemex.ihcmarf.view.EnergyChartLeftAxisY;

import app.ui.ServiceAwareActivity;
import app.util.Preferences;
import app.device.UtilityData;
import app.database.EnergyDeviceTable;
import app.energy.ui.DetailLayoutListener;

import java.util.Calendar;
import java.util.Locale;

/**
 * Passes itself to setOnClickListener for the titles and icons, so the superclass must implement
 * View.OnClickListener; onClick below is that override.
 */
public class ActivityEnergyDetail extends ServiceAwareActivity {

    /**
     * Title rows that switch the chart to values or to costs; the two mode images show which is
     * active. They are bound in jsouPodTarify, so onCreate must call it before any of these images
     * is set.
     */
    public RelativeLayout mValueTitle;
    public RelativeLayout mPriceTitle;
    public ImageView mValueMode;
    public ImageView mPriceMode;

    
    public String[] units = { "W" , "G" , "E" };
    //Aktualni typ grafu v tomto pohledu
    public int graphType = 0;
    //Jaky tarif/faze kdyz zobrazuju elektriku
    public int energySelect = 0;
    //Vybrany druh energie
    public UtilityData.UtilityType energyType = UtilityData.UtilityType.coldWater;
    //Co zobrazuju
    public int type = 0;
    /**
     * Tariff filter for electricity: "T1" to "T4", or empty for none. setView clears it and sets
     * it again from type or subType before each refresh. An empty string makes the contains checks
     * in refreshGraph match every unit name.
     */
    public String currentTariff = "";
    /**
     * Phase filter, "L1" to "L3" or empty; it is set only in the phase views (type 4 to 7 with
     * subType 1 to 3).
     */
    public String currentPhase = "";
    /**
     * Series last sent to the chart, and its costs. refreshGraph assigns new arrays here whenever
     * a device matches; the empty-result path replaces only the values.
     */
    public float[] currentItemValue = new float[32];
    public float[] currentItemPrice = new float[32];
    /**
     * Chart mode flags, kept opposite by onClick. showGraph true means consumption values with a
     * unit label; false means costs with the currency label. refreshGraph reads only showGraph.
     */
    public boolean showPrices;
    public boolean showGraph;
    public HorizontalScrollView mHorizontalScrollView;
    public EnergyChart mBar;
    public EnergyChartLeftAxisY mBarLeftSide;
    public boolean whiteTheme = false;
    /**
     * True while the current view is a sub-selection that Back should leave by stepping up rather
     * than by closing. setView sets it and clears it again for the plain water, gas and
     * electricity views and for the default overview.
     */
    public boolean jsouSubvybery = false;


    /**
     * Static accessor returning the given activity's scroll view; it reads the field, so it is
     * null until onCreate has bound it.
     */
    public static HorizontalScrollView getM_hsv(ActivityEnergyDetail aTD) {
        return aTD.mHorizontalScrollView;
    }

    /**
     * Static accessor returning the given activity's chart; null until onCreate has bound it.
     */
    public static EnergyChart getM_db(ActivityEnergyDetail aTD) {
        return aTD.mBar;
    }


    /**
     * Binds the title rows and mode images, registers this activity as click listener on them and
     * on the four icons, then hides icon3. It must run after setContentView, because findViewById
     * finds nothing before the layout is set, and every onClick branch depends on these
     * registrations.
     */
    private void jsouPodTarify(){
        mValueTitle = (RelativeLayout) findViewById(R.id.title_value);
        mPriceTitle = (RelativeLayout) findViewById(R.id.title_price);

        mValueMode = (ImageView) findViewById(R.id.mode_value);
        mPriceMode = (ImageView) findViewById(R.id.mode_price);



        mValueTitle.setOnClickListener( this);
        mPriceTitle.setOnClickListener( this);

        findViewById(R.id.icon1).setOnClickListener(this);
        findViewById(R.id.icon2).setOnClickListener(this);

            findViewById(R.id.icon3).setOnClickListener(this);
            findViewById(R.id.icon4).setOnClickListener(this);


            // icon3 starts hidden. setView shows it again through showAllIcons and hides it once
            // more in the water, gas, plain electricity and overview views.
            findViewById(R.id.icon3).setVisibility(View.GONE);

    }

    /**
     * Finds the first used device whose type equals energyType and that passes the electricity
     * tariff and phase filters, picks that device's series for graphType, and draws it. The loop
     * breaks after the first drawn device, so device order decides which one is shown when several
     * match. A device without a usable series is skipped and the search goes on. When a device
     * list exists but nothing matches, a zero series of the period's length is drawn; a null list
     * leaves the chart unchanged.
     */
    public final void refreshGraph() {
        boolean somethingFound = false;
        UtilityData[] devices = EnergyDeviceTable.getUsedDevices();

        if (devices != null) {
            for (UtilityData device : devices) {
                float[] tempValues = null;
                float[] tempPrices = null;
                //Je dany druh energie ten co chci ?
                if (device.type == energyType) {
                    if (energyType == UtilityData.UtilityType.electricity) {
                        // energySelect comes from the SELECTED_ELE_TYPE preference; 0 filters by
                        // tariff. With no phase, a unit must contain both the tariff and "TOT", so
                        // for tariff "T2" a name like "T2 TOT" passes. With an empty
                        // currentTariff, any unit containing "TOT" passes. With a phase, the name
                        // must contain both the tariff and the phase, e.g. "T1" and "L2".
                        if (energySelect == 0) { //Tarifikace

                            if (TextUtils.isEmpty(currentPhase)) {
                                //Nemam vybranou fazi, tak hledam celkovou hodnotu uvnitr jednotlivych tarifu
                                if (!device.unitName.contains(currentTariff) || !device.unitName.contains("TOT"))
                                    continue;
                            } else {
                                //Mam vybranou fazi, takze vyhodim vsechno s jinym tarifem nebo celkove hodnoty tarifu
                                if (!device.unitName.contains(currentTariff) || !device.unitName.contains(currentPhase))
                                    continue;
                            }
                        } else if (energySelect == 1) { //Fazovani
                            // energySelect 1 matches units by exact name against the RFTM_ELE_T1
                            // to T4 preferences. With no tariff, or a tariff other than T1 to T4,
                            // every electricity unit passes and the first one in the list is
                            // drawn.
                            if (!TextUtils.isEmpty(currentTariff)) {
                                //Mam vybrany tarif, takze vyhodim vsechno s jinym tarifem
                                if (currentTariff.equals("T1")) {
                                    if (!device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1")))
                                        continue;
                                } else if (currentTariff.equals("T2")) {
                                    if (!device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2")))
                                        continue;
                                } else if (currentTariff.equals("T3")) {
                                    if (!device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3")))
                                        continue;
                                } else if (currentTariff.equals("T4")) {
                                    if (!device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4")))
                                        continue;
                                }
                            }
                        } else if (energySelect == 2) {

                            // energySelect 2 keeps units whose name contains the tariff, and an
                            // empty tariff keeps all. Any other energySelect value applies no
                            // electricity filter.
                            if (!device.unitName.contains(currentTariff))
                                continue;
                        }
                    }
                    // graphType picks the period: 1 is weekly, 2 is the days of the current month,
                    // 3 and 4 are monthly, and anything else is 24 hourly slots. The same mapping
                    // is repeated in buildCosts and buildTotals, and the empty-chart sizes below
                    // (7, 30, 12, 24) follow it, so a change must be made in all four places.
                    float[] graphValues = null;
                    float[] graphValuesPrice = null;
                    // Calendar.MONTH is zero-based, so in March the index is 2, which picks the
                    // third of the twelve monthly lists.
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    switch (graphType) {
                        case 1:
                            graphValues = device.weeklyValues;
                            graphValuesPrice = device.weeklyCosts;
                            break;
                        case 2:
                            // The per-day lists are read only when there are exactly twelve, one
                            // per month. Otherwise both series stay null and this device is
                            // skipped.
                            if (device.monthlyDailyValues.size() == 12) {
                                graphValues = device.monthlyDailyValues.get(c.get(Calendar.MONTH));
                                graphValuesPrice = device.monthlyDailyCosts.get(c.get(Calendar.MONTH));
                            }
                            break;
                        case 3:
                        case 4:
                            graphValues = device.monthlyValues;
                            graphValuesPrice = device.monthlyCosts;
                            break;
                        default:
                            // Copies the first 24 hourly values, while prices come from
                            // hourlyPrevious rather than from a cost array. Both device arrays
                            // need at least 24 entries, or the copy throws
                            // ArrayIndexOutOfBoundsException.
                            graphValues = new float[24];
                            graphValuesPrice = new float[24];
                            for (int i = 0; i < graphValues.length; i++) {
                                graphValues[i] = device.hourlyValues[i];
                            }
                            for (int i = 0; i < graphValuesPrice.length; i++) {
                                graphValuesPrice[i] = device.hourlyPrevious[i];
                            }
                    }
                    // Both series must exist and be non-empty. The price copy reads as many
                    // entries as there are values, so the price series must be at least as long as
                    // the value series.
                    if (graphValues != null && graphValues.length >= 1 && graphValuesPrice != null && graphValuesPrice.length >= 1) {
                        tempValues = new float[graphValues.length];
                        for (int i = 0; i < tempValues.length; i++) {
                            // Raw readings are divided by the device multiplier: 1500 with a
                            // multiplier of 1000 gives 1.5. The division is floating-point because
                            // the operand is a float, so a zero multiplier yields Infinity or NaN
                            // rather than an exception.
                            tempValues[i] = (float) (graphValues[i] / device.multiplier);
                        }
                        tempPrices = new float[tempValues.length];
                        for (int i = 0; i < tempPrices.length; i++) {
                            tempPrices[i] = graphValuesPrice[i];
                        }
                    }
                    // Reached only when this device supplied a series. From here on the device
                    // counts as found, and the loop ends at the break below.
                    if (tempValues != null && tempValues.length >= 1) {
                        somethingFound = true;
                        currentItemValue = tempValues;
                        currentItemPrice = tempPrices;
                        // Unit price for the device, read from the per-utility preference. For
                        // electricity, the four tariff checks run in order and the last match
                        // wins, so a name containing both "T1" and "T2" gets the T2 price. The
                        // result is passed only to buildCosts.
                        float energyPrice = 0;
                        switch (energyType) {
                            case coldWater:
                            default:
                                energyPrice = Preferences.INSTANCE.readFloat("pricecoldWater");
                                break;
                            case hotWater:
                                energyPrice = Preferences.INSTANCE.readFloat("pricehotWater");
                                break;
                            case gas:
                                energyPrice = Preferences.INSTANCE.readFloat("priceGas");
                                break;
                            case electricity:
                                energyPrice = Preferences.INSTANCE.readFloat("priceEle");
                                if (device.unitName.contains("T1") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1")))
                                    energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T1");
                                if (device.unitName.contains("T2") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2")))
                                    energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T2");
                                if (device.unitName.contains("T3") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3")))
                                    energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T3");
                                if (device.unitName.contains("T4") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4")))
                                    energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T4");
                                break;
                        }

                        // In the overview (type 0) and in plain electricity (type 3, subType 0),
                        // electricity and cold water show sums over several devices instead of the
                        // single matched one. A null sum keeps the single device's series, and
                        // other utilities always keep the matched device.
                        if (type == 0 || (type == 3 && subType == 0)) {
                            if (energyType == UtilityData.UtilityType.electricity ||
                                    energyType == UtilityData.UtilityType.coldWater) {

                                float[] buildValues = buildTotals();
                                if (buildValues != null) {
                                    currentItemValue = buildValues;
                                }

                                float[] buildCosts = buildCosts(energyPrice);
                                if (buildCosts != null) {
                                    currentItemPrice = buildCosts;
                                }

                            }
                        }

                        // In value mode, the device's meterNumber becomes the unit label when it
                        // is set, otherwise kWh for electricity and m3 for the rest. In cost mode,
                        // the label is the currency preference.
                        if (showGraph) {
                            if (TextUtils.isEmpty(device.meterNumber)) {
                                switch (energyType) {
                                    case electricity:
                                        mBar.setmCurrency("kWh");
                                        mBarLeftSide.setmCurrency("kWh");
                                        break;
                                    default:
                                        mBar.setmCurrency("m3");
                                        mBarLeftSide.setmCurrency("m3");
                                        break;
                                }
                            } else {
                                mBar.setmCurrency(device.meterNumber);
                                mBarLeftSide.setmCurrency(device.meterNumber);
                            }
                        } else {
                            mBar.setmCurrency(Preferences.INSTANCE.readString("currency"));
                            mBarLeftSide.setmCurrency(Preferences.INSTANCE.readString("currency"));
                        }
                        // The axis and the chart get the same array and graphType, keeping the
                        // axis labels in step with the bars.
                        mBarLeftSide.setData(showGraph ? currentItemValue : currentItemPrice, graphType);
                        mBar.setValues(showGraph ? currentItemValue : currentItemPrice, graphType);
                        // Stops at the first device drawn, so later matching devices are ignored.
                        break;
                    }


                }
            }
            //Nic nenalezeno - prazdny graf (bez zarizeni se graf nemeni)
            if (!somethingFound && devices.length > 0) {
                // Zero series sized to the period: 7 for weekly, 30 for the month, 12 for monthly
                // and 24 for hourly. The zero values are passed in both modes, with the unit label
                // chosen by showGraph, and currentItemPrice keeps its previous contents.
                switch (graphType) {
                    case 1:
                        currentItemValue = new float[7];
                        break;
                    case 2:
                        currentItemValue = new float[30];
                        break;
                    case 3:
                    case 4:
                        currentItemValue = new float[12];
                        break;
                    default:
                        currentItemValue = new float[24];
                }
                if (showGraph) {
                    switch (energyType) {
                        case electricity:
                            mBar.setmCurrency("kWh");
                            mBarLeftSide.setmCurrency("kWh");
                            break;
                        default:
                            mBar.setmCurrency("m3");
                            mBarLeftSide.setmCurrency("m3");
                            break;
                    }
                } else {
                    mBar.setmCurrency(Preferences.INSTANCE.readString("currency"));
                    mBarLeftSide.setmCurrency(Preferences.INSTANCE.readString("currency"));
                }
                mBarLeftSide.setData(currentItemValue, graphType);
                mBar.setValues(currentItemValue, graphType);
            }
        }
    }

    /**
     * Sub-selection within type. With type 3, values 4 to 7 pick tariff T1 to T4; with type 4 to
     * 7, values 1 to 3 pick phase L1 to L3; 0 means no sub-selection.
     */
    public int subType = 0;

    /**
     * Title clicks switch between values and costs. Icon clicks move between views through
     * setView, and each branch ends with refreshGraph so the chart follows the new state. Icon
     * meaning depends on the view: in the overview, icons 1, 2 and 4 pick water, gas and
     * electricity. With a tariff selected (type 3, subType 4 to 7), icons 1 to 4 pick T1 to T4. In
     * a phase view, icon1 returns to its tariff and icons 2 to 4 pick L1 to L3.
     */
    @Override
    public void onClick(View aV) {

        // Value mode: swaps the two mode images to graph on and money off, using the theme's
        // drawable set.
        if( aV.getId() ==( R.id.title_value)){
            this.showPrices = false;
            this.showGraph = true;

            mValueMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_graf_on: R.drawable.graf_on);
            mPriceMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_penize_off: R.drawable.penize_off);


            refreshGraph();
        }
        else if(aV.getId() == R.id.title_price){
            // Cost mode: the mirror of the branch above, with money on and graph off.
            this.showPrices = true;
            this.showGraph = false;

            mValueMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_graf_off: R.drawable.graf_off);
            mPriceMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_penize_on: R.drawable.penize_on);

            refreshGraph();
        }
        else if (aV.getId() == R.id.icon1) {
            // Clicking the already selected tariff again drills into its phase view with L1 when
            // energySelect is 0, e.g. (3,4) goes to (4,1); with other energySelect values it only
            // refreshes. From a phase view (subType 1 to 3), setView(3, type) returns to the
            // tariff whose subType number equals the phase view's type, e.g. type 5 returns to
            // (3,5).
            if ((type == 0) || (type == 9)) {
                setView(8, 0);
            } else if (((type == 3) && ((subType == 0))) || (type == 2)) {
                setView(0, 0);
            } else if ((type == 3) && (subType >= 4) && (subType != 4)) {
                setView(3, 4);
            } else if ((type == 3) && (subType == 4) && (energySelect == 0)) {
                setView(4, 1);
            } else if ((subType >= 1) && (subType <= 3)) {
                setView(3, type);
            }
            refreshGraph();
        } else if (aV.getId() == R.id.icon2) {
            // From the cold water sub-view (type 8), icon2 switches to hot water (type 9). In a
            // phase view it picks L1, as setView(type, 1).
            if ((type == 0) || ((type == 3) && (subType == 0))) {
                setView(2, 0);
            } else if (type == 8) {
                setView(9, 0);
            } else if ((type == 3) && (subType >= 4) && (subType != 5)) {
                setView(3, 5);
            } else if ((type == 3) && (subType == 5) && (energySelect == 0)) {
                setView(5, 1);
            } else if ((subType >= 1) && (subType <= 3)) {
                setView(type, 1);
            }
            refreshGraph();
        } else if (aV.getId() == R.id.icon3) {
            // Where icon3 is visible, it picks tariff T3, drills into T3's phases when T3 is
            // already selected and energySelect is 0, or picks phase L2.
            if (type == 8) {
                setView(9, 0);
            } else if ((type == 3) && (subType >= 4) && (subType != 6)) {
                setView(3, 6);
            } else if ((type == 3) && (subType == 6) && (energySelect == 0)) {
                setView(6, 1);
            } else if ((subType >= 1) && (subType <= 3)) {
                setView(type, 2);
            }
            refreshGraph();
        } else if (aV.getId() == R.id.icon4) {
            // From the overview or gas, icon4 opens electricity as (3,0); from plain electricity
            // it selects T1 as (3,4); elsewhere it picks T4, drills into T4's phases, or picks
            // phase L3.
            if ((type == 0) || (type == 2)) {
                setView(3, 0);
            } else if ((type == 3) && (subType == 0)) {
                setView(3, 4);
            } else if ((type == 3) && (subType >= 4) && (subType != 7)) {
                setView(3, 7);
            } else if ((type == 3) && (subType == 7) && (energySelect == 0)) {
                setView(7, 1);
            } else if ((subType >= 1) && (subType <= 3)) {
                setView(type, 3);
            }
            refreshGraph();
        } else if (aV.getId() == R.id.controlBoxLeft) {
            if (jsouSubvybery) {
                if ((type >= 4) && (type <= 7) && (subType >= 1) && (subType <= 3)) {
                    setView(3, type);
                } else if ((subType >= 4) && (subType <= 7)) {
                    setView(3, 0);
                } else
                    setView(0, 0);
                refreshGraph();
            } else
                finish();
        }
    }

    /**
     * Sets type and subType and rebuilds everything that depends on them: icon visibility, icon
     * images, the tariff and phase filters, energyType, and the chart mode through mBar.setType (0
     * plain, 1 to 4 tariffs, 5 to 7 phases). It draws no data, so callers follow it with
     * refreshGraph. Visibility is reset first; updateIconImages then draws the off images and may
     * hide tariff icons; the switch finally lights the selected icon and hides unused ones.
     */
    public final void setView(int newType, int newSubType) {
        showAllIcons();

        type = newType;
        subType = newSubType;
        // Defaults to true; the plain utility cases and the overview case below clear it, so Back
        // closes the screen from them.
        jsouSubvybery = true;
        updateIconImages();

        // Filters are cleared each time so a tariff or phase from the previous view never carries
        // over; only the electricity cases set them again.
        currentTariff = "";
        currentPhase = "";
        switch (type) {
            case 1:
                energyType = UtilityData.UtilityType.coldWater;
                ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on);

                findViewById(R.id.icon3).setVisibility(View.GONE);

                mBar.setType(energyType, 0);
                jsouSubvybery = false;
                break;
            case 2:
                energyType = UtilityData.UtilityType.gas;
                ((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on : R.drawable.ikona_plyn_on);
                findViewById(R.id.icon3).setVisibility(View.GONE);
                mBar.setType(energyType, 0);
                jsouSubvybery = false;
                break;
            case 3:
                energyType = UtilityData.UtilityType.electricity;
                // subType 4 to 7 selects tariff T1 to T4 and lights icon 1 to 4 in turn. Any other
                // subType is the plain electricity view, which counts as top level for Back.
                if (subType == 4) {
                    ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1 : R.drawable.tarif_t1);
                    mBar.setType(energyType, 1);
                    currentTariff = "T1";
                } else if (subType == 5) {
                    ((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2 : R.drawable.tarif_t2);
                    mBar.setType(energyType, 2);
                    currentTariff = "T2";
                } else if (subType == 6) {
                    ((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme? R.drawable.w_mereni_energii_tarif_3: R.drawable.tarif_t3);
                    mBar.setType(energyType, 3);
                    currentTariff = "T3";
                } else if (subType == 7) {
                    ((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_4 : R.drawable.tarif_t4);
                    mBar.setType(energyType, 4);
                    currentTariff = "T4";
                } else {
                    ((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_on : R.drawable.ikona_elektrika_on);
                    mBar.setType(energyType, 0);
                    findViewById(R.id.icon3).setVisibility(View.GONE);
                    jsouSubvybery = false;
                }
                break;
            // Phase views: type 4 to 7 fixes the tariff at T1 to T4 and shows it on icon1, while
            // subType 1 to 3 picks phase L1 to L3 on icons 2 to 4. With subType 0, no phase is set
            // and mBar.setType is not called, so the chart keeps its previous mode.
            case 4:
            case 5:
            case 6:
            case 7:
                energyType = UtilityData.UtilityType.electricity;
                if (type == 4) {
                    ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1_faze : R.drawable.tarif_t1_faze);
                    currentTariff = "T1";
                }
                if (type == 5) {
                    ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2_faze : R.drawable.tarif_t2_faze);
                    currentTariff = "T2";
                }
                if (type == 6) {
                    ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme? R.drawable.w_mereni_energii_tarif_3_faze: R.drawable.tarif_t3_faze);
                    currentTariff = "T3";
                }
                if (type == 7) {
                    ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme? R.drawable.w_mereni_energii_tarif_4_faze: R.drawable.tarif_t4_faze);
                    currentTariff = "T4";
                }
                if (subType == 1) {
                    ((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_1 : R.drawable.faze_1);
                    mBar.setType(energyType, 5);
                    currentPhase = "L1";
                }
                if (subType == 2) {
                    ((ImageView) findViewById(R.id.icon3)).setImageResource(whiteTheme? R.drawable.w_mereni_energii_faze_2: R.drawable.faze_2);
                    mBar.setType(energyType, 6);
                    currentPhase = "L2";
                }
                if (subType == 3) {
                    ((ImageView) findViewById(R.id.icon4)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_3 : R.drawable.faze_3);
                    mBar.setType(energyType, 7);
                    currentPhase = "L3";
                }
                break;
            // Types 8 and 9 are the cold and hot water sub-views. Both hide icons 3 and 4 and
            // leave jsouSubvybery set, so Back returns to the overview.
            case 8:
                energyType = UtilityData.UtilityType.coldWater;
                ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on);
                findViewById(R.id.icon3).setVisibility(View.GONE);
                findViewById(R.id.icon4).setVisibility(View.GONE);
                mBar.setType(energyType, 0);
                break;
            case 9:
                energyType = UtilityData.UtilityType.hotWater;
                ((ImageView) findViewById(R.id.icon2)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_tepla_on : R.drawable.ikona_voda_tepla);
                findViewById(R.id.icon3).setVisibility(View.GONE);
                findViewById(R.id.icon4).setVisibility(View.GONE);
                mBar.setType(energyType, 0);
                break;
            // Any other type, including 0, is the overview, showing cold water data with icon1
            // lit.
            default:
                energyType = UtilityData.UtilityType.coldWater;
                ((ImageView) findViewById(R.id.icon1)).setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on : R.drawable.ikona_voda_on);
                findViewById(R.id.icon3).setVisibility(View.GONE);
                jsouSubvybery = false;
                mBar.setType(energyType, 0);
                break;
        }
    }

    /**
     * Draws the off image for each selector icon according to type and subType, before setView
     * lights the selected one. An icon not named in a case keeps its current image.
     */
    public final void updateIconImages() {

        ImageView ikona1 = ((ImageView) findViewById(R.id.icon1));
        ImageView ikona2 = ((ImageView) findViewById(R.id.icon2));
        ImageView ikona3 = ((ImageView) findViewById(R.id.icon3));
        ImageView ikona4 = ((ImageView) findViewById(R.id.icon4));


        switch (type) {



            // Water views use the water image on both icons 1 and 2, for cold and hot water.
            case 1:
            case 8:
                ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off : R.drawable.ikona_voda_off);
                ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off: R.drawable.ikona_voda_off);
                break;

            case 2:
                ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off : R.drawable.ikona_voda_off);
                ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off : R.drawable.ikona_plyn_off);
                ikona3.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off : R.drawable.ikona_elektrika_off);
                ikona4.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off : R.drawable.ikona_elektrika_off);
                break;
            case 3:
                if (subType == 0) {
                    ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off : R.drawable.ikona_voda_off);
                    ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off : R.drawable.ikona_plyn_off);
                    ikona3.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off : R.drawable.ikona_elektrika_off);
                    ikona4.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off : R.drawable.ikona_elektrika_off);
                } else {
                    ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1_off : R.drawable.tarif_t1_off);
                    ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_2_off : R.drawable.tarif_t2_off);
                    ikona3.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_3_off : R.drawable.tarif_t3_off);
                    ikona4.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_4_off : R.drawable.tarif_t4_off);

                    // With energySelect 1, a tariff icon is hidden when no unit name is stored for
                    // it in RFTM_ELE_T1 to T4, the names refreshGraph compares in that mode.
                    if (energySelect == 1) {

                        if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T1")))
                            findViewById(R.id.icon1).setVisibility(View.GONE);
                        if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T2")))
                            findViewById(R.id.icon2).setVisibility(View.GONE);
                        if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T3")))
                            findViewById(R.id.icon3).setVisibility(View.GONE);
                        if (TextUtils.isEmpty(Preferences.INSTANCE.readString("RFTM_ELE_T4")))
                            findViewById(R.id.icon4).setVisibility(View.GONE);
                    }
                }
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                if (subType == 0) {
                    ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_tarif_1_off : R.drawable.tarif_t1_off);
                    ikona2.setImageResource(whiteTheme? R.drawable.w_mereni_energii_tarif_2_off: R.drawable.tarif_t2_off);
                    ikona3.setImageResource(whiteTheme? R.drawable.w_mereni_energii_tarif_3_off: R.drawable.tarif_t3_off);
                    ikona4.setImageResource(whiteTheme? R.drawable.w_mereni_energii_tarif_4_off: R.drawable.tarif_t4_off);
                } else {
                    // Phase views put phases L1 to L3 on icons 2 to 4, so icon2 shows the phase-1
                    // image. icon1 gets the same image here, and setView then replaces it with the
                    // tariff image.
                    ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_1_off : R.drawable.faze_1_off);
                    ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_faze_1_off : R.drawable.faze_1_off);
                    ikona3.setImageResource(whiteTheme? R.drawable.w_mereni_energii_faze_2_off: R.drawable.faze_2_off);
                    ikona4.setImageResource(whiteTheme? R.drawable.w_mereni_energii_faze_3_off: R.drawable.faze_3_off);

                }
                break;
            case 9:
                ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off : R.drawable.ikona_voda_off);
                ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off: R.drawable.ikona_voda_off);
                break;


            default:
                ikona1.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off : R.drawable.ikona_voda_off);
                ikona2.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off : R.drawable.ikona_plyn_off);
                ikona3.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off : R.drawable.ikona_elektrika_off);
                ikona4.setImageResource(whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off : R.drawable.ikona_elektrika_off);
        }
    }

    /**
     * Makes all four icons visible; setView calls it first so that icons hidden by an earlier view
     * do not stay hidden.
     */
    public final void showAllIcons() {
        findViewById(R.id.icon1).setVisibility(View.VISIBLE);
        findViewById(R.id.icon2).setVisibility(View.VISIBLE);
        findViewById(R.id.icon3).setVisibility(View.VISIBLE);
        findViewById(R.id.icon4).setVisibility(View.VISIBLE);
    }

    /**
     * Sums the cost series of every device that fits the current view into one array for the
     * period graphType selects, or returns null if none fits. The sum takes its length from the
     * first contributing device, and later devices add index by index. A longer series is
     * therefore cut off, and every later series must be at least as long as the first.
     */
    public final float[] buildCosts(float energyPrice) {
        float[] returnValues = null;
        UtilityData[] devices = EnergyDeviceTable.getUsedDevices();

        if (devices != null) {
            for (UtilityData device : devices) {
                float[] tempValues = null, tempValues2 = null;
                //Vsechny
                if (type == 0) {
                    // Overview: only cold and hot water devices are summed.
                    if ((device.type != UtilityData.UtilityType.coldWater) && (device.type != UtilityData.UtilityType.hotWater)) continue;
                } else {
                    //Total or individual meter
                    if (energySelect == 0) {
                        // With energySelect 0, only the plain electricity view sums anything, and
                        // then only units whose name contains "TOT". In every other view each
                        // device is skipped and the result is null.
                        if (!(type == 3 && subType == 0   && device.type == UtilityData.UtilityType.electricity &&  device.unitName.contains("TOT"))) continue;
                    } else {
                        // Other energySelect values: the water view (type 1) drops electricity and
                        // gas, the electricity view keeps only electricity, and other types keep
                        // every device.
                        if ((type == 1) && ((device.type == UtilityData.UtilityType.electricity) || (device.type == UtilityData.UtilityType.gas))) continue;
                        if (type == 3 && device.type != UtilityData.UtilityType.electricity) continue;
                    }
                }
                // Units whose name contains "OST" are never summed.
                if (!device.unitName.contains("OST")) {
                    float[] graphValues = null, graphValuesPrice = null;
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    // Same period mapping as refreshGraph; here the hourly case also takes prices
                    // from hourlyPrevious and needs 24 entries per device.
                    switch (graphType) {
                        case 1:
                            graphValues = device.weeklyValues;
                            graphValuesPrice = device.weeklyCosts;
                            break;
                        case 2:
                            if (device.monthlyDailyValues.size() == 12) {
                                graphValues = device.monthlyDailyValues.get(c.get(Calendar.MONTH));
                                graphValuesPrice = device.monthlyDailyCosts.get(c.get(Calendar.MONTH));
                            }
                            break;
                        case 3:
                        case 4:
                            graphValues = device.monthlyValues;
                            graphValuesPrice = device.monthlyCosts;
                            break;
                        default:
                            graphValues = new float[24];
                            graphValuesPrice = new float[24];
                            for (int i = 0; i < graphValues.length; i++) {
                                graphValues[i] = device.hourlyValues[i];
                            }
                            for (int i = 0; i < graphValuesPrice.length; i++) {
                                graphValuesPrice[i] = device.hourlyPrevious[i];
                            }
                    }
                    tempValues = null;
                    tempValues2 = null;
                    if (graphValues != null && graphValues.length >= 1 && graphValuesPrice != null && graphValuesPrice.length >= 1) {
                        tempValues = graphValues;
                        tempValues2 = graphValuesPrice;
                        if (energyType == UtilityData.UtilityType.coldWater) {
                            energyPrice = Preferences.INSTANCE.readFloat("pricecoldWater");
                        }
                        if (energyType == UtilityData.UtilityType.hotWater) {
                            energyPrice = Preferences.INSTANCE.readFloat("pricehotWater");
                        }
                        if (energyType == UtilityData.UtilityType.electricity) {
                            if (device.unitName.contains("T1") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T1")))
                                energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T1");
                            if (device.unitName.contains("T2") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T2")))
                                energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T2");
                            if (device.unitName.contains("T3") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T3")))
                                energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T3");
                            if (device.unitName.contains("T4") || device.unitName.equals(Preferences.INSTANCE.readString("RFTM_ELE_T4")))
                                energyPrice = Preferences.INSTANCE.readFloat("PRICE_ELE_T4");
                        }
                    }
                    // The first contributor sizes the result, e.g. two weekly cost series starting
                    // [1,2,...] and [3,4,...] give [4,6,...].
                    if (tempValues != null && tempValues.length >= 1) {
                        if (returnValues == null) {
                            returnValues = new float[tempValues2.length];
                        }
                        for (int i = 0; i < returnValues.length; i++) {
                            returnValues[i] += tempValues2[i];
                        }
                    }
                }
            }
        }
        return returnValues;
    }

    /**
     * Uses the same device selection and period mapping as buildCosts, but sums consumption scaled
     * by each device's multiplier, so devices with different multipliers add in common units. For
     * example, 2000 with multiplier 1000 plus 500 with multiplier 1000 gives 2.5. Returns null
     * when no device contributes.
     */
    public final float[] buildTotals() {
        float[] returnValues = null;
        UtilityData[] devices = EnergyDeviceTable.getUsedDevices();

        if (devices != null) {
            for (UtilityData device : devices) {
                float[] tempValues = null;
                //Vsechny
                if (type == 0) {
                    if ((device.type != UtilityData.UtilityType.coldWater) && (device.type != UtilityData.UtilityType.hotWater)) continue;
                } else {
                    //Total or individual meter
                    if (energySelect == 0) {
                        if (!(type == 3 && subType == 0   && device.type == UtilityData.UtilityType.electricity &&  device.unitName.contains("TOT"))) continue;
                    } else {
                        if ((type == 1) && ((device.type == UtilityData.UtilityType.electricity) || (device.type == UtilityData.UtilityType.gas))) continue;
                        if (type == 3 && device.type != UtilityData.UtilityType.electricity) continue;
                    }
                }
                if (!device.unitName.contains("OST")) {
                    float[] graphValues = null;
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    switch (graphType) {
                        case 1:
                            //za tyden
                            graphValues = device.weeklyValues;

                            break;
                        case 2:
                            //za mesic
                            if (device.monthlyDailyValues.size() == 12) {
                                graphValues = device.monthlyDailyValues.get(c.get(Calendar.MONTH));
                            }
                            break;
                        case 3:
                        case 4:
                            //za rok
                            graphValues = device.monthlyValues;

                            break;
                        default:
                            //za 24hodin
                            graphValues = new float[24];
                            // Needs at least 24 hourly values per device, or the copy throws.
                            for (int i = 0; i < graphValues.length; i++) {
                                graphValues[i] = device.hourlyValues[i];
                            }

                    }
                    tempValues = null;
                    if (graphValues != null && graphValues.length >= 1) {
                        tempValues = graphValues;
                    }
                    if (tempValues != null && tempValues.length >= 1) {
                        if (returnValues == null) {
                            returnValues = new float[tempValues.length];
                        }
                        for (int i = 0; i < returnValues.length; i++) {
                            // Scaling is applied per device inside the sum; a zero multiplier
                            // gives Infinity or NaN at that index.
                            returnValues[i] += tempValues[i] / device.multiplier;
                        }
                    }
                }
            }
        }
        return returnValues;
    }

    /**
     * Steps up one level: a phase view returns to its tariff, e.g. (5,2) goes to (3,5); a tariff
     * view returns to plain electricity (3,0); any other sub-view returns to the overview. When
     * jsouSubvybery is false, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (jsouSubvybery) {
            if ((type >= 4) && (type <= 7) && (subType >= 1) && (subType <= 3)) {
                setView(3, type);
            } else if ((subType >= 4) && (subType <= 7)) {
                setView(3, 0);
            } else
                setView(0, 0);
            refreshGraph();
        } else
            finish();
    }


    /**
     * Builds the screen and the starting state. energyType comes from an intent extra, the period
     * from extra "type" and the view from "currentView"; energySelect comes from preferences. View
     * fields and click listeners must be bound before setView and refreshGraph run, since both use
     * them.
     */
    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setOrientationForScreen(this);

        // The theme flag chooses the layout and every drawable variant used later.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));

        setContentView( whiteTheme ? R.layout.white_activity_energy_detail: R.layout.activity_energy_detail);

        mBar = (EnergyChart) findViewById(R.id.graf);
        mBarLeftSide = (EnergyChartLeftAxisY) findViewById(R.id.leftAxisY);
        mHorizontalScrollView = (HorizontalScrollView)findViewById( R.id.chartScrollView);
        // Registers DetailLayoutListener, with this activity, for the scroll view's global layout
        // passes.
        mHorizontalScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new DetailLayoutListener( this));

        jsouPodTarify();

        if (getIntent().hasExtra("energyType"))
            energyType = (UtilityData.UtilityType) getIntent().getSerializableExtra("energyType");
        // A missing or null extra falls back to cold water.
        if (energyType == null) energyType = UtilityData.UtilityType.coldWater;
        energySelect = Preferences.INSTANCE.readInteger("SELECTED_ELE_TYPE");
        // graphType and type keep 0 when their extras are absent, which means the 24-hour period
        // and the overview.
        if (getIntent().hasExtra("type")) graphType = getIntent().getIntExtra("type", 0);


        if (getIntent().hasExtra("currentView")) type = getIntent().getIntExtra("currentView", 0);
        // Maps the incoming view to a starting sub-selection: 1 becomes the cold water sub-view 8,
        // electricity (3) starts with tariff T1, and a phase view (4 to 7) starts with L1.
        switch (type) {
            case 1: { type = 8; break; }
            case 3: { subType = 4; break; }
            case 4: { subType = 1; break; }
            case 5: { subType = 1; break; }
            case 6: { subType = 1; break; }
            case 7: { subType = 1; break; }
            default: subType = 0;
        }

        // Cost mode is the starting mode. showGraph is still false at this point, so only the
        // second block runs.
        showPrices = true; // vychozi
        if (showGraph) {
            mValueMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_graf_on: R.drawable.graf_on);
            mPriceMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_penize_off: R.drawable.penize_off);

            selectEnergyType( energyType);
        }
        if (showPrices) {
            mValueMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_graf_off: R.drawable.graf_off);
            mPriceMode.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_penize_on: R.drawable.penize_on);

            selectEnergyType( energyType);
        }

        // setView assigns energyType again from type, so from here type decides which utility is
        // charted; refreshGraph then draws it.
        setView(type, subType);
        refreshGraph();

        setBackButton(R.string.back);

        // On tablets, Application.setChildWidth adjusts the content root's child with
        // graphOverview.
        if(Application.isTablet()){
            Application.setChildWidth((ViewGroup) ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), R.id.graphOverview);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.setFullscreenUi(this.getWindow().getDecorView());
        // Redraws on every resume so the chart reflects the device table as it is when the screen
        // returns.
        refreshGraph();


    }

    /*
     *  Vybrani odchoziho items (ikony voda,elektrika,plyn) dle vybraneho ev. cildoveho energyType
     * @param energyType cilovy energyType
     */
    public final void selectEnergyType( UtilityData.UtilityType energyType) {

        // Highlights the icon for the given utility. Icons 1, 2 and 4 are reset to off; then gas
        // lights icon2, electricity lights icon4, and cold water or any other type lights icon1.
        // The parameter shadows the field, hence the use of this.energyType.
        this.energyType = energyType;

        ImageView view = (ImageView) findViewById(R.id.icon1);
        view.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_off: R.drawable.ikona_voda_off);

        view = (ImageView) findViewById(R.id.icon2);
        view.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_off: R.drawable.ikona_plyn_off);

            view = (ImageView) findViewById(R.id.icon4);
            view.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_off: R.drawable.ikona_elektrika_off);


        switch ( this.energyType) {

            default:
            case coldWater:
                view = (ImageView) findViewById(R.id.icon1);
                view.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_ikona_voda_on: R.drawable.ikona_voda_on);
                break;

            case gas:
                view = (ImageView) findViewById(R.id.icon2);
                view.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_ikona_plyn_on: R.drawable.ikona_plyn_on);
                break;

            case electricity:
                view = (ImageView) findViewById(R.id.icon4);
                view.setImageResource( whiteTheme ? R.drawable.w_mereni_energii_ikona_elektrika_on: R.drawable.ikona_elektrika_on);
                break;
        }
    }
}
