package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;

import app.database.ElanDao;
import app.device.Device2;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.energy.ActivityEnergySettings;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job8MeterSearchTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        AppDriver.searchHere();
        elan = StandInElan.start(0);
        elan.answerSearch();
        elan.listenAsFoundMeter();
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void aMeterFoundBySearchIsNamedAndGivesItsData() {
        assertTrue(app.signIn(elan, 20000));
        app.advancedSetting(R.string.energy_measurement, ActivityEnergySettings.class);

        // the search lists the meter by its address; a tap asks for its name, which can't be empty
        app.click(R.id.search);
        ListView found = app.current().findViewById(R.id.content).findViewById(android.R.id.list);
        assertTrue(app.until(() -> found.getAdapter().getCount() > 0, 30000));
        assertTrue(String.join(" ", app.texts()).contains("127.0.0.1"));
        found.performItemClick(null, 0, 0);
        app.run(200);
        app.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(app.current().getString(R.string.nameError), app.lastToast());
        found.performItemClick(null, 0, 0);
        app.run(200);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        EditText typed = (EditText) Shadows.shadowOf(name).getView();
        typed.setText("Pantry RFPM");
        assertTrue(Color.luminance(typed.getCurrentTextColor()) < 0.5f); // dark on the light dialog
        app.click(name.getButton(DialogInterface.BUTTON_POSITIVE));

        // chosen: its data comes down from the port a found meter is reached on
        ListView meters = app.current().findViewById(android.R.id.list);
        AppDriver.layout(meters);
        app.click(meters.getChildAt(0).findViewById(R.id.container));
        Device2 meter = ElanDao.getSelectedRfpm();
        assertEquals("Pantry RFPM 127.0.0.1:9999 02:00:00:00:0E:1B", meter.label + " " + meter.ip + ":" + meter.port + " " + meter.mac);
        app.click(R.id.downloadData);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> app.current().getString(R.string.downloadingNewDataSuccesfullRfpm).equals(app.lastToast()), 25000));
        // the units it sent are offered for use
        app.click(R.id.controlBoxRight);
        app.click(R.id.setRfpmDevices);
        ListView units = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        assertTrue(AppDriver.position(units, "EXTERNAL2_PULSES") >= 0);
    }
}
