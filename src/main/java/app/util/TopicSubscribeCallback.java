package app.util;

import android.util.Log;

public final class TopicSubscribeCallback implements c.a.a.a.k.c_2<Void> {
    @Override
    public void a(c.a.a.a.k.h<Void> task) {
        Log.d("FirebaseMessaging", "FirebaseMessaging subscribeToTopic onComplete");
    }
}
