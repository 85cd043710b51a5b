/*
 * On a successful cloud response, removes the elan's local data. It deletes the elan row by row
 * id, then the rooms, devices, cloud schedules and scenes tied to its MAC, and finally shows a
 * short success toast. The elan is reached through task.listener, and the response body is not
 * read.
 */
package app.cloud;

import android.widget.Toast;

import com.android.volley.Response;

import app.database.DeviceScheduleTable;
import app.database.DeviceTable;
import app.database.ElanDao;
import app.database.RoomTable;
import app.database.SceneTable;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import org.json.JSONObject;

public class DeleteElanSuccessListener implements Response.Listener<JSONObject> {

    public final DeleteElanTask task;

    public DeleteElanSuccessListener(DeleteElanTask deleteElanTask) {
        task = deleteElanTask;
    }

    @Override
    public void onResponse(JSONObject response) {

        ElanDao.deleteById(task.listener.elan.rowId);
        RoomTable.deleteByElanMac(task.listener.elan.mac);
        DeviceTable.deleteByElanMac(task.listener.elan.mac);
        DeviceScheduleTable.deleteCloudByElanMac(task.listener.elan.mac);
        SceneTable.deleteByElanMac(task.listener.elan.mac);

        Toast.makeText(Application.getInstance(), R.string.deleteElanSuccessful, Toast.LENGTH_SHORT).show();
    }

}
