/*
 * Dialog button handler that opens the ActivityOthersSettings screen, launched from the activity
 * reached through the time-sync response listener it was built with.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class SettingsOpenListener implements DialogInterface.OnClickListener {
    public final TimeSyncResponseListener m_Listener;

    public SettingsOpenListener(TimeSyncResponseListener listener) {
        m_Listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity is read when the button is clicked, not at construction, so it is whatever
        // the listener's m_Obj holds then.
        Activity activity = m_Listener.m_Obj.activity;
        activity.startActivity(new Intent(activity, ActivityOthersSettings.class));
    }
}
