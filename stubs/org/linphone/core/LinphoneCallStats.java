// Stand-in for liblinphone's LinphoneCallStats; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneCallStats {
}
