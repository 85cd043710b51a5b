/*
 * Reports a failed deletion: any Volley error on the DELETE request sent by DeleteElanTask shows a
 * short deleteElanFailed toast through the application instance, and the error's details are
 * ignored.
 */
package app.cloud;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

public class DeleteElanErrorListener implements Response.ErrorListener {
    public final DeleteElanTask task;

    public DeleteElanErrorListener(DeleteElanTask deleteElanTask) {
        task = deleteElanTask;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(Application.getInstance(), R.string.deleteElanFailed, Toast.LENGTH_SHORT).show();
    }
}
