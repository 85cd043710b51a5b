/*
 * Dialog button handler for running without cloud features. It records that choice and that the
 * dialog was shown, and signs out when the CLOUD_CONNECTED flag is set. It then calls the
 * cloud-flag delete on each local table and opens either the application guide or the main screen.
 */
package app.ui;

import android.content.Intent;

import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.SceneTable;
import app.util.Preferences;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

public class LoginCloudConfirmListener implements android.content.DialogInterface.OnClickListener {

    public final ActivityAppLoginForm form;

    public LoginCloudConfirmListener(ActivityAppLoginForm a) {
        form = a;
    }

    @Override
    public void onClick(android.content.DialogInterface dialogInterface, int i) {

        Preferences.INSTANCE.writeBoolean(form.getString(R.string.dontUseCloudFeatures), true);
        Preferences.INSTANCE.writeBoolean(form.getString(R.string.wasCloudFeatureDialogShowed), true);

        // startService returns at once, so the sign-out request runs apart from the local deletes
        // that follow.
        if (Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED")) {
            form.startService(new Intent(form, CloudRPCProtocol.class).putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudRequestType.signout));
        }
        ElanDao.deleteCloud();
        RoomDeviceTable.deleteByCloud(true);
        RoomTable.deleteByCloud(true);
        DeviceTable.deleteWhere(true);
        SceneTable.deleteByCloud(true);
        DeviceScheduleTable.deleteByCloudFlag(true);

        // Aplikace bude spustena bez cloudu.
        if (ActivityAppLoginForm.isFromGuide(form)) {
            // The guide opens at page index 6 through the toPageNo extra.
            form.startActivity(new Intent(Application.getInstance(), ActivityApplicationGuide.class).putExtra("toPageNo", 6));
        } else {
            // Tablets get ActivityMainTablet and other devices get ActivityMain; both intents are
            // built on the application instance rather than the form.
            if (Application.isTablet()) {
                form.startActivity(new Intent(Application.getInstance(), ActivityMainTablet.class));
            } else {
                form.startActivity(new Intent(Application.getInstance(), ActivityMain.class));
            }
        }
    }
}
