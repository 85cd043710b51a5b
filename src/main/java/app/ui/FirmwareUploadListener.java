/*
 * Handles a successful firmware upload reply for one device. It flags the settings activity,
 * stores the uploaded firmware's version on the device row, then picks the next step by the
 * device's version.
 */
package app.ui;

import android.util.Log;

import com.android.volley.Response;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

import app.database.ElanDao;
import app.device.Device2;
import app.util.CommonUtils;

public class FirmwareUploadListener implements Response.Listener<String> {
    public final ActivityOthersSettings settingsActivity;
    public final Device2 updateItem;

    public FirmwareUploadListener(ActivityOthersSettings activityOthersSettings, Device2 device2) {
        settingsActivity = activityOthersSettings;
        updateItem = device2;
    }

    @Override
    public void onResponse(String string) {
        settingsActivity.receiversRegistered = true;
        Log.d(FirmwareUploadListener.class.toString(), "Firmware successfully uploaded");

        // Update the stored version number
        Device2 device2 = ElanDao.getById(updateItem.rowId);

        if (device2 != null) {
            device2.version = ActivityOthersSettings.getFirmware(settingsActivity).getVersion();
            ElanDao.save(device2);
            Log.d(FirmwareUploadListener.class.toString(), "Firmware successfully uploaded " + ActivityOthersSettings.getFirmware(settingsActivity).getVersion());
        }

        // This reads updateItem's own version, not the one just saved; at or above 3.0.156 it
        // schedules a check, below it an upload timeout.
        if (CommonUtils.compareVersions(updateItem.version, "3.0.156") >= 0) {
            settingsActivity.scheduleCheck();
        } else {
            settingsActivity.scheduleUploadTimeout();
        }
    }
}
