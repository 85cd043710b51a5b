// Stand-in for liblinphone's LinphoneChatMessage; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneChatMessage {
}
