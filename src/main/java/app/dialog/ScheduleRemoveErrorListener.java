/*
 * Error callback for the schedule delete request. It uses the application context and warns only
 * when admin privileges are required.
 */
package app.dialog;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.common.Application;

import app.network.CloudRequestManager;
import app.util.CommonUtils;

public class ScheduleRemoveErrorListener implements Response.ErrorListener {
    public final ScheduleRemoveTask parent;

    public ScheduleRemoveErrorListener(final ScheduleRemoveTask task){
        parent = task;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors that arrive without a network response, such as Volley timeouts, show no message.
        if(error.networkResponse != null) {
            // Only HTTP 401 leads to a message. Every other status is ignored.
            if (error.networkResponse.statusCode == 401) {
                if(error.networkResponse.data != null) {
                    // The error body is decoded as Latin-1 before it is parsed. Only error code 2
                    // shows the toast, while a 401 without any body shows it unconditionally.
                    int code = CloudRequestManager.parseErrorCode(CommonUtils.bytesToLatin1String(error.networkResponse.data));
                    if (code == 2)
                        Toast.makeText(Application.getInstance(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(Application.getInstance(), R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
