// Stand-in for liblinphone's LinphoneEvent; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneEvent {
}
