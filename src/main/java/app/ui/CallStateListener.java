/*
 * Listens to Linphone call-state changes for the incoming-call screen. It closes the screen when
 * the call that screen shows ends, and once media streams run it applies the core's current
 * speaker setting again.
 */
package app.ui;

import cz.dratemex.ihcmarf.activity.ActivitySipIncomingCall;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class CallStateListener extends LinphoneCoreListenerBase
{
  private final ActivitySipIncomingCall activity;

  public CallStateListener(ActivitySipIncomingCall activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String msg)
  {
    // Compares by reference, so only the end of the call stored on the activity closes it; other
    // calls ending are ignored.
    if ((call == activity.incomingCall) && (LinphoneCall.State.CallEnd == state)) {
      activity.finish();
    }
    if (state == LinphoneCall.State.StreamsRunning) {
      LinphoneManager.getLc().enableSpeaker(LinphoneManager.getLc().isSpeakerEnabled());
    }
  }
}
