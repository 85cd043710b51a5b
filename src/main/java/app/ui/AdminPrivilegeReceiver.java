/*
 * Handles a broadcast for the settings activity it was built with: while that activity reports its
 * receivers registered, it unregisters them, shows the admin-privileges-required message and stops
 * the current session.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.util.SessionManager;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class AdminPrivilegeReceiver extends BroadcastReceiver {

    public final ActivityOthersSettings m_Obj;

    public AdminPrivilegeReceiver(ActivityOthersSettings settings) {
        m_Obj = settings;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // With receivers already unregistered, a broadcast changes nothing: no toast and no
        // session stop.
        if (ActivityOthersSettings.isReceiversRegistered(m_Obj)) {
            m_Obj.unregisterReceivers();
            Toast.makeText(context, context.getString(R.string.adminPrivilegesRequired), Toast.LENGTH_LONG).show();
            SessionManager.INSTANCE.stopSession();
        }
    }
}
