package app.ui;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityOthersSettings;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

import app.util.SessionManager;

public class SaveEndRunnable implements Runnable {

    public final DeviceSyncTask owner;

    public SaveEndRunnable(DeviceSyncTask owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.e(SaveEndRunnable.class.toString(), "SAVE END");
        owner.owner.activity.startService(new Intent(owner.owner.activity, WebSocketService.class));
        owner.owner.activity.startService(new Intent(owner.owner.activity, RequestService.class).putExtra("requestType", RequestService.RequestType.devices));
        SessionManager.INSTANCE.stopSession();

        if (ActivityOthersSettings.getRetryCount(owner.owner.activity) > 0) {
            Toast.makeText(owner.owner.activity, R.string.resaveSuccessful, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(owner.owner.activity, R.string.devicesAreCorrect, Toast.LENGTH_SHORT).show();
        }
    }
}
