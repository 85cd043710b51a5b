/*
 * Handles a failed ELAN label request by showing a not-reachable toast with the application
 * context; requestInfo is not called, so the info request is not made.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class ElanLabelErrorListener implements Response.ErrorListener {

    public final AddElanFragment2 owner;

    public ElanLabelErrorListener(AddElanFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(Application.getInstance(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
    }
}
