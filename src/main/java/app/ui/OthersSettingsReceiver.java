/*
 * Broadcast receiver that turns a received broadcast into an upload failure for the other-settings
 * screen: it unregisters the screen's receivers and reports a fixed-message VolleyError to
 * onUploadError.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.VolleyError;

import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;

public class OthersSettingsReceiver extends BroadcastReceiver{
    public final  ActivityOthersSettings settings;


    public  OthersSettingsReceiver(ActivityOthersSettings field) {

        settings = field;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while the receivers are not registered are ignored.
        if(ActivityOthersSettings.isReceiversRegistered(settings)) {
            settings.unregisterReceivers();
            settings.onUploadError(new VolleyError("404 Error"));
        }
    }
}
