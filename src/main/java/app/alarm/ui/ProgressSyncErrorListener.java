/*
 * Error callback for a cloud brightness send made by SeekBarChangeHandler. It unlocks the seek bar
 * and tells the user the device could not be reached.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ProgressSyncErrorListener implements Response.ErrorListener {

    public final SeekBarChangeHandler progressHandler;

    public ProgressSyncErrorListener(SeekBarChangeHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Unlocking comes first so the bar is usable again even if showing the toast fails.
        LightPickerFragment.unlockSeekBarFor(progressHandler.dialog);
        // The application context is used rather than the fragment, so the toast can be shown
        // after the fragment is gone.
        Toast.makeText(
                Application.getInstance(),
                R.string.deviceCommFailed,
                Toast.LENGTH_SHORT
        ).show();
    }
}
