/*
 * Linphone core listener for the in-call screen. On each call-state change it closes the activity
 * once the core reports no calls. Otherwise it reacts to the streaming and remote-update states
 * according to the user's video preferences. Encryption changes are ignored.
 */
package app.ui;

import cz.dratemex.ihcmarf.activity.ActivitySipInCall;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class SipCallStateListener extends LinphoneCoreListenerBase {
    public final ActivitySipInCall sipCallActivity;

    public SipCallStateListener(ActivitySipInCall call) {
        sipCallActivity = call;
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
        // The count comes from LinphoneManager's core rather than the lc argument. This check runs
        // first, so the screen closes whichever state ended the last call.
        if (LinphoneManager.getLc().getCallsNb() == 0) {
            sipCallActivity.finish();
            return;
        }

        // An incoming-call state leaves the screen as it is and skips every later check.
        if (state == LinphoneCall.State.IncomingReceived) {
            return;
        }

        if (state == LinphoneCall.State.Paused || state == LinphoneCall.State.PausedByRemote || state == LinphoneCall.State.Pausing) {
        } else if (state == LinphoneCall.State.Resuming) {
        }

        if (state == LinphoneCall.State.StreamsRunning) {
            if (LinphonePreferences.instance().isVideoEnabled()) {
                call.mediaInProgress();
            }
        }

        // A remote update is looked at only when video is enabled in preferences. The remote video
        // flag is compared with the current local parameters and the auto-accept setting.
        if (state == LinphoneCall.State.CallUpdatedByRemote) {
            if (!LinphonePreferences.instance().isVideoEnabled()) {
                return;
            }
            // If the correspondent proposes video while audio call
            boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
            boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
            boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
            if (remoteVideo && !localVideo && !autoAcceptCameraPolicy) {
                LinphoneManager.getLc().isInConference();
            }
        }

    }

    @Override
    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {
    }
}
