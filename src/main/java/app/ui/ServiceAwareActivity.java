/*
 * Base activity that sets the application's serviceRunning flag to true on pause and false on
 * resume. On resume, when the websocket setting is on, it stops WebSocketService. It restarts the
 * service in foreground mode only if no cloud connection is flagged and the selected list is
 * non-empty. ActivityMain instances also request an install through RequestService.
 */
package app.ui;

import android.content.Intent;

import app.database.ElanDao;
import app.database.SettingsTable;
import app.util.Preferences;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.WebSocketService;

public abstract class ServiceAwareActivity extends ControlBarActivity {

    @Override
    public void onPause() {
        super.onPause();

        Application.getInstance().setServiceRunning(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SettingsTable.getBool("IS_WEBSOCKET_CONNECTED")) {
            this.stopService(new Intent(this, WebSocketService.class));

            // pri startu WS bez cloudu a bez vybraneho centralu nespustime service
            if (!Preferences.INSTANCE.readBoolean("CLOUD_CONNECTED") && ElanDao.getSelectedList(false).size() > 0) {
                this.startService(new Intent(ServiceAwareActivity.this, WebSocketService.class).setAction("START_FOREGROUND_SERVICE"));
            }
        }

        if (this instanceof ActivityMain) {
            this.startService(new Intent(ServiceAwareActivity.this, RequestService.class).putExtra("requestType", RequestService.RequestType.install));
        }

        // The flag is cleared last, after the service requests above have been issued.
        Application.getInstance().setServiceRunning(false);
    }
}
