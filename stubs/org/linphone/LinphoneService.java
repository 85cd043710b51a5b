// Stand-in for linphone-android's LinphoneService: the background service that keeps the SIP core
// (LinphoneManager) alive while it runs, and notices incoming calls. When the core reports an incoming call
// to its listeners, the service reports it by the broadcast "LinphoneService.INTENT_SERVICE_REQUEST" that
// the app's call screens listen for (the state's value in "LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA",
// the caller's SIP name in "LinphoneService.INTENT_EXTRA_CALL_REQUEST"), and opens the app's incoming-call
// screen with the caller's SIP name; the calls' later states reach the app through the core's listeners.
// Which screen it learns from the app's manifest: the activity named by the meta-data
// "incoming_call_activity" of this service's entry (real linphone takes it from its "incoming_call_activity"
// setting).
package org.linphone;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class LinphoneService extends Service {
    private static LinphoneService instance;

    private String incomingCallActivity;

    private final LinphoneCoreListenerBase listener = new LinphoneCoreListenerBase() {
        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            if (state != LinphoneCall.State.IncomingReceived) {
                return;
            }
            String sipName = call.getRemoteAddress().getUserName();
            sendBroadcast(new Intent("LinphoneService.INTENT_SERVICE_REQUEST")
                    .putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", state.value())
                    .putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", sipName));
            if (incomingCallActivity != null) {
                startActivity(new Intent().setClassName(LinphoneService.this, incomingCallActivity)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", sipName));
            }
        }
    };

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ServiceInfo info = getPackageManager().getServiceInfo(new ComponentName(this, LinphoneService.class),
                    PackageManager.GET_META_DATA);
            incomingCallActivity = info.metaData != null ? info.metaData.getString("incoming_call_activity") : null;
        } catch (PackageManager.NameNotFoundException e) {
            incomingCallActivity = null;
        }
        LinphoneManager.createAndStart(this);
        LinphoneManager.getLc().addListener(listener);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.getLc().removeListener(listener);
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
