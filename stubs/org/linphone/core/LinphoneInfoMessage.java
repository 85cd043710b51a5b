// Stand-in for liblinphone's LinphoneInfoMessage; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneInfoMessage {
}
