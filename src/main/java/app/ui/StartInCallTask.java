/*
 * Opens the in-call screen from the incoming-call screen with video off and the stored call
 * request attached, then sets the flag that blocks automatic start.
 */
package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivitySipInCall;
import cz.dratemex.ihcmarf.activity.ActivitySipIncomingCall;

public class StartInCallTask
  implements Runnable
{
  private final ActivitySipIncomingCall incomingCall;
  
  public StartInCallTask(ActivitySipIncomingCall incomingCall)
  {
    this.incomingCall = incomingCall;
  }
  
  public void run()
  {
    Intent intent = new Intent(ActivitySipIncomingCall.getInstance(), ActivitySipInCall.class);
    
    intent.putExtra("VideoEnabled", false);
    intent.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", incomingCall.callRequestData);
    intent.addFlags(268435456);
    intent.addFlags(536870912);
    
    // Request code 19 marks the result that comes back to the incoming-call screen when the
    // in-call screen finishes.
    incomingCall.startActivityForResult(intent, 19);
    incomingCall.autoStartBlocked = true;
  }
}
