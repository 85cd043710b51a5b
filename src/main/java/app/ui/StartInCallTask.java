package app.ui;

import android.content.Intent;

import cz.dratemex.ihcmarf.activity.ActivitySipInCall;
import cz.dratemex.ihcmarf.activity.ActivitySipIncomingCall;

class StartInCallTask
  implements Runnable
{
  private final ActivitySipIncomingCall incomingCall;
  
  StartInCallTask(ActivitySipIncomingCall incomingCall)
  {
    this.incomingCall = incomingCall;
  }
  
  public void run()
  {
    Intent intent = new Intent(ActivitySipIncomingCall.getInstance(), ActivitySipInCall.class);
    
    intent.putExtra("VideoEnabled", false);
    intent.putExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST", ActivitySipIncomingCall.getCallRequestData(incomingCall));
    intent.addFlags(268435456);
    intent.addFlags(536870912);
    
    incomingCall.startActivityForResult(intent, 19);
    ActivitySipIncomingCall.setAutoStartBlocked(incomingCall, true);
  }
}
