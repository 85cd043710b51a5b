/*
 * Logs the outcome of a Firebase instance ID request: the token at debug level on success, or a
 * warning with the task's exception on failure.
 */
package app.util;

import android.util.Log;

import cz.dratemex.ihcmarf.common.Application;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

public class InstanceIdCallback implements OnCompleteListener<InstanceIdResult> {
    public final Application application;

    public InstanceIdCallback(Application application) {
        this.application = application;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        // getResult is read only after isSuccessful, because on a failed task it throws instead of
        // returning.
        if (task.isSuccessful()) {
            Log.d("FirebaseMessaging", task.getResult().getToken());
        } else {
            Log.w("FirebaseMessaging", "getInstanceId failed", task.getException());
        }
    }
}
