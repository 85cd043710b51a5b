/*
 * Toggles one device row in the update list. A click flips the row checkbox and the device's
 * visible flag, saves the selection through ElanDao and then always starts a status check for that
 * device. Unchecking the last selected device also clears the same local tables that
 * FirmwareDownloadTask empties and sets the activity's unreachable flag to true; every other
 * toggle sets it to false.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.TempScheduleTable;
import app.device.Device2;

public class UpdateCheckClickListener implements View.OnClickListener {
    public final ActivityAppUpdate.UpdateAdapter holder;
    public final ActivityAppUpdate.ElanListItem row;
    public final Device2 info;

    public UpdateCheckClickListener(ActivityAppUpdate.UpdateAdapter holder, ActivityAppUpdate.ElanListItem row, Device2 info) {
        this.holder = holder;
        this.row = row;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        if (this.row.checkBox.isChecked()) {
            // A checked row with an empty selected list only logs a message: the checkbox, flag
            // and data stay as they are, though the status check at the end still runs.
            if (ElanDao.getSelectedList(false).size() > 0) {
                this.row.checkBox.setChecked(false);
                this.info.visible = false;
                ElanDao.updateSelected(this.info);
                ActivityAppUpdate.setUnreachable(this.holder.activity, false);
                // The list is read again after updateSelected, and only an empty result here
                // triggers the wipe. Example: with two devices selected, unchecking one leaves a
                // size of 1, so the tables are kept and the unreachable flag stays false.
                if (ElanDao.getSelectedList(false).size() == 0) {
                    RoomDeviceTable.deleteAll();
                    RoomTable.deleteAll();
                    DeviceTable.deleteAll();
                    SceneTable.deleteByCloud(false);
                    FloorplanTable.deleteAll();
                    RoomTypeTable.deleteAll();
                    DeviceTypeTable.deleteAll();
                    ProductTypeTable.deleteAll();
                    HeatSourceTable.deleteAll();
                    TempScheduleTable.deleteAll();
                    DeviceScheduleTable.deleteByCloudFlag(false);
                    ElanDao.resetDeviceValues();
                    ActivityAppUpdate.setUnreachable(this.holder.activity, true);
                }
            } else {
                Log.e("elan", "else...");
            }
        } else {
            this.row.checkBox.setChecked(true);
            this.info.visible = true;
            ElanDao.updateSelected(this.info);
            ActivityAppUpdate.setUnreachable(this.holder.activity, false);
        }
        this.holder.activity.startElanStatusCheck(this.info);
    }
}
