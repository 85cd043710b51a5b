// Stand-in for liblinphone's LinphoneChatRoom; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneChatRoom {
}
