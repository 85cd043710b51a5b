/*
 * Follows an outgoing SIP call through broadcasts, reading the call state from an integer extra.
 * On Error or CallEnd it clears the lock-screen window flags and closes the outgoing-call screen.
 * On Connected it hands over to the in-call screen and removes the activity's listener from the
 * Linphone core if a core exists. Both paths unregister the activity's call-end receiver and
 * finish the activity; other states change nothing.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipInCall;
import cz.dratemex.ihcmarf.activity.ActivitySipOutgoingCall;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class SipCallStateReceiver extends BroadcastReceiver {
        public final ActivitySipOutgoingCall callActivity;

        public SipCallStateReceiver(ActivitySipOutgoingCall activitySipOutgoingCall) {
            callActivity = activitySipOutgoingCall;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is absent, fromInt receives 12 as the default.
            LinphoneCall.State state = LinphoneCall.State.fromInt(intent.getIntExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", 12));
            if (state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd) {
                // The stored flags are built in two steps: first FLAG_SHOW_WHEN_LOCKED alone, then
                // OR-ed with FLAG_DISMISS_KEYGUARD. This leaves exactly those two bits for
                // clearFlags to remove from the window.
                ActivitySipOutgoingCall.setWindowFlags(callActivity, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                ActivitySipOutgoingCall.setWindowFlags(callActivity, ActivitySipOutgoingCall.getWindowFlags(callActivity) | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                callActivity.getWindow().clearFlags(ActivitySipOutgoingCall.getWindowFlags(callActivity));
                callActivity.unregisterReceiver(ActivitySipOutgoingCall.getCallEndReceiver(callActivity));

                // Only Error shows the toast; a normal CallEnd closes the screen silently.
                if (state == LinphoneCall.State.Error) {
                    Toast.makeText(context, R.string.sipCallError, Toast.LENGTH_SHORT).show();
                }

                callActivity.finish();
            } else if (state == LinphoneCall.State.Connected) {
                Intent inCall = new Intent(callActivity, ActivitySipInCall.class);
                // The in-call screen receives the same call request the outgoing screen holds, so
                // it continues the same call.
                inCall.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", ActivitySipOutgoingCall.getCallRequest(callActivity));

                // With NEW_TASK and SINGLE_TOP, an in-call activity already at the top of its task
                // is reused rather than stacked again.
                inCall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inCall.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                callActivity.startActivity(inCall);
                // This lookup can return null, so the core listener is removed only when a core is
                // available.
                LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
                if (lc != null) {
                    lc.removeListener(callActivity.coreListener);
                }

                callActivity.unregisterReceiver(ActivitySipOutgoingCall.getCallEndReceiver(callActivity));
                callActivity.finish();
            }
        }
    }
