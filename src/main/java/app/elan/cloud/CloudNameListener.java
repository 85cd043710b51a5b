/*
 * Handles the ELAN's cloud-name reply by copying its CloudName value into the fragment's username
 * field, then ends the session.
 */
package app.elan.cloud;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SessionManager;

public class CloudNameListener
    implements Response.Listener<JSONObject> {
    public CloudNameListener(AddElanFragment owner) {
        this.owner = owner;
    }
    public final AddElanFragment owner;

    @Override
    public void onResponse(final JSONObject response) {
        try {
            AddElanFragment.getUsernameField(owner).setText(response.getString("CloudName"));
        } catch (final JSONException e) {
            // A missing CloudName leaves the field unchanged; the session is still stopped below.
            e.printStackTrace();
        }
        SessionManager.INSTANCE.stopSession();
    }
}
