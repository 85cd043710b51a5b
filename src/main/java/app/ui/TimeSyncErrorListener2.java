/*
 * Error callback for the request sent by TimeSyncClickListener; it keeps that listener and takes
 * no action on failure.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TimeSyncErrorListener2 implements Response.ErrorListener {
    public final TimeSyncClickListener syncClick;

    public TimeSyncErrorListener2(TimeSyncClickListener owner) {
        this.syncClick = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
