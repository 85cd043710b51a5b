package app.ui;

import com.android.volley.Response;

import app.database.DeviceTable;

import org.json.JSONObject;

public class DeleteDeviceResponseRunnable implements Response.Listener<JSONObject> {
    public final DeviceDeleteRunnable task;

    public DeleteDeviceResponseRunnable(DeviceDeleteRunnable task) {
        this.task = task;
    }

    @Override
    public void onResponse(JSONObject response) {
        DeviceTable.deleteByServerId(task.device.deviceNumber);
        task.settings.finish();
    }
}
