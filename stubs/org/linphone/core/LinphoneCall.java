// Stand-in for liblinphone's LinphoneCall: a call kept by the stand-in LinphoneCore, with its state and the
// DTMF digits sent on it (what its other side, a door station, gets).
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCall {
    private final LinphoneCallParams params = new LinphoneCallParams();
    private State state;
    private final String remote;
    final StringBuilder sentDtmfs = new StringBuilder();

    LinphoneCall(State state, String remote) {
        this.state = state;
        this.remote = remote;
    }

    void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    /** The DTMF digits sent on this call, in their order. */
    public String getSentDtmfs() {
        return sentDtmfs.toString();
    }

    public boolean mediaInProgress() {
        return false;
    }

    public LinphoneCallParams getRemoteParams() {
        return null;
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return params.copy();
    }

    public LinphoneAddress getRemoteAddress() {
        return new LinphoneAddress() {
            @Override
            public String getUserName() {
                // sip:user@host
                String user = remote.startsWith("sip:") ? remote.substring(4) : remote;
                return user.contains("@") ? user.substring(0, user.indexOf('@')) : user;
            }
        };
    }

    public static class State {
        private static final List<State> values = new ArrayList<>();

        public static final State Idle = new State(0, "Idle");
        public static final State IncomingReceived = new State(1, "IncomingReceived");
        public static final State OutgoingInit = new State(2, "OutgoingInit");
        public static final State OutgoingProgress = new State(3, "OutgoingProgress");
        public static final State OutgoingRinging = new State(4, "OutgoingRinging");
        public static final State OutgoingEarlyMedia = new State(5, "OutgoingEarlyMedia");
        public static final State Connected = new State(6, "Connected");
        public static final State StreamsRunning = new State(7, "StreamsRunning");
        public static final State Pausing = new State(8, "Pausing");
        public static final State Paused = new State(9, "Paused");
        public static final State Resuming = new State(10, "Resuming");
        public static final State Refered = new State(11, "Refered");
        public static final State Error = new State(12, "Error");
        public static final State CallEnd = new State(13, "CallEnd");
        public static final State PausedByRemote = new State(14, "PausedByRemote");
        public static final State CallUpdatedByRemote = new State(15, "UpdatedByRemote");
        public static final State CallIncomingEarlyMedia = new State(16, "IncomingEarlyMedia");
        public static final State CallUpdating = new State(17, "Updating");
        public static final State CallReleased = new State(18, "Released");

        private final int value;
        private final String name;

        private State(int value, String name) {
            this.value = value;
            this.name = name;
            values.add(this);
        }

        public int value() {
            return value;
        }

        public static State fromInt(int value) {
            for (State state : values) {
                if (state.value == value) {
                    return state;
                }
            }
            throw new RuntimeException("state not found [" + value + "]");
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
