// Stand-in for liblinphone's LinphoneFriendList; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneFriendList {
}
