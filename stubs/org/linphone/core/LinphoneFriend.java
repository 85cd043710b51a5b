// Stand-in for liblinphone's LinphoneFriend; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneFriend {
}
