/*
 * Dialog click handler for the IR controller screen. It sends one DELETE request per selected id
 * to path/id, empties the selection as it goes, then finishes the activity. The context activity
 * serves as both response and error listener.
 */
package app.ui;

import android.content.DialogInterface;

import app.network.CloudRequestManager;
import com.android.volley.Request;
import cz.dratemex.ihcmarf.activity.ActivityIRController;

public class IrClearDialogListener implements DialogInterface.OnClickListener {
    public final ActivityIRController context;
    public final ActivityIRController m_Obj;
    public final String path;

    public IrClearDialogListener(ActivityIRController o, String path, ActivityIRController context) {
        m_Obj = o;
        this.path = path;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no selection the loop is skipped and the activity just finishes.
        if (ActivityIRController.getSelectedIds(m_Obj).size() > 0) {
            // Walks from the last index down so removing entry i never shifts indexes still to be
            // visited; e.g. ids [a, b] send DELETE path/b and remove index 1, then path/a and
            // remove index 0.
            for (int i = ActivityIRController.getSelectedIds(m_Obj).size() - 1; i > -1; i--) {
                CloudRequestManager.INSTANCE.sendJsonRequest(Request.Method.DELETE, null, path + "/" + ActivityIRController.getSelectedIds(m_Obj).get(i), context, context, null);
                ActivityIRController.getSelectedIds(m_Obj).remove(i);
            }
        }
        // Finishes right away, without waiting for the DELETE responses.
        m_Obj.finish();
    }
}
