/*
 * Error callback for the local schedule delete request; it takes no action, so a failed delete
 * leaves the stored schedule and the screen unchanged.
 */
package app.device.schedule;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DeleteScheduleErrorListener implements Response.ErrorListener {
    public final DeleteScheduleRunnable parent;

    public DeleteScheduleErrorListener(DeleteScheduleRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
