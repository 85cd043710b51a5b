// Stand-in for linphone-android's LinphoneService: the background service that keeps the SIP core
// (LinphoneManager) alive while it runs.
package org.linphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
    private static LinphoneService instance;

    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LinphoneManager.createAndStart(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        LinphoneManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
