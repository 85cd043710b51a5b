/*
 * Shows a themed dialog with a bar chart of utility meter readings, either consumption or cost,
 * one "slide" per meter group or device, that the user steps through left and right. newInstance
 * packs the view type, period type and device array into arguments, and onCreate unpacks them and
 * reads the theme preference. onCreateDialog builds the dialog around createView, which wires the
 * views and calls buildSeries. buildSeries fills four index-aligned lists (labels, meterTypes,
 * series for costs, valueSeries for consumption) and then calls updateChart. updateChart draws the
 * entry at slideIndex and refreshes the icon row through updateIcons; onClick changes the mode or
 * slideIndex and redraws.
 */
package app.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device.UtilityData;
import app.util.Preferences;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.view.EnergyChart;
import cz.dratemex.ihcmarf.view.EnergyChartLeftAxisY;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Dialog fragment that owns all chart state and handles every click in its layout itself.
 */
public class EnergyDetailFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Created in onCreateDialog. The back control dismisses it, and the static getDialog returns
     * it.
     */
    public Dialog dialog;


    /**
     * Inflated in createView. Every findViewById in this class goes through it, so no icon or
     * chart method may run before createView.
     */
    public View rootView;
    /**
     * Period selector: 0 means hourly (24 points), 1 weekly (7), 2 days of the current month, 3
     * months (12). It picks both the source arrays in buildSeries and the point count in
     * getPeriodLength.
     */
    public int periodType = 0;
    public UtilityData.UtilityType meterType = UtilityData.UtilityType.coldWater;
    /**
     * Grouping selector: 0, 1, 3 and 4 to 7 sum devices into fixed slots, while 2, 10 and any
     * other value give every device its own slide.
     */
    public int viewType = 0;
    /**
     * Shared cursor into labels, meterTypes, series and valueSeries. onClick wraps it against
     * labels.size(), and buildSeries resets it to 0 when there are devices.
     */
    public int slideIndex = 0;
    /**
     * Cost arrays, one per slide, drawn when valueMode is false.
     */
    public List<float[]> series = new ArrayList<>();
    /**
     * Consumption arrays (raw values divided by the device multiplier), one per slide, drawn when
     * valueMode is true.
     */
    public List<float[]> valueSeries = new ArrayList<>();
    /**
     * Meter type per slide. It chooses the unit in getUnit, the chart type in updateChart and
     * which icon is lit.
     */
    public List<UtilityData.UtilityType> meterTypes = new ArrayList<>();
    /**
     * Slide titles. Their count sets the wrap-around range of the slide buttons.
     */
    public List<String> labels = new ArrayList<>();
    /**
     * Devices from the arguments. When set in onCreate this is a fixed-size list backed by the
     * array, so add and remove throw.
     */
    public List<UtilityData> devices = new ArrayList<>();

    public EnergyChart chart;
    public EnergyChartLeftAxisY leftAxis;
    public HorizontalScrollView chartScrollView;

    /**
     * Only valueMode is read when choosing data and axis units. onClick always sets the two flags
     * opposite to each other.
     */
    public boolean priceMode;
    public boolean valueMode;
    public TextView graphSlideTitle;


    public ImageView modeValueIcon;

    public ImageView modePriceIcon;

    public RelativeLayout titleValue;
    public RelativeLayout titlePrice;

    /**
     * Read from preferences in onCreate. It selects the dialog style, the layout and the drawable
     * variant of every icon.
     */
    public boolean whiteTheme = false;


    /**
     * Puts every icon in its off state through resetOffIcons, then lights the one icon matching
     * the current slide. The bounds check leaves all icons off when the lists are still empty, as
     * on the first call from createView.
     */
    public final void updateIcons() {
        resetOffIcons();

        if (slideIndex < meterTypes.size() && slideIndex < labels.size()) {
            switch (viewType) {
                // Any viewType without its own case, such as 8 or 9, is treated like view 0.
                default:
                case 0: {
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.coldWater) {
                        ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                                !whiteTheme ? R.drawable.ikona_voda_on :
                                        R.drawable.w_mereni_energii_ikona_voda_on
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.gas) {
                        ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                                !whiteTheme ? R.drawable.ikona_plyn_on :
                                        R.drawable.w_mereni_energii_ikona_plyn_on
                        );
                    }
                    // Electricity sits on icon4 because resetOffIcons hides icon3 in this view.
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.electricity) {
                        ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                                !whiteTheme ? R.drawable.ikona_elektrika_on :
                                        R.drawable.w_mereni_energii_ikona_elektrika_on
                        );
                    }
                    break;
                }
                case 1: {
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.coldWater) {
                        ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                                !whiteTheme ? R.drawable.ikona_voda_on :
                                        R.drawable.w_mereni_energii_ikona_voda_on
                        );
                    }
                    // Hot water lights icon2 only here; in view 0 hot water is summed into the
                    // cold-water slot, whose type stays coldWater.
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.hotWater) {
                        ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                                !whiteTheme ? R.drawable.ikona_voda_tepla :
                                        R.drawable.w_mereni_energii_ikona_voda_tepla_on
                        );
                    }
                    break;
                }
                // Gas-only view: icon1 is lit unconditionally, whichever slide is shown.
                case 2: {
                    ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                            !whiteTheme ? R.drawable.ikona_plyn_on :
                                    R.drawable.w_mereni_energii_ikona_plyn_on
                    );
                    break;
                }
                case 3: {
                    // A match is accepted by type or by label. buildSeries switches a slot's type
                    // from electricity to T1 only when a device named "T1..." was summed into it,
                    // so an empty slot still matches through its label text.
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T1 || labels.get(slideIndex).contains("T1")) {
                        ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t1 :
                                        R.drawable.w_mereni_energii_tarif_1
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T2 || labels.get(slideIndex).contains("T2")) {
                        ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t2 :
                                        R.drawable.w_mereni_energii_tarif_2
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T3 || labels.get(slideIndex).contains("T3")) {
                        ((ImageView) rootView.findViewById(R.id.icon3)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t3 :
                                        R.drawable.w_mereni_energii_tarif_3
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T4 || labels.get(slideIndex).contains("T4")) {
                        ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t4 :
                                        R.drawable.w_mereni_energii_tarif_4
                        );
                    }
                    break;
                }
                case 4:
                case 5:
                case 6:
                case 7: {
                    // Phase slides are recognised only by their exact labels "L1" to "L3",
                    // ignoring case, because in these views buildSeries reuses the T1 to T3 types
                    // as markers.
                    if (labels.get(slideIndex).equalsIgnoreCase("L1")) {
                        ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                                !whiteTheme ? R.drawable.faze_1 :
                                        R.drawable.w_mereni_energii_faze_1
                        );
                    }
                    if (labels.get(slideIndex).equalsIgnoreCase("L2")) {
                        ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                                !whiteTheme ? R.drawable.faze_2 :
                                        R.drawable.w_mereni_energii_faze_2
                        );
                    }
                    if (labels.get(slideIndex).equalsIgnoreCase("L3")) {
                        ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                                !whiteTheme ? R.drawable.faze_3 :
                                        R.drawable.w_mereni_energii_faze_3
                        );
                    }
                    break;
                }
                // Same icon rules as view 3, but here meterTypes holds per-device tags added in
                // buildSeries instead of fixed slots.
                case 10: {
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T1
                            || labels.get(slideIndex).contains("T1")) {
                        ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t1 :
                                        R.drawable.w_mereni_energii_tarif_1
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T2
                            || labels.get(slideIndex).contains("T2")) {
                        ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t2 :
                                        R.drawable.w_mereni_energii_tarif_2
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T3
                            || labels.get(slideIndex).contains("T3")) {
                        ((ImageView) rootView.findViewById(R.id.icon3)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t3 :
                                        R.drawable.w_mereni_energii_tarif_3
                        );
                    }
                    if (meterTypes.get(slideIndex) == UtilityData.UtilityType.T4
                            || labels.get(slideIndex).contains("T4")) {
                        ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                                !whiteTheme ? R.drawable.tarif_t4 :
                                        R.drawable.w_mereni_energii_tarif_4
                        );
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called by the fragment machinery after onCreate, so whiteTheme is already known when the
     * style and layout are chosen.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Dialog subclass that is handed this fragment, with the dark or white style chosen from
        // the theme.
        dialog = new BackPressAwareDialog(
                this,
                getActivity(),
                !whiteTheme ? R.style.DialogTheme : R.style.WhiteDialogTheme
        );
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // DialogFragment implements OnDismissListener, so dismissals reach the fragment's own
        // handling.
        dialog.setOnDismissListener(this);
        // createView also builds the series and draws the first chart, so the dialog opens fully
        // populated.
        dialog.setContentView(createView());
        return dialog;
    }

    /**
     * Puts the icons for the current viewType in their off state and sets which of the four slots
     * are visible. updateIcons then overrides at most the matching one.
     */
    public final void resetOffIcons() {
        switch (viewType) {
            // Unknown view types share view 0's layout of icons, as they do in updateIcons.
            default:
            case 0: {
                ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                        !whiteTheme ? R.drawable.ikona_voda_off :
                                R.drawable.w_mereni_energii_ikona_voda_off
                );
                ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                        !whiteTheme ? R.drawable.ikona_plyn_off :
                                R.drawable.w_mereni_energii_ikona_plyn_off
                );
                ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                        !whiteTheme ? R.drawable.ikona_elektrika_off :
                                R.drawable.w_mereni_energii_ikona_elektrika_off
                );
                // View 0 shows water, gas and electricity in slots 1, 2 and 4, leaving slot 3
                // hidden.
                rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
                rootView.findViewById(R.id.icon4).setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                        !whiteTheme ? R.drawable.ikona_voda_off :
                                R.drawable.w_mereni_energii_ikona_voda_off
                );
                // The second water icon uses the same drawable in both themes
                ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                        R.drawable.w_mereni_energii_ikona_voda_off
                );
                rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
                rootView.findViewById(R.id.icon4).setVisibility(View.GONE);
                break;
            }
            // Even the reset uses the "on" gas drawable, so the single gas icon always appears
            // lit.
            case 2: {
                ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                        !whiteTheme ? R.drawable.ikona_plyn_on :
                                R.drawable.w_mereni_energii_ikona_plyn_on
                );
                rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon2).setVisibility(View.GONE);
                rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
                rootView.findViewById(R.id.icon4).setVisibility(View.GONE);
                break;
            }
            case 4:
            case 5:
            case 6:
            // Phase views show three icons in slots 1, 2 and 4, matching where updateIcons lights
            // L1, L2 and L3.
            case 7: {
                ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                        !whiteTheme ? R.drawable.faze_1_off :
                                R.drawable.w_mereni_energii_faze_1_off
                );
                ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                        !whiteTheme ? R.drawable.faze_2_off :
                                R.drawable.w_mereni_energii_faze_2_off
                );
                ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                        !whiteTheme ? R.drawable.faze_3_off :
                                R.drawable.w_mereni_energii_faze_3_off
                );
                rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon3).setVisibility(View.GONE);
                rootView.findViewById(R.id.icon4).setVisibility(View.VISIBLE);
                break;
            }
            // Both tariff views use all four slots, one per tariff T1 to T4.
            case 3:
            case 10: {
                ((ImageView) rootView.findViewById(R.id.icon1)).setImageResource(
                        !whiteTheme ? R.drawable.tarif_t1_off :
                                R.drawable.w_mereni_energii_tarif_1_off
                );
                ((ImageView) rootView.findViewById(R.id.icon2)).setImageResource(
                        !whiteTheme ? R.drawable.tarif_t2_off :
                                R.drawable.w_mereni_energii_tarif_2_off
                );
                ((ImageView) rootView.findViewById(R.id.icon3)).setImageResource(
                        !whiteTheme ? R.drawable.tarif_t3_off :
                                R.drawable.w_mereni_energii_tarif_3_off
                );
                ((ImageView) rootView.findViewById(R.id.icon4)).setImageResource(
                        !whiteTheme ? R.drawable.tarif_t4_off :
                                R.drawable.w_mereni_energii_tarif_4_off
                );
                rootView.findViewById(R.id.icon1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.icon4).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Axis unit for value mode: volume for water and gas, energy for everything else. For example,
     * a gas slide gives "m3", and a T2 or electricity slide gives "kWh".
     */
    public final String getUnit() {
        // slideIndex must be a valid index into meterTypes, or get throws.
        switch (meterTypes.get(slideIndex)) {
            case coldWater:
            case hotWater:
            case gas:
                return "m3";
            default:
                return "kWh";
        }
    }

    /**
     * Every clickable in the layout routes here, registered in createView and setupControlBox.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back control in the control box closes the dialog.
            case (R.id.controlBoxLeft): {
                dialog.dismiss();
                break;
            }
            // Switches to consumption data, swaps both mode icons, and redraws so the axis takes
            // the meter unit.
            case (R.id.title_value): {
                priceMode = false;
                valueMode = true;
                modeValueIcon.setImageResource(
                        !whiteTheme ? R.drawable.graf_on : R.drawable.w_mereni_energii_graf_on
                );
                modePriceIcon.setImageResource(
                        !whiteTheme ? R.drawable.penize_off :
                                R.drawable.w_mereni_energii_penize_off
                );
                updateChart();
                break;
            }
            // Switches to cost data, so the axis shows the currency stored in preferences.
            case (R.id.title_price): {
                priceMode = true;
                valueMode = false;
                modeValueIcon.setImageResource(
                        !whiteTheme ? R.drawable.graf_off : R.drawable.w_mereni_energii_graf_off
                );
                modePriceIcon.setImageResource(
                        !whiteTheme ? R.drawable.penize_on : R.drawable.w_mereni_energii_penize_on
                );
                updateChart();
                break;
            }
            // Wraps past the start. For example, with 3 labels and slideIndex 0, one press gives
            // 2.
            case R.id.slideLeft: {
                slideIndex--;
                if (slideIndex < 0) {
                    slideIndex = labels.size() - 1;
                }

                updateChart();

                break;
            }
            // Wraps past the end. For example, with 3 labels and slideIndex 2, one press gives 0.
            case R.id.slideRight: {
                slideIndex++;
                if (slideIndex >= labels.size()) {
                    slideIndex = 0;
                }

                updateChart();

                break;
            }
        }
    }

    /**
     * Rebuilds all four slide lists from devices for the current viewType and periodType, then
     * draws. Grouped views pre-create zeroed slots of the period length and add each device's
     * values into the matching slot. Other views append one slide per device.
     */
    public final void buildSeries() {
        // Slot length for grouped views. Ungrouped slides instead take the device array's own
        // length.
        int length = getPeriodLength();
        // The lists are replaced, not cleared, and slot arrays are fresh, so a repeated call
        // starts from zero and does not double the sums.
        series = new ArrayList<>();
        valueSeries = new ArrayList<>();
        labels = new ArrayList<>();
        meterTypes = new ArrayList<>();

        // With no devices the slide bar is hidden and slideIndex keeps its previous value.
        if (devices.size() < 1) {
            rootView.findViewById(R.id.graphSlider).setVisibility(View.GONE);
        } else {
            // Title starts with the first device name; updateChart overwrites it with the slide
            // label.
            slideIndex = 0;
            graphSlideTitle.setText(devices.get(slideIndex).unitName);
            rootView.findViewById(R.id.graphSlider).setVisibility(View.VISIBLE);
        }

        // View 0 has three fixed groups: water, gas and electricity. Their label, slot and type
        // lists are built in the same order so one index addresses all four lists.
        if (viewType == 0) {
            labels.add(getString(R.string.water));
            labels.add(UtilityData.UtilityType.gas.getLocalizedName());
            labels.add(UtilityData.UtilityType.electricity.getLocalizedName());
            series.add(new float[length]);
            series.add(new float[length]);
            series.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);

            // The water slot is typed coldWater although hot water is also summed into it, so its
            // icon and unit follow cold water.
            meterTypes.add(UtilityData.UtilityType.coldWater);
            meterTypes.add(UtilityData.UtilityType.gas);
            meterTypes.add(UtilityData.UtilityType.electricity);
        } else if (viewType == 1) {
            labels.add(UtilityData.UtilityType.coldWater.getLocalizedName());
            labels.add(UtilityData.UtilityType.hotWater.getLocalizedName());
            series.add(new float[length]);
            series.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);

            meterTypes.add(UtilityData.UtilityType.coldWater);
            meterTypes.add(UtilityData.UtilityType.hotWater);
        } else if (viewType == 3) {
            labels.add(UtilityData.UtilityType.T1.getLocalizedName());
            labels.add(UtilityData.UtilityType.T2.getLocalizedName());
            labels.add(UtilityData.UtilityType.T3.getLocalizedName());
            labels.add(UtilityData.UtilityType.T4.getLocalizedName());
            series.add(new float[length]);
            series.add(new float[length]);
            series.add(new float[length]);
            series.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);

            meterTypes.add(UtilityData.UtilityType.electricity);
            meterTypes.add(UtilityData.UtilityType.electricity);
            meterTypes.add(UtilityData.UtilityType.electricity);
            meterTypes.add(UtilityData.UtilityType.electricity);
        } else if (viewType == 4 || viewType == 5 || viewType == 6 || viewType == 7) {
            labels.add("L1");
            labels.add("L2");
            labels.add("L3");
            series.add(new float[length]);
            series.add(new float[length]);
            series.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);
            valueSeries.add(new float[length]);

            meterTypes.add(UtilityData.UtilityType.electricity);
            meterTypes.add(UtilityData.UtilityType.electricity);
            meterTypes.add(UtilityData.UtilityType.electricity);
        }

        float[] vals;
        float[] costs;

        // Each device first yields its period's consumption (vals) and cost (costs), then either
        // feeds a slot or becomes its own slide.
        for (UtilityData data : devices) {
            switch (periodType) {
                default:
                // periodType values outside 0 to 3 read hourly data here, while getPeriodLength
                // gives 7 for them.
                case 0: {
                    vals = new float[data.hourlyValues.length];
                    for (int i = 0; i < data.hourlyValues.length; i++) {
                        // Consumption is stored scaled by the device multiplier, so each raw
                        // reading is divided back before charting.
                        vals[i] = (float) (data.hourlyValues[i] / data.multiplier);
                    }
                    // Hourly costs come from the device's hourlyPrevious array.
                    costs = data.hourlyPrevious;
                    break;
                }
                case 1: {
                    vals = new float[data.weeklyValues.length];
                    for (int i = 0; i < data.weeklyValues.length; i++) {
                        vals[i] = (float) (data.weeklyValues[i] / data.multiplier);
                    }
                    costs = data.weeklyCosts;
                    break;
                }
                case 2: {
                    // Daily values are kept per month and picked with Calendar.MONTH, which is
                    // zero-based, so in March index 2 is used.
                    vals = new float[data.monthlyDailyValues.get(Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH)).length];
                    for (int i = 0; i < data.monthlyDailyValues.get(Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH)).length; i++) {
                        vals[i] = (float) (data.monthlyDailyValues.get(Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH))[i] / data.multiplier);
                    }
                    costs = data.monthlyDailyCosts.get(Calendar.getInstance(Locale.getDefault()).get(Calendar.MONTH));
                    break;
                }
                case 3: {
                    vals = new float[data.monthlyValues.length];
                    for (int i = 0; i < data.monthlyValues.length; i++) {
                        vals[i] = (float) (data.monthlyValues[i] / data.multiplier);
                    }
                    costs = data.monthlyCosts;
                    break;
                }

            }

            float[] computed = new float[vals.length];
            float[] computedMoney = new float[costs.length];

            // Grouped views sum every device into its group's series
            switch (viewType) {
                // Water types go to slot 0, gas to slot 1, and electricity plus all four tariff
                // types to slot 2.
                case 0: {
                    if (data.type == UtilityData.UtilityType.coldWater) {
                        float[] ff = valueSeries.get(0);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(0, ff);

                        float[] ggg = series.get(0);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(0, ggg);
                    }
                    // Hot water shares slot 0 with cold water, which is why view 0 labels that
                    // slot simply as water.
                    if (data.type == UtilityData.UtilityType.hotWater) {
                        float[] ff = valueSeries.get(0);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(0, ff);

                        float[] ggg = series.get(0);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(0, ggg);
                    }
                    if (data.type == UtilityData.UtilityType.gas) {
                        float[] ff = valueSeries.get(1);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(1, ff);

                        float[] ggg = series.get(1);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(1, ggg);
                    }
                    // Tariff meters are counted as electricity in this overview view.
                    if (data.type == UtilityData.UtilityType.electricity
                            || data.type == UtilityData.UtilityType.T1
                            || data.type == UtilityData.UtilityType.T2
                            || data.type == UtilityData.UtilityType.T3
                            || data.type == UtilityData.UtilityType.T4) {
                        // Loops run to the slot length, so vals and costs must have at least that
                        // many entries, or indexing throws.
                        float[] ff = valueSeries.get(2);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(2, ff);

                        float[] ggg = series.get(2);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(2, ggg);
                    }
                    // Skips the per-device append below, so grouped views keep their fixed slide
                    // count.
                    continue;
                }
                case 1: {
                    if (data.type == UtilityData.UtilityType.coldWater) {
                        float[] ff = valueSeries.get(0);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(0, ff);

                        float[] ggg = series.get(0);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(0, ggg);
                    }
                    if (data.type == UtilityData.UtilityType.hotWater) {
                        float[] ff = valueSeries.get(1);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(1, ff);

                        float[] ggg = series.get(1);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(1, ggg);
                    }
                    continue;
                }
                case 3: {
                    // Tariff devices are matched by name prefix only. A device whose name starts
                    // with none of T1 to T4 adds nothing, and a match also retags the slot so the
                    // chart uses the tariff type.
                    if (data.unitName.startsWith("T1")) {
                        float[] ff = valueSeries.get(0);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(0, ff);

                        float[] ggg = series.get(0);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(0, ggg);

                        meterTypes.set(0, UtilityData.UtilityType.T1);
                    }
                    if (data.unitName.startsWith("T2")) {
                        float[] ff = valueSeries.get(1);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(1, ff);

                        float[] ggg = series.get(1);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(1, ggg);

                        meterTypes.set(1, UtilityData.UtilityType.T2);
                    }
                    if (data.unitName.startsWith("T3")) {
                        float[] ff = valueSeries.get(2);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(2, ff);

                        float[] ggg = series.get(2);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(2, ggg);

                        meterTypes.set(2, UtilityData.UtilityType.T3);
                    }
                    if (data.unitName.startsWith("T4")) {
                        float[] ff = valueSeries.get(3);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(3, ff);

                        float[] ggg = series.get(3);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(3, ggg);

                        meterTypes.set(3, UtilityData.UtilityType.T4);
                    }
                    continue;
                }
                case 4:
                case 5:
                case 6:
                case 7: {
                    // Phase devices are matched by "_L1" to "_L3" anywhere in the name. A match
                    // sets the slot type to T1, T2 or T3, which updateChart reads back from slot 0
                    // to decide on phase rendering.
                    if (data.unitName.contains("_L1")) {
                        float[] ff = valueSeries.get(0);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(0, ff);

                        float[] ggg = series.get(0);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(0, ggg);

                        meterTypes.set(0, UtilityData.UtilityType.T1);
                    }
                    if (data.unitName.contains("_L2")) {
                        float[] ff = valueSeries.get(1);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(1, ff);

                        float[] ggg = series.get(1);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(1, ggg);

                        meterTypes.set(1, UtilityData.UtilityType.T2);
                    }
                    if (data.unitName.contains("_L3")) {
                        float[] ff = valueSeries.get(2);
                        for (int i = 0; i < ff.length; i++) {
                            ff[i] += vals[i];
                        }
                        valueSeries.set(2, ff);

                        float[] ggg = series.get(2);
                        for (int i = 0; i < ggg.length; i++) {
                            ggg[i] += costs[i];
                        }
                        series.set(2, ggg);

                        meterTypes.set(2, UtilityData.UtilityType.T3);
                    }
                    // Skips the per-device append, keeping exactly three phase slides.
                    continue;
                }
            }

            // Other views show every device as its own series
            labels.add(data.unitName);
            // vals is a fresh array, but costs is the device's own cost array, so the chart reads
            // that same array object.
            valueSeries.add(vals);
            series.add(costs);

            // View 10 tags each device by name prefix or type. meterTypes stays index-aligned with
            // labels only when each device passes exactly one of the four tests.
            if (viewType == 10) {
                if (data.unitName.startsWith("T1_")
                        || data.type == UtilityData.UtilityType.T1) {
                    meterTypes.add(UtilityData.UtilityType.T1);
                }
                if (data.unitName.startsWith("T2_")
                        || data.type == UtilityData.UtilityType.T2) {
                    meterTypes.add(UtilityData.UtilityType.T2);
                }
                if (data.unitName.startsWith("T3_")
                        || data.type == UtilityData.UtilityType.T3) {
                    meterTypes.add(UtilityData.UtilityType.T3);
                }
                if (data.unitName.startsWith("T4_")
                        || data.type == UtilityData.UtilityType.T4) {
                    meterTypes.add(UtilityData.UtilityType.T4);
                }
            } else {
                // All other ungrouped views keep the device's own type per slide.
                meterTypes.add(data.type);
            }


        }

        // Draws the first slide. With no slides at all, the get calls in updateChart throw.
        updateChart();

    }

    // Number of chart points: hours of a day, days of a week or month, months of a year
    public final int getPeriodLength() {
        // Unknown period types fall back to the weekly length of 7.
        switch (periodType) {
            case 0: {
                return 24;
            }
            default:
            case 1: {
                return 7;
            }
            case 2: {
                // Days in the current month, 28 to 31, so monthly slots match the calendar month
                // being read in buildSeries.
                return Calendar.getInstance(Locale.getDefault()).getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            case 3: {
                return 12;
            }
        }
    }

    /**
     * Inflates the themed layout, caches the views, registers click handlers, sets the mode icons,
     * then fills and draws the data. buildSeries must come last because it writes into the cached
     * views.
     */
    public final View createView() {
        // Inflated with no parent and not attached, since the dialog adds it through
        // setContentView.
        rootView = LayoutInflater.from(getActivity()).inflate(
                whiteTheme ?
                        R.layout.white_activity_energy_detail :
                        R.layout.activity_energy_detail, null, false);

        chart = rootView.findViewById(R.id.graf);
        leftAxis = rootView.findViewById(R.id.leftAxisY);
        chartScrollView = rootView.findViewById(R.id.chartScrollView);

        // Layout listener on the chart scroller, built with this fragment so it can reach its
        // views through the static accessors.
        chartScrollView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new HorizontalScrollWidthListener(
                                this
                        )
                );

        titleValue = rootView.findViewById(R.id.title_value);
        titlePrice = rootView.findViewById(R.id.title_price);
        modeValueIcon = rootView.findViewById(R.id.mode_value);
        modePriceIcon = rootView.findViewById(R.id.mode_price);
        graphSlideTitle = rootView.findViewById(R.id.graphSlideTitle);
        // Blank until buildSeries or updateChart sets the real title.
        graphSlideTitle.setText("");

        titleValue.setOnClickListener(this);
        titlePrice.setOnClickListener(this);
        rootView.findViewById(R.id.slideLeft).setOnClickListener(this);
        rootView.findViewById(R.id.slideRight).setOnClickListener(this);

        // Every new view opens in price mode. valueMode keeps its field value, false by default,
        // so costs are drawn first.
        priceMode = true;
        if (valueMode) {
            modeValueIcon.setImageResource(
                    !whiteTheme ? R.drawable.graf_on : R.drawable.w_mereni_energii_graf_on
            );
            modePriceIcon.setImageResource(
                    !whiteTheme ? R.drawable.penize_off : R.drawable.w_mereni_energii_penize_off
            );
        }
        // Runs after the valueMode block, so the icons always end up showing price mode here.
        if (priceMode) {
            modeValueIcon.setImageResource(
                    !whiteTheme ? R.drawable.graf_off : R.drawable.w_mereni_energii_graf_off
            );
            modePriceIcon.setImageResource(
                    !whiteTheme ? R.drawable.penize_on : R.drawable.w_mereni_energii_penize_on
            );
        }

        // The lists are still empty on first creation, so this only applies the off icons for
        // viewType.
        updateIcons();

        // Shown by default; buildSeries hides it again when there are no devices.
        rootView.findViewById(R.id.graphSlider).setVisibility(View.VISIBLE);

        setupControlBox(rootView, R.string.back);

        // Fills the lists and calls updateChart, which draws the chart and refreshes the icons.
        buildSeries();

        return rootView;
    }

    /**
     * Draws the slide at slideIndex. It picks the chart type (with an optional phase subtype), the
     * axis unit or currency, the title and the data array, then refreshes the icons. slideIndex
     * must be valid for meterTypes and labels.
     */
    public final void updateChart() {
        UtilityData.UtilityType type = meterTypes.get(slideIndex);
        int subType = 0;
        // Phase slides are drawn as electricity with subtype 5, 6 or 7, but only when slot 0
        // carries a T1 to T3 tag. For example, in view 5 with a single "X_L2" device, meterTypes
        // is [electricity, T2, electricity], so the L2 slide keeps type T2 with subtype 0.
        if (labels.get(slideIndex).equalsIgnoreCase("L1")
                && (meterTypes.get(0) == UtilityData.UtilityType.T1
                || meterTypes.get(0) == UtilityData.UtilityType.T2
                || meterTypes.get(0) == UtilityData.UtilityType.T3)) {
            type = UtilityData.UtilityType.electricity;
            subType = 5;
        }
        if (labels.get(slideIndex).equalsIgnoreCase("L2")
                && (meterTypes.get(0) == UtilityData.UtilityType.T1
                || meterTypes.get(0) == UtilityData.UtilityType.T2
                || meterTypes.get(0) == UtilityData.UtilityType.T3)) {
            subType = 6;
            type = UtilityData.UtilityType.electricity;
        }
        if (labels.get(slideIndex).equalsIgnoreCase("L3")
                && (meterTypes.get(0) == UtilityData.UtilityType.T1
                || meterTypes.get(0) == UtilityData.UtilityType.T2
                || meterTypes.get(0) == UtilityData.UtilityType.T3)) {
            subType = 7;
            type = UtilityData.UtilityType.electricity;
        }
        // The left axis label is the meter unit in value mode and the stored currency string in
        // price mode.
        leftAxis.setmCurrency(valueMode ?
                getUnit() :
                Preferences.INSTANCE.readString("currency")
        );

        chart.setType(
                type,
                subType
        );
        graphSlideTitle.setText(labels.get(slideIndex));
        // Axis and chart get the same array and period type, so the axis scale matches the bars.
        leftAxis.setData(valueMode ? valueSeries.get(slideIndex) : series.get(slideIndex), periodType);
        chart.setValues(valueMode ? valueSeries.get(slideIndex) : series.get(slideIndex), periodType);

        // Keeps the highlighted icon in step with the slide just drawn.
        updateIcons();
    }

    /**
     * Packs the view type, period type and device array into arguments, so onCreate can restore
     * them when the system re-creates the fragment.
     */
    public static EnergyDetailFragment newInstance(int type, int periodType, UtilityData[] devices) {
        Bundle args = new Bundle();

        args.putInt("currentView", type);
        args.putInt("whatTypeOfPeriodIsSelected", periodType);
        // The whole device array travels as one serializable argument.
        args.putSerializable("energyDevices", devices);

        EnergyDetailFragment fragment = new EnergyDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the field defaults stay: view 0, hourly period, no devices.
        if (getArguments() != null) {
            viewType = getArguments().getInt("currentView", 0);
            periodType = getArguments().getInt("whatTypeOfPeriodIsSelected", 0);
            UtilityData[] arrayData = (UtilityData[]) (getArguments().getSerializable("energyDevices"));
            if (arrayData != null) {
                // A null device array leaves devices as its empty initial list.
                devices = Arrays.asList(arrayData);
            }
        }

        // Read here because onCreate runs before onCreateDialog, and the style, layout and every
        // drawable choice depend on it.
        whiteTheme = Preferences.INSTANCE.readBoolean(getString(R.string.enableWhite));
    }

    /**
     * Sets up the back control with the given caption and a theme-specific arrow, and routes its
     * clicks to onClick, which dismisses the dialog.
     */
    public final void setupControlBox(View rootView, int stringId) {
        ((TextView) rootView.findViewById(R.id.controlBoxLeftText)).setText(getString(stringId));
        ((ImageView) rootView.findViewById(R.id.controlBoxLeftImage)).setImageResource(
                whiteTheme ? R.drawable.w_nastaveni_sipka_zabalena : R.drawable.back_btn
        );
        rootView.findViewById(R.id.controlBoxLeft).setOnClickListener(this);
    }

    /**
     * Static accessors return an instance's fields to code that holds only the fragment, such as
     * the layout listener created in createView.
     */
    public static Dialog getDialog(EnergyDetailFragment fragment) {
        return fragment.dialog;
    }

    public static HorizontalScrollView getChartScrollView(EnergyDetailFragment fragment) {
        return fragment.chartScrollView;
    }

    public static EnergyChart getChart(EnergyDetailFragment fragment) {
        return fragment.chart;
    }
}
