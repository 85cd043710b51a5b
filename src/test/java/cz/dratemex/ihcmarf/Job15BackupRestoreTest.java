package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.database.DeviceTable;
import app.device.Device;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.common.Application;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 15: the eLAN's configuration backed up to a file, changed, and restored from that file; the white theme switched on and off. */
@RunWith(RobolectricTestRunner.class)
public class Job15BackupRestoreTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
        elan.listenForUploads();
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void backupChangeRestoreBringsTheLabelBack() throws Exception {
        assertTrue(app.signIn(elan, 10000));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        app.openSettings();
        app.clickItem(R.id.settingsList, 5);
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));

        // the user identifier of the crash reports: an empty one is refused, a typed one kept
        app.clickItem(R.id.settingsList, app.current().getString(R.string.user_identifier));
        AlertDialog uid = ShadowAlertDialog.getLatestAlertDialog();
        uid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.current().getString(R.string.uidError), app.lastToast());
        assertTrue(uid.isShowing());
        EditText typed = (EditText) Shadows.shadowOf(uid).getView();
        typed.setText("flat-15");
        assertTrue(Color.luminance(typed.getCurrentTextColor()) < 0.5f); // dark on the light dialog
        uid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(uid.isShowing());
        assertEquals("flat-15", Preferences.INSTANCE.readString(app.current().getString(R.string.setUserIdentifier)));

        app.clickItem(R.id.settingsList, 0);
        assertTrue(app.runUntil(ActivityOthersSettings.class, 5000));

        // back up: not on Wi-Fi, the app asks first; then the eLAN is picked and its data saved to a file
        app.click(R.id.rl_downloadSettings);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.current().getString(R.string.mobile_data_warning), Shadows.shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(300);
        app.pickEntry("127.0.0.1:" + elan.getPort());
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != warning
                && Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("eLAN_127.0.0.1_fw_3.2.1"), 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // another client renames a device; the app hears of it
        rename("10001", "Reading light");
        assertTrue(app.until(() -> "Reading light".equals(label("10001")), 30000));

        // restore: the backup file is sent to the eLAN, which answers on its websocket
        app.click(R.id.rl_uploadSettings);
        Dialog files = ShadowDialog.getLatestDialog();
        ListView list = AppDriver.findList(files.getWindow().getDecorView());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btnUpload).performClick();
        app.run(300);
        app.pickEntry("127.0.0.1:" + elan.getPort());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.current().getString(R.string.upload_title), Shadows.shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String success = app.current().getString(R.string.backup_data_upload_success);
        assertTrue(app.until(() -> success.equals(app.lastToast()), 30000));
        assertTrue(app.until(() -> "Ceiling light".equals(label("10001")), 30000));

        // the white theme, switched on among these settings, draws the screen light with dark text when it opens again; off, dark
        for (boolean white : new boolean[]{true, false}) {
            app.click(R.id.selectwhiteVersion);
            app.current().onBackPressed();
            assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
            app.clickItem(R.id.settingsList, app.current().getString(R.string.misc));
            assertTrue(app.runUntil(ActivityOthersSettings.class, 5000));
            View screen = ((ViewGroup) app.current().findViewById(android.R.id.content)).getChildAt(0);
            while (!(screen.getBackground() instanceof ColorDrawable)) {
                screen = (View) screen.getParent();
            }
            assertEquals(white, Color.luminance(((ColorDrawable) screen.getBackground()).getColor()) > 0.5f);
            assertEquals(white, Color.luminance(((TextView) app.current().findViewById(R.id.appVersion)).getCurrentTextColor()) < 0.5f);
        }
    }

    private static String label(String id) {
        for (Device device : DeviceTable.getAll(Application.getAppContentResolver())) {
            if (id.equals(device.deviceNumber)) {
                return device.label;
            }
        }
        return null;
    }

    /** A device renamed by another client of the eLAN, through its HTTP API. */
    private void rename(String id, String label) throws Exception {
        assertEquals(200, new ElanApi(elan).post("/api/devices",
                "{\"id\":\"" + id + "\",\"device info\":{\"label\":\"" + label + "\"}}"));
    }
}
