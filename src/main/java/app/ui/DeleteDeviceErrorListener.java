/*
 * Volley error callback for a device deletion: any failed request shows a short cannotDeleteDevice
 * toast, using the IR controller settings activity held by the DeviceDeleteRunnable as its
 * context.
 */
package app.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;

public class DeleteDeviceErrorListener implements Response.ErrorListener {
    public final DeviceDeleteRunnable task;

    public DeleteDeviceErrorListener(DeviceDeleteRunnable task) {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(task.settings, R.string.cannotDeleteDevice, Toast.LENGTH_SHORT).show();
    }
}
