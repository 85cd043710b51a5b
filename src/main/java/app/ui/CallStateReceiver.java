/*
 * Reacts to call-state broadcasts for the incoming-call screen by storing the decoded state on the
 * activity. An error or an ended call clears window flags and closes the screen, with a toast on
 * error. A connected call sends the request's switch code as a DTMF tone and then hangs up.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivitySipIncomingCall;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class CallStateReceiver
  extends BroadcastReceiver
{
  private final ActivitySipIncomingCall incomingCall;
  
  public CallStateReceiver(ActivitySipIncomingCall incomingCall)
  {
    this.incomingCall = incomingCall;
  }
  
  public void onReceive(Context context, Intent intent)
  {
    // The state is written to the activity first, so every getter call below reads this
    // broadcast's value.
    incomingCall.callState = LinphoneCall.State.fromInt(intent.getIntExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST_DATA", 0));
    if ((ActivitySipIncomingCall.getCallState(incomingCall) == LinphoneCall.State.Error) || (ActivitySipIncomingCall.getCallState(incomingCall) == LinphoneCall.State.CallEnd))
    {
      // The stored flag value is replaced, then widened with a second bit, and that combined mask
      // is cleared from the window before finishing.
      ActivitySipIncomingCall.setWindowFlags(incomingCall, 524288);
      ActivitySipIncomingCall.setWindowFlags(incomingCall, ActivitySipIncomingCall.getWindowFlags(incomingCall) | 0x400000);
      incomingCall.getWindow().clearFlags(ActivitySipIncomingCall.getWindowFlags(incomingCall));
      if (ActivitySipIncomingCall.getCallState(incomingCall) == LinphoneCall.State.Error) {
        Toast.makeText(context, R.string.sipCallError, 0).show();
      }
      incomingCall.finish();
    }
    else if (ActivitySipIncomingCall.getCallState(incomingCall) == LinphoneCall.State.Connected)
    {
      // If the service is not ready, the method returns with the call still connected and no tone
      // sent.
      if (!LinphoneService.isReady()) {
        return;
      }
      LinphoneCore lc = LinphoneManager.getLc();
      LinphonePreferences lpP = LinphonePreferences.instance();
      // Turning off RFC 2833 and turning on SIP INFO makes the tone go out as SIP messages instead
      // of in the audio stream.
      lpP.sendDtmfsAsRfc2833(false);
      lpP.sendDTMFsAsSipInfo(true);
      lc.stopDtmf();
      if ((lc.isIncall()) && (ActivitySipIncomingCall.getCallRequest(incomingCall) != null))
      {
        // Only the first character of the switch code is used: a code of 42 plays "4" locally for
        // 100 ms and sends "4" once.
        lc.playDtmf(String.valueOf(ActivitySipIncomingCall.getCallRequest(incomingCall).switchCode).charAt(0), 100);
        lc.sendDtmf(String.valueOf(ActivitySipIncomingCall.getCallRequest(incomingCall).switchCode).charAt(0));
        lc.stopDtmf();
      }
      incomingCall.terminateCall2();
    }
  }
}
