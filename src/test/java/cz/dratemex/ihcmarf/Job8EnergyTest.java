package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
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
        app.clickItem(R.id.settingsList, app.current().getString(R.string.advanced_settings));
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.clickItem(R.id.settingsList, app.current().getString(R.string.energy_measurement));
        assertTrue(app.runUntil(ActivityEnergySettings.class, 5000));

        // a meter without a name is refused; one with a wrong password is added but gives no data
        app.click(R.id.add);
        app.type(R.id.ipName, "");
        app.click(R.id.save);
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());
        app.type(R.id.ipName, "Meter");
        app.type(R.id.ipAddress, "127.0.0.1");
        app.type(R.id.ipPort, String.valueOf(elan.getMeterPort()));
        app.type(R.id.password, "wrong");
        app.click(R.id.save);
        app.run(500);
        ListView meters = app.current().findViewById(android.R.id.list);
        AppDriver.layout(meters);
        app.click(meters.getChildAt(0).findViewById(R.id.container));
        download();
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingNewDataErrorRfpm).equals(app.lastToast()), 25000));

        // with the right password the meter's units come down
        meters = app.current().findViewById(android.R.id.list);
        AppDriver.layout(meters);
        meters.performItemClick(meters.getChildAt(0), 0, meters.getItemIdAtPosition(0));
        app.run(200);
        app.type(R.id.password, "elkoep");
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
        AppDriver.layout(rows);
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
        ListView types = AppDriver.findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int coldWater = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (app.current().getString(R.string.coldWater).equals(types.getAdapter().getItem(i))) {
                coldWater = i;
            }
        }
        AppDriver.layout(types);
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
        for (int i = 0; i < 5 && !title.equals(app.title()); i++) {
            app.click(R.id.nextRight);
        }
        assertEquals(title, app.title());
        assertTrue(app.until(() -> EnergyDeviceTable.getUsedDevices()[0].yearlyCosts[0] > 0, 25000));
        app.click(R.id.mode_values);
        app.run(1000);
        // the stand-in's hours of today add up to 0.184 m3
        assertEquals("0.18 m3", ((TextView) app.shown(R.id.actualStatusWaterConsumption)).getText().toString());
        assertTrue(((TextView) app.shown(R.id.actualStatusWaterSaving)).getText().toString().endsWith("%"));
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
