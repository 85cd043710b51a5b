package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.database.ElanDao;
import app.database.EnergyDeviceTable;
import app.device.UtilityData;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.energy.ActivityEnergyDetail;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import cz.dratemex.ihcmarf.view.EnergyBarAll;
import cz.dratemex.ihcmarf.view.EnergyChart;
import elan.StandInElan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job8EnergyTest {

    private static final String ELECTRICITY = "T1_TOTAL_FORW_ACTIVE_ENERGY";
    private static final String WATER = "T1_EXTERNAL2_PULSES";
    // the pulse input's divider in the meter's export file: its history comes in pulses
    private static final double PULSES_PER_M3 = 1000;

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void aMeterIsAddedAndItsValuesAndHistoryShown() throws JSONException {
        assertTrue(app.signIn(elan, 20000));

        app.advancedSetting(R.string.energy_measurement, ActivityEnergySettings.class);

        // a meter without a name is refused; one at an address where no meter answers is added but gives no data
        app.click(R.id.add);
        app.type(R.id.ipName, "");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());
        saveMeter("Meter", "127.0.0.9");
        ListView meters = app.current().findViewById(android.R.id.list);
        AppDriver.layout(meters);
        app.click(meters.getChildAt(0).findViewById(R.id.container));
        download();
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingNewDataErrorRfpm).equals(app.lastToast()), 45000));

        // at the meter's own address its units come down
        meters = app.current().findViewById(android.R.id.list);
        AppDriver.layout(meters);
        meters.performItemClick(meters.getChildAt(0), 0, meters.getItemIdAtPosition(0));
        app.run(200);
        app.type(R.id.ipAddress, "127.0.0.1");
        app.click(R.id.save);
        app.run(500);
        download();
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingNewDataSuccesfullRfpm).equals(app.lastToast()), 25000));
        assertEquals("Meter", ElanDao.getSelectedRfpm().label);

        // a second meter where none answers leaves no error behind: the chosen meter's settings get its prices, and no wait stays
        app.click(R.id.add);
        saveMeter("Spare", "127.0.0.9");
        app.click(R.id.controlBoxRight);
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingPricesSuccessRfpm).equals(app.lastToast()), 25000));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // the units are assigned: the electricity row shows the tariff counter, the pulse input becomes cold water
        app.click(R.id.setRfpmDevices);
        Dialog units = ShadowDialog.getLatestDialog();
        ListView rows = units.findViewById(android.R.id.list);
        AppDriver.layout(rows);
        assertEquals(List.of(app.current().getString(R.string.electricity) + " - CT50", "EXTERNAL2_PULSES"), texts(rows));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        app.run(200);
        assertEquals(View.VISIBLE, units.findViewById(R.id.energyOffset2).getVisibility());
        units.findViewById(R.id.controlBoxLeft).performClick();
        app.run(200);
        pulseInputType(units, R.string.coldWater);
        // the electricity counter is used from the start, before the pulse input
        UtilityData pulses = EnergyDeviceTable.getUsedDevices()[1];
        assertEquals(WATER, pulses.unitName);
        assertEquals(UtilityData.UtilityType.coldWater, pulses.type);

        // prices in EUR: cold water 40, electricity's tariff T1 4.5, saved to the meter
        units.findViewById(R.id.controlBoxLeft).performClick();
        app.run(12000); // the offsets go to the meter 10 s after the save
        app.click(R.id.advancedPriceSettings);
        app.type(R.id.currency, "EUR");
        price(R.id.coldWater, null, "40");
        price(R.id.electricity, "T1", "4.5");
        app.click(R.id.saveToRFPM);
        assertTrue(app.until(() -> app.current().getString(R.string.savingPricesSuccessRfpm).equals(app.lastToast()), 10000));

        // the main screen's energy page, with the numbers of the stand-in's history
        app.current().onBackPressed();
        app.run(300);
        app.current().onBackPressed();
        app.run(300);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.current().onBackPressed();
        energyPage();
        // the whole history comes first; today's hours with the next download, once the history lock has passed
        assertTrue(app.until(() -> Arrays.stream(EnergyDeviceTable.getUsedDevices()).allMatch(u -> u.yearlyCosts[0] > 0), 300000));
        double water = history(WATER, "day") / PULSES_PER_M3;
        double electricity = history(ELECTRICITY, "day");
        app.click(R.id.mode_values);
        app.run(1000);
        assertShown(R.id.actualStatusWaterConsumption, water);
        assertTrue(((TextView) app.shown(R.id.actualStatusWaterSaving)).getText().toString().endsWith("%"));
        assertShown(R.id.actualStatusEleConsumption, electricity);
        app.click(R.id.mode_prices);
        app.run(1000);
        assertShown(R.id.actualStatusWaterConsumption, water * 40);
        assertShown(R.id.actualStatusEleConsumption, electricity * 4.5);
        // the year, from the whole history
        app.click(R.id.selectYear);
        app.click(R.id.mode_values);
        app.run(1000);
        assertShown(R.id.actualStatusWaterConsumption, history(WATER, "year") / PULSES_PER_M3);
        assertShown(R.id.actualStatusEleConsumption, history(ELECTRICITY, "year"));

        // the history chart of today's water: the costs of its hours
        app.click(R.id.selectDay);
        app.click(R.id.selectGraph);
        assertTrue(app.runUntil(ActivityEnergyDetail.class, 5000));
        float[] bars = ((EnergyChart) app.current().findViewById(R.id.graf)).seriesValues.get(0);
        assertEquals(24, bars.length);
        assertEquals(water * 40, sum(bars), 0.001);
        // and the amounts of its hours, in m3 as the overview's
        app.click(R.id.title_value);
        bars = ((EnergyChart) app.current().findViewById(R.id.graf)).seriesValues.get(0);
        assertEquals(water, sum(bars), 0.0001);

        // the pulse input set to electricity is no phase of tariff T1
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityMain.class, 5000));
        app.run(500);
        app.click(R.id.nextLeft); // the energy page hides the side menu's button
        app.advancedSetting(R.string.energy_measurement, ActivityEnergySettings.class);
        app.click(R.id.controlBoxRight);
        app.click(R.id.setRfpmDevices);
        units = ShadowDialog.getLatestDialog();
        pulseInputType(units, R.string.electricity);
        assertEquals(UtilityData.UtilityType.electricity, EnergyDeviceTable.getUsedDevices()[1].type);
        units.findViewById(R.id.controlBoxLeft).performClick();
        app.run(200);
        for (int i = 0; i < 5 && !(app.current() instanceof ActivityMain); i++) {
            app.current().onBackPressed();
            app.run(500);
        }
        energyPage();
        app.click(R.id.mode_graphics_all);
        // the first bar, the electricity counter, opens electricity, then its tariffs, then the phases of tariff T1
        EnergyBarAll all = (EnergyBarAll) app.shown(R.id.allBars);
        // the overview draws both bars, the counter's and the pulse input's, in tariff T1's colour
        List<Integer> colours = new ArrayList<>();
        all.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        int t1 = app.current().getColor(R.color.b_red_eleT1);
        assertEquals(List.of(t1, t1), colours);
        for (int view : new int[]{10, 3, 4}) {
            app.tap(all);
            assertEquals(view, all.currentView);
        }
        assertEquals(List.of(), all.meters.stream().map(meter -> meter.unitName).collect(Collectors.toList()));
    }

    /** Back on the main screen, turns to its energy page. */
    private void energyPage() {
        assertTrue(app.runUntil(ActivityMain.class, 5000));
        String title = app.current().getString(R.string.energy_measurement).toUpperCase();
        for (int i = 0; i < 5 && !title.equals(app.title()); i++) {
            app.click(R.id.nextRight);
        }
        assertEquals(title, app.title());
    }

    /** Sets the type of the pulse input, the second row of the meter's units dialog, and saves it. */
    private void pulseInputType(Dialog units, int type) {
        ListView rows = units.findViewById(android.R.id.list);
        AppDriver.layout(rows);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        app.run(200);
        units.findViewById(R.id.rfpmType).performClick();
        app.run(200);
        ListView types = AppDriver.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int picked = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (app.current().getString(type).equals(types.getAdapter().getItem(i))) {
                picked = i;
            }
        }
        AppDriver.layout(types);
        types.performItemClick(types.getChildAt(picked), picked, 0);
        app.run(200);
        units.findViewById(R.id.save).performClick();
        app.run(500);
    }

    /** What the stand-in meter's history of a unit adds up to: its hours of today, or its days of this year. */
    private double history(String unit, String period) throws JSONException {
        JSONArray values = elan.history(new JSONObject().put("unit", unit).put("period", period).put("year", LocalDate.now().getYear()));
        double sum = 0;
        for (int i = 0; i < values.length(); i++) {
            sum += values.getDouble(i);
        }
        return sum;
    }

    private static double sum(float[] values) {
        double sum = 0;
        for (float value : values) {
            sum += value;
        }
        return sum;
    }

    /** The number shown in the view of the given id is the given one, to the digits shown. */
    private void assertShown(int id, double expected) {
        String shown = ((TextView) app.shown(id)).getText().toString().split(" ")[0];
        int digits = shown.contains(".") ? shown.length() - shown.indexOf('.') - 1 : 0;
        assertEquals(shown, expected, Double.parseDouble(shown), 0.5 / Math.pow(10, digits) + 0.001);
    }

    /** Enters the default price of a kind of energy (of a tariff, for electricity) in the advanced price settings. */
    private void price(int kind, String tariff, String price) {
        app.click(kind);
        if (tariff != null) {
            app.pickEntry(tariff);
        }
        Dialog prices = ShadowDialog.getLatestDialog();
        prices.findViewById(R.id.defaultPrice).performClick();
        app.run(200);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.value)).setText(price);
        input.findViewById(R.id.save).performClick();
        app.run(200);
        prices.findViewById(R.id.save).performClick();
        app.run(200);
    }

    /** Fills the meter form with the name, the address and the stand-in meter's port, and saves it. */
    private void saveMeter(String name, String address) {
        app.type(R.id.ipName, name);
        app.type(R.id.ipAddress, address);
        app.type(R.id.ipPort, String.valueOf(elan.getMeterPort()));
        app.click(R.id.save);
        app.run(500);
    }

    private void download() {
        app.click(R.id.downloadData);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(200);
    }

    private static List<String> texts(ListView list) {
        AppDriver.layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.itemSettingsText)).getText().toString());
        }
        return texts;
    }

}
