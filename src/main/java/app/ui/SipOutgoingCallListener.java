/*
 * Watches Linphone call-state changes for the outgoing-call screen. When the core reports no calls
 * left, the screen finishes, with an error toast only if ringing was never reached. A Connected
 * state starts the in-call screen with video off and finishes this one. OutgoingRinging marks the
 * call active, so a later drop counts as a normal end.
 */
package app.ui;

import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipInCall;
import cz.dratemex.ihcmarf.activity.ActivitySipOutgoingCall;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class SipOutgoingCallListener extends LinphoneCoreListenerBase {
        public final ActivitySipOutgoingCall callActivity;

        public SipOutgoingCallListener(ActivitySipOutgoingCall activitySipOutgoingCall) {
            callActivity = activitySipOutgoingCall;
        }

        @Override
        public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
            // This check runs before the state checks, so a zero call count ends the screen
            // whatever state is reported.
            if (LinphoneManager.getLc().getCallsNb() == 0) {
                // callActive becomes true only in the OutgoingRinging branch below, so a call that
                // fails before ringing shows the error toast.
                if (!callActivity.callActive) {
                    Toast.makeText(callActivity, R.string.sipCallError, Toast.LENGTH_SHORT).show();
                }

                callActivity.finish();

                return;
            }

            if (state == LinphoneCall.State.Connected) {
                Intent inCall = new Intent(callActivity.getApplicationContext(), ActivitySipInCall.class);
                // Besides the call request that SipCallStateReceiver also passes, this handover
                // sets VideoEnabled to false.
                inCall.putExtra("VideoEnabled", false);
                inCall.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", ActivitySipOutgoingCall.getCallRequest(callActivity));
                inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inCall.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                callActivity.startActivityForResult(inCall, 19);
                // The call-end receiver is unregistered before finishing, as in the receiver's own
                // Connected path.
                callActivity.unregisterReceiver(ActivitySipOutgoingCall.getCallEndReceiver(callActivity));
                callActivity.finish();
            }

            if (state == LinphoneCall.State.OutgoingRinging) {
                callActivity.callActive = true;
            }
        }
    }
