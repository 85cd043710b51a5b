/*
 * Error callback for the time-sync request of TimeSyncTask2; it stores its owner and leaves
 * everything unchanged when the request fails.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SyncErrorListener implements Response.ErrorListener {
    public final TimeSyncTask2 owner;

    public SyncErrorListener(TimeSyncTask2 owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
