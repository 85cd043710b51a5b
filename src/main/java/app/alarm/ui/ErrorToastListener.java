/*
 * Handles a failed request for BrightnessSeekListener. It calls
 * DeviceWhiteFragment.invokeResumeUpdates for the owner's fragment, then shows a short
 * deviceCommFailed toast through the application instance.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ErrorToastListener implements Response.ErrorListener {
    public final BrightnessSeekListener owner;

    public ErrorToastListener(BrightnessSeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        DeviceWhiteFragment.invokeResumeUpdates(owner.fragment);
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();


    }
}
