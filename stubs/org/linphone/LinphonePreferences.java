// Stand-in for linphone-android's LinphonePreferences: keeps the SIP settings the app sets.
package org.linphone;

public class LinphonePreferences {
    private static final LinphonePreferences INSTANCE = new LinphonePreferences();

    private boolean dtmfsAsRfc2833 = true;
    private boolean dtmfsAsSipInfo;

    private LinphonePreferences() {
    }

    public static LinphonePreferences instance() {
        return INSTANCE;
    }

    public void sendDtmfsAsRfc2833(boolean use) {
        dtmfsAsRfc2833 = use;
    }

    public void sendDTMFsAsSipInfo(boolean use) {
        dtmfsAsSipInfo = use;
    }

    public boolean isVideoEnabled() {
        return false;
    }

    public boolean shouldAutomaticallyAcceptVideoRequests() {
        return false;
    }
}
