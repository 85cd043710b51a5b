/*
 * Reacts to an action whose value is a device address string: it drops the text from the last
 * colon onward, looks the device up by IP through ElanDao and, when one is found, builds an
 * auto-backup info dialog whose OK button hands that device to AutoBackupConfirmListener. The
 * multi-value entry point takes no action.
 */
package app.ui;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import android.support.v7.app.AlertDialog;
import app.callback.ActionHandler;
import app.device.Device2;
import app.network.FirmwareUpdate;
import app.database.ElanDao;

public class AutoBackupInfoListener implements ActionHandler {

    public final ActivityOthersSettings settings;
    public final FirmwareUpdate[] items;

    public AutoBackupInfoListener(ActivityOthersSettings settings, FirmwareUpdate[] items) {
        this.settings = settings;
        this.items = items;
    }

    @Override
    public void handleActions(ActionKey key, Object... values) {
    }

    @Override
    public void handleAction(ActionKey key, Object value) {
        Device2 info = null;
        if (value != null) {
            // The value must be a String; any other type throws ClassCastException here.
            String identifier = (String) value;
            if (identifier.contains(":")) {
                // Example: "a:b:c" becomes "a:b", because only the last colon and what follows it
                // are removed; a string without a colon is looked up unchanged.
                identifier = identifier.substring(0, identifier.lastIndexOf(":"));
            }
            info = ElanDao.getByIp(identifier);
        }
        // A null value or an address with no stored device leaves info null, so no dialog is
        // built.
        if (info != null) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this.settings, R.style.MaterialDialog);
            dialog.b(this.settings.getString(R.string.autobackupInfoTitleDoalog));
            dialog.a(this.settings.getString(R.string.autobackupInfoDoalog));
            dialog.c(this.settings.getString(android.R.string.ok), new AutoBackupConfirmListener(this, info));
            dialog.c();
        }
    }
}
