// Stand-in for liblinphone's LinphoneCallParams: the media settings of a call (audio only here).
package org.linphone.core;

public class LinphoneCallParams {
    private boolean videoEnabled;
    private boolean lowBandwidth;

    LinphoneCallParams copy() {
        LinphoneCallParams params = new LinphoneCallParams();
        params.videoEnabled = videoEnabled;
        params.lowBandwidth = lowBandwidth;
        return params;
    }

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }
}
