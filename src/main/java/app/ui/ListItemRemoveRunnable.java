/*
 * Removes one device entry from the update list in three steps: its database row, then its list
 * slot, then a refresh of the adapter. If the entry is visible, the locally stored installation
 * data is cleared first.
 */
package app.ui;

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

/*
This is a runnable for deleting elan from list.
*/
public class ListItemRemoveRunnable implements Runnable {
    public final ActivityAppUpdate updateActivity;
    public final Device2 item;
    public final int position;

    public ListItemRemoveRunnable(ActivityAppUpdate activityAppUpdate, Device2 deviceEntry, int i) {
        updateActivity = activityAppUpdate;
        item = deviceEntry;
        position = i;
    }

    @Override
    public void run() {
        // Only a visible entry wipes rooms, devices, floorplans, types, heat sources and
        // temperature schedules. Scenes and device schedules are deleted only where their cloud
        // flag is false, so cloud ones stay.
        if (item.visible) {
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
            ActivityAppUpdate.setUnreachable(updateActivity, false);
        }

        ElanDao.deleteById(item.rowId);

        // The stored position must still match the entry's index in the list; the notify call
        // after removal redraws the view.
        ActivityAppUpdate.getUpdates(updateActivity).remove(position);
        ActivityAppUpdate.getAdapter(updateActivity).notifyDataSetChanged();
    }
}
