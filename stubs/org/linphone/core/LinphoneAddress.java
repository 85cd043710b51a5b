// Stand-in for liblinphone's LinphoneAddress; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneAddress {
}
