package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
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
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// a phone tall enough for the placeholder views of the main screen to leave room for its pages
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class Job8EnergyTest {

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
    public void aMeterIsAddedAndItsValuesAndHistoryShown() {
        assertTrue(app.signIn(elan, 20000));

        app.click(R.id.settingsBtn);
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        clickItem(R.id.settingsList, app.current().getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        clickItem(R.id.settingsList, app.current().getString(R.string.energy_measurement));
        assertTrue(app.runUntil(ActivityEnergySettings.class, 5000));

        // a meter without a name is refused; one with a wrong password is added but gives no data
        app.click(R.id.add);
        type(R.id.ipName, "");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());
        type(R.id.ipName, "Meter");
        type(R.id.ipAddress, "127.0.0.1");
        type(R.id.ipPort, String.valueOf(elan.getMeterPort()));
        type(R.id.password, "wrong");
        app.click(R.id.save);
        app.run(500);
        ListView meters = app.current().findViewById(android.R.id.list);
        layout(meters);
        app.click(meters.getChildAt(0).findViewById(R.id.container));
        download();
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingNewDataErrorRfpm).equals(app.lastToast()), 25000));

        // with the right password the meter's units come down
        meters = app.current().findViewById(android.R.id.list);
        layout(meters);
        meters.performItemClick(meters.getChildAt(0), 0, meters.getItemIdAtPosition(0));
        app.run(200);
        type(R.id.password, "elkoep");
        app.click(R.id.save);
        app.run(500);
        download();
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingNewDataSuccesfullRfpm).equals(app.lastToast()), 25000));
        assertEquals("Meter", ElanDao.getSelectedRfpm().label);

        // the units are assigned: the electricity row shows the tariff counter, the pulse input becomes cold water
        app.click(R.id.controlBoxRight);
        app.click(R.id.setRfpmDevices);
        Dialog units = ShadowDialog.getLatestDialog();
        ListView rows = units.findViewById(android.R.id.list);
        layout(rows);
        assertEquals(List.of(app.current().getString(R.string.electricity) + " - CT50", "EXTERNAL1_PULSES"), texts(rows));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        app.run(200);
        assertEquals(View.VISIBLE, units.findViewById(R.id.energyOffset2).getVisibility());
        units.findViewById(R.id.controlBoxLeft).performClick();
        app.run(200);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        app.run(200);
        units.findViewById(R.id.rfpmType).performClick();
        app.run(200);
        ListView types = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int coldWater = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (app.current().getString(R.string.coldWater).equals(types.getAdapter().getItem(i))) {
                coldWater = i;
            }
        }
        layout(types);
        types.performItemClick(types.getChildAt(coldWater), coldWater, 0);
        app.run(200);
        units.findViewById(R.id.save).performClick();
        app.run(500);
        UtilityData pulses = EnergyDeviceTable.getUsedDevices()[0];
        assertEquals("T1_EXTERNAL1_PULSES", pulses.unitName);
        assertEquals(UtilityData.UtilityType.coldWater, pulses.type);

        // the main screen's energy page: in its values mode, today's water against yesterday's from the history
        units.findViewById(R.id.controlBoxLeft).performClick();
        app.run(12000); // the offsets go to the meter 10 s after the save
        app.current().onBackPressed();
        app.run(300);
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityMain.class, 5000));
        String title = app.current().getString(R.string.energy_measurement).toUpperCase();
        for (int i = 0; i < 5 && !title.equals(title()); i++) {
            app.click(R.id.nextRight);
        }
        assertEquals(title, title());
        assertTrue(app.until(() -> EnergyDeviceTable.getUsedDevices()[0].yearlyCosts[0] > 0, 25000));
        app.click(R.id.mode_values);
        app.run(1000);
        // the stand-in's hours of today add up to 0.184 m3
        assertEquals("0.18 m3", shown(R.id.actualStatusWaterConsumption).getText().toString());
        assertTrue(shown(R.id.actualStatusWaterSaving).getText().toString().endsWith("%"));
    }

    private void download() {
        app.click(R.id.downloadData);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(200);
    }

    private TextView shown(int id) {
        View view = app.current().getWindow().getDecorView();
        return find(view, id);
    }

    private static TextView find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(ListView list) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.itemSettingsText)).getText().toString());
        }
        return texts;
    }

    private String title() {
        return ((TextView) app.current().findViewById(R.id.actual)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
    }

    /** Clicks the entry of a list that shows the given text. */
    private void clickItem(int listId, String text) {
        ListView list = app.current().findViewById(listId);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.stream().anyMatch(text::equalsIgnoreCase)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                app.run(200);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static void layout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
