/*
 * Dialog button handler that opens the other-settings screen. It reaches the launching activity
 * through holder.owner.activity and uses that activity as the intent context.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class OthersSettingsDialogListener implements DialogInterface.OnClickListener {
    public final TimeSyncResponseListener2 holder;

    public OthersSettingsDialogListener(TimeSyncResponseListener2 wa1) {
        holder = wa1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.owner.activity.startActivity(new Intent(holder.owner.activity, ActivityOthersSettings.class));
    }
}
