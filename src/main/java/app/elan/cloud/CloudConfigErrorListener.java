/*
 * Handles a failed Volley request by ending the session, showing an error toast and, when the elan
 * is not enabled, hiding it and passing it to ElanDao.updateSelected.
 */
package app.elan.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;

import app.database.ElanDao;
import app.util.SessionManager;

public class CloudConfigErrorListener
    implements Response.ErrorListener {

    /**
     * Its owner field provides both the toast's context and the argument for the AddElanFragment
     * calls.
     */
    public final CloudConfigRunnable owner;

    public CloudConfigErrorListener(CloudConfigRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SessionManager.INSTANCE.stopSession();
        Toast.makeText(owner.owner.h(), R.string.unexpectedError, Toast.LENGTH_SHORT).show();

        if (!AddElanFragment.isElanEnabled(owner.owner)) {
            // The visible flag is cleared before updateSelected receives the elan.
            AddElanFragment.getElan(owner.owner).visible = false;
            ElanDao.updateSelected(AddElanFragment.getElan(owner.owner));
        }
    }
}
