/*
 * Volley error callback for a ServerSyncTask request. It takes no action on the error it receives.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class VersionErrorListener2 implements Response.ErrorListener {
    public final ServerSyncTask owner;

    public VersionErrorListener2(ServerSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
