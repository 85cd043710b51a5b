/*
 * Error listener for IR controller requests that shows a short generic error toast and dismisses
 * the activity's progress dialog.
 */
package app.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityIRController;

public class IrControllerErrorListener implements Response.ErrorListener {

    public final ActivityIRController m_Obj;

    public IrControllerErrorListener(ActivityIRController o) {
        m_Obj = o;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(m_Obj, "Error", Toast.LENGTH_SHORT).show();
        // Without this dismissal a failed request would leave the progress dialog showing.
        ActivityIRController.getProgressDialog(m_Obj).dismiss();
    }
}
