/*
 * Error callback for the device delete request sent by DeleteDeviceRunnable; it shows a long toast
 * only when the server answered HTTP 400.
 */
package app.device.schedule;

import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class DeleteDeviceErrorListener implements Response.ErrorListener {
    public final DeleteDeviceRunnable parent;

    public DeleteDeviceErrorListener(DeleteDeviceRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;

        // networkResponse is null when no HTTP answer came back, so such failures, like any other
        // status code, pass without a message.
        if (response != null && response.statusCode == 400) {
            Toast.makeText(Application.getInstance(), parent.holder.host.activity.getString(R.string.cannotDeleteDevice400), Toast.LENGTH_LONG).show();
        }
    }
}
