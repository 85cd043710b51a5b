/*
 * Volley error callback for a setpoint request sent by the seek listener: it asks the listener's
 * fragment to clear its busy state and shows a short toast saying device communication failed.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class SetpointErrorListener implements Response.ErrorListener {

    public final TemperatureSeekListener parent;

    public SetpointErrorListener(TemperatureSeekListener parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HeatModeFragment.triggerClearBusy(parent.fragment);
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
