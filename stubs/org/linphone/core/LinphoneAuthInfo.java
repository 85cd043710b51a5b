// Stand-in for liblinphone's LinphoneAuthInfo; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneAuthInfo {
}
