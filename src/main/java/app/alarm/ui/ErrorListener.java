/*
 * Handles a failed local colour request sent by SeekListener. It calls
 * ColorPickerFragment.stopUpdating on that listener's fragment and shows a short deviceCommFailed
 * toast, using the application as context.
 */
package app.alarm.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ErrorListener implements Response.ErrorListener {
    public final SeekListener owner;

    public ErrorListener(SeekListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ColorPickerFragment.stopUpdating(owner.owner);
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
