// Stand-in for liblinphone's LinphoneContent; the app only receives it in listener callbacks.
package org.linphone.core;

public interface LinphoneContent {
}
