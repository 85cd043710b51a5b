package app.util;

import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;

public class InstanceIdCallback implements c.a.a.a.k.c_2<c.a.b.d.a_2> {
    public final Application application;

    public InstanceIdCallback(Application application) {
        this.application = application;
    }

    @Override
    public void a(c.a.a.a.k.h<c.a.b.d.a_2> task) {
        if (task.e()) {
            Log.d("FirebaseMessaging", task.b().a());
        } else {
            Log.w("FirebaseMessaging", "getInstanceId failed", task.a());
        }
    }
}
