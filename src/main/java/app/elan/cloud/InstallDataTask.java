/*
 * Empties the local room, device, floor-plan, type, heat-source and temperature-schedule tables in
 * the background, keeping only cloud scenes and cloud device schedules, and resets device values.
 * It also sets the active detector count to 0 and the alarmsOn text to empty. The builder is
 * created before the background work and used after it. The yes/no prompt appears only when
 * owner.H() is true and owner.M() is false, and yes goes to RequestInstallClickListener.
 */
package app.elan.cloud;

import android.os.AsyncTask;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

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
import app.util.Preferences;

public class InstallDataTask extends AsyncTask<Void, Void, Void>
{
    public final ElanListFragment owner;
    /**
     * Created in onPreExecute and filled and shown in onPostExecute.
     */
    public android.support.v7.app.AlertDialog.Builder progressDialog;

    public InstallDataTask(ElanListFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public Void doInBackground(Void... voids)
    {
        // Unlike the deselect and refresh paths, rooms, room-device links and devices are deleted
        // here without a cloud filter.
        RoomDeviceTable.deleteAll();
        RoomSceneTable.deleteAll();
        RoomTable.deleteAll();
        DeviceTable.deleteAll();
        SceneTable.deleteByCloud(false);
        FloorplanTable.deleteAll();
        RoomTypeTable.deleteAll();
        DeviceTypeTable.deleteAll();
        ProductTypeTable.deleteAll();
        HeatSourceTable.deleteAll();
        TempScheduleTable.deleteAll();
        ElanDao.resetDeviceValues();
        DeviceScheduleTable.deleteByCloudFlag(false);

        // Both preferences are reset along with the tables: the detector count to 0 and alarmsOn
        // to an empty string.
        Preferences.INSTANCE.writeInteger(Application.getInstance().getString(R.string.numberOfDetectorsActive), 0);
        Preferences.INSTANCE.writeString(Application.getInstance().getString(R.string.alarmsOn), "");
        return null;
    }

    @Override
    public void onPreExecute()
    {
        progressDialog = new android.support.v7.app.AlertDialog.Builder(owner.h(), R.style.MaterialDialog);
    }

    @Override
    public void onPostExecute(Void aVoid)
    {
        // If this check fails, nothing is shown, though the tables are already cleared.
        if (owner.H() && !owner.M())
        {
            android.support.v7.app.AlertDialog.Builder dialog = progressDialog;
            dialog.b(owner.a(R.string.downloadingNewData));
            dialog.a(owner.a(R.string.downloading_data));
            // The yes text is paired with RequestInstallClickListener; the no text gets a null
            // listener, so no code from this class runs for it.
            dialog.c(owner.a(android.R.string.yes), new RequestInstallClickListener(this));
            dialog.a(owner.a(android.R.string.no), null);
            dialog.a().show();
        }

    }
}
