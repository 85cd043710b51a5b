// Stand-in for linphone-android's LinphoneManager: owns the LinphoneCore while LinphoneService runs. Started, it
// sets up the core's SIP account from the app's SIP settings (its preferences "<package>_pref": "sipkey" on,
// "sipServerkey", "sipNamekey", "sipPasswordkey"); with SIP off there is none.
package org.linphone;

import android.content.Context;
import android.content.SharedPreferences;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class LinphoneManager {
    private static LinphoneManager instance;

    private final LinphoneCore lc = new LinphoneCore();

    private LinphoneManager() {
    }

    static synchronized LinphoneManager createAndStart(Context context) {
        if (instance == null) {
            instance = new LinphoneManager();
            SharedPreferences settings = context.getSharedPreferences(context.getPackageName() + "_pref", Context.MODE_MULTI_PROCESS);
            if (settings.getBoolean("sipkey", false)) {
                instance.lc.setDefaultProxyConfig(instance.lc.createProxyConfig(settings.getString("sipServerkey", ""),
                        settings.getString("sipNamekey", ""), settings.getString("sipPasswordkey", "")));
            }
        }
        return instance;
    }

    static synchronized void destroy() {
        if (instance != null) {
            instance.lc.terminateAllCalls();
            instance = null;
        }
    }

    public static synchronized LinphoneManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Linphone Manager should be created before accessed");
        }
        return instance;
    }

    public static LinphoneCore getLc() {
        return getInstance().lc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance != null ? instance.lc : null;
    }

    public void newOutgoingCall(String to, String displayName) {
        lc.invite(to);
    }

    public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
        try {
            lc.acceptCall(call);
            return true;
        } catch (LinphoneCoreException e) {
            return false;
        }
    }
}
