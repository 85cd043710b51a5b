/*
 * Deletes a stored ELAN by id. If that ELAN's row is visible, it first clears the non-cloud room,
 * device, scene and schedule rows, empties the other local tables and resets device values. It
 * also clears ActivityElan's dataDownloaded outside the guide and sets it true when no ELAN is
 * selected.
 */
package app.elan.cloud;

import cz.dratemex.ihcmarf.elan.ActivityElan;

import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.DeviceTypeTable;
import app.database.ElanDao;
import app.database.FloorplanTable;
import app.database.HeatSourceTable;
import app.database.ProductTypeTable;
import app.database.RoomDeviceTable;
import app.database.RoomSceneTable;
import app.database.RoomTable;
import app.database.RoomTypeTable;
import app.database.SceneTable;
import app.database.TempScheduleTable;

public class ElanRefreshTask implements Runnable
{
    public final ElanListFragment owner;
    public final long elanId;

    public ElanRefreshTask(ElanListFragment owner, long id)
    {
        this.owner = owner;
        this.elanId = id;
    }

    public void run()
    {
        // The row is read before deleteById, so its visible flag decides whether the shared data
        // is cleared.
        if (ElanDao.getById(elanId).visible)
        {
            RoomDeviceTable.deleteByCloud(false);
            RoomSceneTable.deleteAll();
            RoomTable.deleteByCloud(false);
            DeviceTable.deleteWhere(false);
            SceneTable.deleteByCloud(false);
            FloorplanTable.deleteAll();
            RoomTypeTable.deleteAll();
            DeviceTypeTable.deleteAll();
            ProductTypeTable.deleteAll();
            HeatSourceTable.deleteAll();
            TempScheduleTable.deleteAll();
            DeviceScheduleTable.deleteByCloudFlag(false);
            ElanDao.resetDeviceValues();
            // The flag is first cleared outside the guide; the next check sets it true whenever
            // the selected list comes back empty.
            if (!ElanListFragment.isFromGuide(owner)) ((ActivityElan) owner.h()).dataDownloaded = false;
            if (ElanDao.getSelectedList(false).size() == 0)
                ((ActivityElan) owner.h()).dataDownloaded = true;
        }
        // Runs whether or not the row was visible.
        ElanDao.deleteById(elanId);
    }
}
