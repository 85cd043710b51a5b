// Stand-in for liblinphone's LinphoneProxyConfig: a SIP account's settings. No registrar is reached
// by the stand-in, so it never becomes registered.
package org.linphone.core;

public class LinphoneProxyConfig {
    private boolean registerEnabled = true;
    private boolean avpfEnabled;

    LinphoneProxyConfig() {
    }

    public LinphoneProxyConfig edit() {
        return this;
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public void enableAvpf(boolean enable) {
        avpfEnabled = enable;
    }

    public boolean avpfEnabled() {
        return avpfEnabled;
    }

    public void done() {
    }

    public boolean isRegistered() {
        return false;
    }
}
