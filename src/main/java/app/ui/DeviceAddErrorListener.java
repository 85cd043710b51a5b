/*
 * Error callback for a device-add request of DeviceSyncTask; any failure shows a short "cannot add
 * device" toast in the settings activity reached through the task's owner.
 */
package app.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;

public class DeviceAddErrorListener implements Response.ErrorListener{

    public final DeviceSyncTask owner;

    public DeviceAddErrorListener(DeviceSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(owner.owner.settings, R.string.cannotAddDevice, Toast.LENGTH_SHORT).show();
    }
}
