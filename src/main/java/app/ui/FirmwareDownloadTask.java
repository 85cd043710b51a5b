/*
 * Background task that empties the locally stored installation tables and then asks the user
 * whether to start the install request. onPreExecute creates the dialog builder on the UI thread,
 * doInBackground clears the tables away from it, and onPostExecute fills in the builder and shows
 * the dialog, so the builder field holds a value only once onPreExecute has run. Confirming passes
 * control to InstallConfirmListener.
 */
package app.ui;

import android.os.AsyncTask;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppUpdate;

import android.support.v7.app.AlertDialog;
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

public class FirmwareDownloadTask extends AsyncTask<Void, Void, Void> {
    public final ActivityAppUpdate activity;
    public AlertDialog.Builder dialog;

    public FirmwareDownloadTask(ActivityAppUpdate activity) {
        this.activity = activity;
    }

    @Override
    public Void doInBackground(Void... param) {
        // Each table here is emptied with deleteAll, except three: scenes and device schedules go
        // through their cloud-flag deletes with false, and device values are reset through
        // ElanDao.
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
        ElanDao.resetDeviceValues();
        DeviceScheduleTable.deleteByCloudFlag(false);
        return null;
    }

    @Override
    public void onPreExecute() {
        this.dialog = new AlertDialog.Builder(this.activity, R.style.MaterialDialog);
    }

    @Override
    public void onPostExecute(Void result) {
        this.dialog.b(this.activity.getString(R.string.downloadingNewData));
        this.dialog.a(this.activity.getString(R.string.downloading_data));
        this.dialog.c(this.activity.getString(android.R.string.yes), new InstallConfirmListener(this));
        this.dialog.a(this.activity.getString(android.R.string.no), null);
        this.dialog.a().show();
    }
}
