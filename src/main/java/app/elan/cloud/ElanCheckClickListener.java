/*
 * Handles a click on an ELAN's checkbox in the list and keeps the local data in step with the
 * selection. If the box reads as checked and some ELAN is selected, it unchecks and deselects this
 * one, outside the guide deletes the rows tied to its IP, and when no ELAN remains selected it
 * clears the shared local tables. If the box reads as unchecked, it selects the ELAN only while
 * fewer than six are selected. Every path ends with startElanCheckFrom.
 */
package app.elan.cloud;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import cz.dratemex.ihc_mairf_cloud.R;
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
import app.device.Device2;
import app.device.Room;

public class ElanCheckClickListener implements View.OnClickListener
{
    /**
     * checkBoxHolder gives the row's checkbox, and holder gives the list fragment used for the
     * guide check, context and strings.
     */
    public final ElanListFragment.ViewHolder checkBoxHolder;
    public final Device2 elan;
    public final ElanListFragment.ElanCursorAdapter holder;

    public ElanCheckClickListener(ElanListFragment.ElanCursorAdapter holder,
                           ElanListFragment.ViewHolder checkBoxHolder, Device2 elan)
    {
        this.holder = holder;
        this.checkBoxHolder = checkBoxHolder;
        this.elan = elan;
    }

    public void onClick(View v)
    {
        if (checkBoxHolder.checkBox.isChecked())
        {
            // Deselects only while the selected list is non-empty; otherwise only an error log is
            // written.
            if (ElanDao.getSelectedList(false).size() > 0)
            {
                checkBoxHolder.checkBox.setChecked(false);
                elan.visible = false;
                ElanDao.updateSelected(elan);

                // Outside the guide, the host is cast to ActivityElan and its dataDownloaded flag
                // is cleared before the per-ELAN deletions.
                if (!ElanListFragment.isFromGuide(holder.fragment))
                {
                    ((ActivityElan) holder.fragment.h()).dataDownloaded = false;

                    List<Room> roomArray = RoomTable.getAll();

                    for (Room room : roomArray)
                    {
                        // Room-device links are deleted for rooms whose houseId equals elan.ip,
                        // and also for any room where either value is empty: a room with an empty
                        // houseId loses its links whichever ELAN is deselected.
                        if (TextUtils.isEmpty(room.houseId) || TextUtils.isEmpty(elan.ip)) RoomDeviceTable.deleteByRoomId(room.key);
                        else
                        {
                            if (room.houseId.equals(elan.ip)) RoomDeviceTable.deleteByRoomId(room.key);
                        }

                    }
                    // After the room links, rows for this IP are deleted from six tables: rooms,
                    // devices, scenes, heat sources, temperature schedules and device schedules.
                    RoomTable.deleteByElanIp(elan.ip);
                    DeviceTable.deleteByElanIp(elan.ip);
                    SceneTable.deleteByElanIp(elan.ip);
                    HeatSourceTable.deleteByElanIp(elan.ip);
                    TempScheduleTable.deleteByElanIp(elan.ip);
                    DeviceScheduleTable.deleteByElanIp(elan.ip);
                }

                // The count is read again after updateSelected, so it can now be zero. Then the
                // non-cloud rows and whole local tables are cleared, device values are reset, and
                // dataDownloaded is set true outside the guide.
                if (ElanDao.getSelectedList(false).size() == 0)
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

                    if (!ElanListFragment.isFromGuide(holder.fragment))
                        ((ActivityElan) holder.fragment.h()).dataDownloaded = true;
                }
            }
            else Log.e("elan", "else...");
        }
        else
        {
            // At most six ELANs can be selected at once
            if (ElanDao.getSelectedList(false).size() < 6)
            {
                // Selection succeeds with 0 to 5 ELANs selected. With 6 already selected, the box
                // is not set and the maxElanRF toast shows instead.
                checkBoxHolder.checkBox.setChecked(true);
                elan.visible = true;
                ElanDao.updateSelected(elan);
                if (!ElanListFragment.isFromGuide(holder.fragment))
                    ((ActivityElan) holder.fragment.h()).dataDownloaded = false;
            }
            else Toast.makeText(holder.fragment.h(), holder.fragment.a(R.string.maxElanRF), Toast.LENGTH_LONG).show();
        }
        // Runs for every click, including refused selections and the logged case.
        ElanListFragment.startElanCheckFrom(holder.fragment, elan);
    }
}
