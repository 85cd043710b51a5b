/*
 * Error callback for a cloud brightness step sent by AutoStepRunnable. It unlocks the seek bar and
 * shows a short failure toast.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ThrottledSyncErrorListener implements Response.ErrorListener {

    public final AutoStepRunnable throttle;

    public ThrottledSyncErrorListener(AutoStepRunnable throttle) {
        this.throttle = throttle;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Unlocking first gives control back to the user before the toast appears.
        LightPickerFragment.unlockSeekBarFor(throttle.dialog);
        // The toast uses the application context, so it does not depend on the fragment still
        // being attached.
        Toast.makeText(
                Application.getInstance(),
                R.string.deviceCommFailed,
                Toast.LENGTH_SHORT
        ).show();
    }
}
