/*
 * Listens to SIP call-state broadcasts for the in-call activity and ignores states that belong to
 * other calls. For Error or CallEnd, it clears the lock-screen window flags and shows an error
 * toast for Error only. It then stops the call timer and finishes the activity.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

import org.linphone.core.LinphoneCall;

public class SipCallStateReceiver2 extends BroadcastReceiver {

    public final ActivitySipInCall call;

    public SipCallStateReceiver2(ActivitySipInCall activitySipInCall){
        this.call = activitySipInCall;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra falls back to code 0.
        LinphoneCall.State status = LinphoneCall.State.fromInt(intent.getIntExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", 0));
        String request = intent.getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST");
        // Only broadcasts naming this activity's call count; the request extra must be present,
        // since equals is called on it.
        if(request.equals(ActivitySipInCall.getCallRequest(call).sipName)) {
            if (status == LinphoneCall.State.Error || status == LinphoneCall.State.CallEnd) {
                // The stored flags are rebuilt as SHOW_WHEN_LOCKED plus DISMISS_KEYGUARD, so
                // clearFlags removes both from the window.
                ActivitySipInCall.setWindowFlags(call, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                ActivitySipInCall.setWindowFlags(call, ActivitySipInCall.getWindowFlags(call) | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                call.getWindow().clearFlags(ActivitySipInCall.getWindowFlags(call));

                if (status == LinphoneCall.State.Error) {
                    Toast.makeText(context, R.string.sipCallError, Toast.LENGTH_SHORT).show();
                }

                // cancel stops further ticks, and purge removes cancelled tasks from the timer's
                // queue before the activity closes.
                ActivitySipInCall.getTimer(call).cancel();
                ActivitySipInCall.getTimer(call).purge();
                call.finish();
            }
        }
    }
}
