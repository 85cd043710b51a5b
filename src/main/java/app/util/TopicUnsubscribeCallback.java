/*
 * Firebase topic-unsubscribe listener that logs one debug line on completion, whether the task
 * succeeded or failed.
 */
package app.util;

import android.util.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TopicUnsubscribeCallback implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {
        Log.d("FirebaseMessaging", "FirebaseMessaging unsubscribeFromTopic onComplete");
    }
}
