/*
 * Broadcast receiver for a finished download. It ends the current session, shows a success toast,
 * asks the widget to refresh, stops WebSocketService, and then opens the next screen from the
 * login form. A form reached from the guide reopens the guide with a "toPageNo" extra of 6. Any
 * other form opens the tablet or phone main activity, chosen by Application.isTablet().
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityAppLoginForm;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.activity.ActivityMainTablet;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.WebSocketService;
import cz.dratemex.ihcmarf.widget.ActivityWidget;
import app.util.SessionManager;

public class DownloadSuccessReceiver extends BroadcastReceiver {
    public final ActivityAppLoginForm loginForm;

    public DownloadSuccessReceiver(ActivityAppLoginForm form) {
        loginForm = form;
    }

    @Override
    public void onReceive(Context arg0, Intent intent) {
        SessionManager.INSTANCE.stopSession();
        Toast.makeText(Application.getInstance(), R.string.downloadingNewDataSuccesfullCloud, Toast.LENGTH_SHORT).show();

        // The intent names ActivityWidget as its component and carries the update action, so the
        // broadcast goes to that receiver only.
        loginForm.sendBroadcast(new Intent(Application.getInstance(), ActivityWidget.class).setAction(ActivityWidget.ACTION_UPDATE_WIDGET));

        loginForm.stopService(new Intent(Application.getInstance(), WebSocketService.class));

        if (ActivityAppLoginForm.isFromGuide(loginForm)) {
            loginForm.startActivity(new Intent(Application.getInstance(), ActivityApplicationGuide.class).putExtra("toPageNo", 6));
        } else {
            // The screen layout is checked on every success, so one receiver serves both device
            // classes.
            if (Application.isTablet())
                loginForm.startActivity(new Intent(Application.getInstance(), ActivityMainTablet.class));
            else
                loginForm.startActivity(new Intent(Application.getInstance(), ActivityMain.class));
        }
    }
}
