// Stand-in for liblinphone's LinphoneCore, the SIP engine. No SIP traffic is made: it keeps the SIP account
// set up for it (registered as the registrar would register it, see LinphoneProxyConfig), the calls the
// app places or accepts and the incoming calls given to receiveCall (in place of the SIP network), and
// reports their state changes to the registered listeners on the main thread, as the real core does from
// its iterate loop.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListener> listeners = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private LinphoneCall currentCall;
    private LinphoneProxyConfig defaultProxyConfig;
    private boolean speakerEnabled;
    private boolean micMuted;

    public void addListener(LinphoneCoreListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public LinphoneProxyConfig createProxyConfig() {
        return new LinphoneProxyConfig("", "", "");
    }

    /** A SIP account on the given server, with the given user name and password. */
    public LinphoneProxyConfig createProxyConfig(String server, String userName, String password) {
        return new LinphoneProxyConfig(server, userName, password);
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    /** The SIP account that LinphoneManager set up, or null when there is none. */
    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public LinphoneCall invite(String destination) {
        LinphoneCall call = new LinphoneCall(LinphoneCall.State.OutgoingInit, destination);
        calls.add(call);
        currentCall = call;
        changeState(call, LinphoneCall.State.OutgoingInit);
        changeState(call, LinphoneCall.State.OutgoingProgress);
        changeState(call, LinphoneCall.State.OutgoingRinging);
        return call;
    }

    /** An incoming call from the SIP address {@code from}, as the SIP network would bring it. */
    public LinphoneCall receiveCall(String from) {
        LinphoneCall call = new LinphoneCall(LinphoneCall.State.Idle, from);
        calls.add(call);
        if (calls.size() == 1) {
            // the only call is the current one while it rings
            currentCall = call;
        }
        changeState(call, LinphoneCall.State.IncomingReceived);
        return call;
    }

    public void acceptCall(LinphoneCall call) throws LinphoneCoreException {
        if (call == null || !calls.contains(call)) {
            throw new LinphoneCoreException("No call to accept");
        }
        currentCall = call;
        changeState(call, LinphoneCall.State.Connected);
        changeState(call, LinphoneCall.State.StreamsRunning);
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return call != null ? call.getCurrentParamsCopy() : new LinphoneCallParams();
    }

    public void terminateCall(LinphoneCall call) {
        if (call == null || !calls.remove(call)) {
            return;
        }
        if (currentCall == call) {
            currentCall = null;
        }
        changeState(call, LinphoneCall.State.CallEnd);
        changeState(call, LinphoneCall.State.CallReleased);
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<>(calls)) {
            terminateCall(call);
        }
    }

    public boolean isInConference() {
        return false;
    }

    public void terminateConference() {
    }

    public LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    public boolean isIncall() {
        return currentCall != null;
    }

    public void enableSpeaker(boolean enable) {
        speakerEnabled = enable;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }

    public void muteMic(boolean mute) {
        micMuted = mute;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void playDtmf(char number, int duration) {
    }

    /** Sends the digit on the current call, whose other side gets it. */
    public void sendDtmf(char number) {
        if (currentCall != null) {
            currentCall.sentDtmfs.append(number);
        }
    }

    public void stopDtmf() {
    }

    private void changeState(final LinphoneCall call, final LinphoneCall.State state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                call.setState(state);
                for (LinphoneCoreListener listener : new ArrayList<>(listeners)) {
                    listener.callState(LinphoneCore.this, call, state, state.toString());
                }
            }
        });
    }

    public static class RegistrationState {
        private RegistrationState() {
        }
    }

    public static class AuthMethod {
        private AuthMethod() {
        }
    }

    public static class EcCalibratorStatus {
        private EcCalibratorStatus() {
        }
    }

    public static class LogCollectionUploadState {
        private LogCollectionUploadState() {
        }
    }

    public static class GlobalState {
        private GlobalState() {
        }
    }

    public static class RemoteProvisioningState {
        private RemoteProvisioningState() {
        }
    }
}
