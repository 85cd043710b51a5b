// Stand-in for liblinphone's LinphoneAddress, a SIP address; the app only receives it in listener callbacks,
// LinphoneService reads the user name of a call's other side.
package org.linphone.core;

public interface LinphoneAddress {
    String getUserName();
}
