package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.database.ElanDao;
import app.elan.cloud.AddElanFragment;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAdvancedSettings;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.activity.ActivitySettings;
import cz.dratemex.ihcmarf.elan.ActivityElan;
import elan.StandInElan;
import update.StandInUpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Job13ElanManagementTest {

    private StandInElan elan;
    private StandInElan second;
    private StandInUpdateServer updates;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void start() throws Exception {
        AppDriver.searchHere();
        elan = StandInElan.start(0);
        elan.listenForUploads();
        // the eLAN that the search finds is reached on the eLAN's own port, 80
        second = StandInElan.start(80, "admin", "second");
        second.answerSearch();
        updates = StandInUpdateServer.start(443);
        updates.publish("ELAN-RF", "3.2.2", "ELAN-RF firmware 3.2.2\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stop() {
        elan.stop();
        second.stop();
        updates.stop();
    }

    @Test
    public void searchAddLabelRebootAndUpdateTheFirmware() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        assertTrue(app.signIn(elan, 10000));

        // the firmware update right after signing in: offered by the update server, downloaded, checked and uploaded to the eLAN
        app.openSettings();
        app.clickItem(R.id.settingsList, 5);
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.clickItem(R.id.settingsList, 0);
        assertTrue(app.runUntil(ActivityOthersSettings.class, 5000));
        app.click(R.id.rl_uploadFirmware);
        assertTrue(app.until(() -> listIn(ShadowAlertDialog.getLatestAlertDialog()) != null, 30000));
        app.pickEntry("127.0.0.1:" + elan.getPort());
        // before the update the eLAN's data is backed up
        AlertDialog backupInfo = ShadowAlertDialog.getLatestAlertDialog();
        backupInfo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != backupInfo, 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // not on Wi-Fi, the app asks before downloading
        String mobileData = app.current().getString(R.string.mobile_data_warning);
        assertTrue(app.until(() -> mobileData.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 30000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(500);
        downloadQueued();
        assertTrue(app.until(() -> "3.2.2".equals(elan.getVersion()), 30000));
        String updated = app.current().getString(R.string.update_sucessful);
        assertTrue(app.until(() -> updated.equals(app.lastToast()), 30000));
        app.current().onBackPressed();
        assertTrue(app.runUntil(ActivityAdvancedSettings.class, 5000));
        app.current().onBackPressed();

        // Settings > eLAN > search: the stand-in answers and is listed by its address
        assertTrue(app.runUntil(ActivitySettings.class, 5000));
        ListView settings = app.current().findViewById(R.id.settingsList);
        settings.performItemClick(null, 0, 0);
        assertTrue(app.runUntil(ActivityElan.class, 5000));
        app.click(R.id.search);
        ListView found = app.current().findViewById(R.id.content).findViewById(android.R.id.list);
        assertTrue(app.until(() -> found.getAdapter().getCount() > 0, 30000));
        assertTrue(String.join(" ", app.texts()).contains("127.0.0.1"));

        // adding it: a wrong password is refused, the right one saves it beside the first
        found.performItemClick(null, 0, 0);
        app.run(500);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.ipName)).setText("Second");
        ((EditText) form.findViewById(R.id.username)).setText("admin");
        ((EditText) form.findViewById(R.id.password)).setText("wrong");
        app.click(form.findViewById(R.id.save));
        assertTrue(app.until(() -> app.current().getString(R.string.cloudLoginBadCredentials).equals(app.lastToast()), 30000));
        ((EditText) form.findViewById(R.id.password)).setText("second");
        app.click(form.findViewById(R.id.save));
        assertTrue(app.until(() -> ElanDao.getAll().size() == 2, 30000));
        assertEquals(2, ((ListView) app.current().findViewById(R.id.content).findViewById(android.R.id.list)).getAdapter().getCount());
        // the name given to it when it was added reaches it
        assertTrue(app.until(() -> "Second".equals(second.getLabel()), 30000));

        // relabelling it in its detail: the new name reaches it
        openDetail("Second");
        app.type(R.id.ipName, "Garage");
        app.click(R.id.save);
        assertTrue(app.until(() -> "Garage".equals(second.getLabel()), 30000));

        // rebooting the first eLAN: it says so and drops the app's session; the app signs in again
        openDetail("Home");
        // its detail asks the eLAN for its firmware, whose type the update is matched by
        assertTrue(app.until(() -> "ELAN-RF".equals(ElanDao.getByIp("127.0.0.1").description), 30000));
        String before = ElanDao.getByIp("127.0.0.1").rawState;
        app.click(R.id.elan_reboot);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String restarted = app.current().getString(R.string.reboot_succesfull);
        assertTrue(app.until(() -> restarted.equals(app.lastToast()), 30000));
        assertTrue(app.until(() -> !before.equals(ElanDao.getByIp("127.0.0.1").rawState), 30000));

        // its cloud set-up, which the eLAN doesn't answer, leaves it in use
        app.click(R.id.configureCloud);
        app.run(1000);
        AddElanFragment join = (AddElanFragment) ((ActivityElan) app.current()).d().a("cloudsettings");
        join.usernameField.setText("user@example.com");
        join.passwordField.setText("Cloud-pass1");
        elan.stop();
        app.click(join.dialog.findViewById(R.id.save));
        String failed = app.current().getString(R.string.unexpectedError);
        assertTrue(app.until(() -> failed.equals(app.lastToast()), 20000));
        assertTrue(ElanDao.getByIp("127.0.0.1").visible);
    }

    /** Does what the system's download manager does: fetches each queued file and says it is complete. */
    private void downloadQueued() throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = Shadows.shadowOf(manager);
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null) {
                continue;
            }
            ShadowDownloadManager.ShadowRequest queued = Shadows.shadowOf(request);
            try (InputStream in = new URL(queued.getUri().toString()).openStream()) {
                Files.write(new File(queued.getDestination().getPath()).toPath(), in.readAllBytes());
            }
            queued.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            app.run(300);
        }
    }

    private static ListView listIn(Dialog dialog) {
        return dialog == null ? null : AppDriver.findList(dialog.getWindow().getDecorView());
    }

    private void openDetail(String label) {
        ListView list = app.current().findViewById(R.id.content).findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            long id = list.getAdapter().getItemId(i);
            if (label.equals(ElanDao.getById(id).label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, id);
                app.run(1000);
                return;
            }
        }
        throw new AssertionError("no eLAN " + label);
    }
}
