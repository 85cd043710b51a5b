// Stand-in for linphone-android's LinphoneUtils: helpers around the SIP core.
package org.linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import java.util.Arrays;
import java.util.List;

public final class LinphoneUtils {
    private LinphoneUtils() {
    }

    public static List<LinphoneCall> getLinphoneCalls(LinphoneCore lc) {
        return Arrays.asList(lc.getCalls());
    }

    public static boolean isHighBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        int subType = info.getSubtype();
        return subType != TelephonyManager.NETWORK_TYPE_EDGE && subType != TelephonyManager.NETWORK_TYPE_GPRS
                && subType != TelephonyManager.NETWORK_TYPE_IDEN;
    }
}
