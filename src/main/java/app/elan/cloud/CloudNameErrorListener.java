/*
 * Handles a failed request for the ELAN's cloud name: shows a not-reachable toast and ends the
 * session.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;

import app.util.SessionManager;

public class CloudNameErrorListener
    implements Response.ErrorListener {
    public CloudNameErrorListener(AddElanFragment owner) {
        this.owner = owner;
    }

    public final AddElanFragment owner;

    @Override
    public void onErrorResponse(VolleyError error) {
        // The toast is skipped when h() returns null, but the session is stopped either way.
        if (owner.h() != null) {
            Toast.makeText(owner.h(), R.string.elan_not_reacheable, Toast.LENGTH_SHORT).show();
        }
        SessionManager.INSTANCE.stopSession();
    }
}
