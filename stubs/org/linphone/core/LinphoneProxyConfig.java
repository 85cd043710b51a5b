// Stand-in for liblinphone's LinphoneProxyConfig: a SIP account's settings (server, user name, password). It
// stands for the SIP server's registrar too: an account that registers is registered once its server, user
// name and password are all set.
package org.linphone.core;

public class LinphoneProxyConfig {
    private final String server;
    private final String userName;
    private final String password;
    private boolean registerEnabled = true;
    private boolean avpfEnabled;

    LinphoneProxyConfig(String server, String userName, String password) {
        this.server = server;
        this.userName = userName;
        this.password = password;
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
        return registerEnabled && !server.isEmpty() && !userName.isEmpty() && !password.isEmpty();
    }
}
