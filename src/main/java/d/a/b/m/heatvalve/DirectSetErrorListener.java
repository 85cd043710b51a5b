/*
 * Handles a failed direct device request sent when the temperature dial is released: it clears the
 * dialog's pending flag at once, re-enables the dial and shows a short communication-failure
 * toast.
 */
package d.a.b.m.heatvalve;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class DirectSetErrorListener implements Response.ErrorListener {

    public final HeatSeekArcListener owner;

    public DirectSetErrorListener(HeatSeekArcListener heatSeekArcListener) {
        owner = heatSeekArcListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        HeatValveDialog.setPending(owner.fragment, false);
        // The flag was just cleared, so the dial is enabled right away instead of after the 1.5 s
        // hold used on success.
        HeatValveDialog.getTempSeekBar(owner.fragment).setSeekEnabled(!HeatValveDialog.isPending(owner.fragment), false);
        Toast.makeText(Application.getInstance(), R.string.deviceCommFailed, Toast.LENGTH_SHORT).show();
    }
}
