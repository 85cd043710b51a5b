// Stand-in for liblinphone's PublishState; the app only receives it in listener callbacks.
package org.linphone.core;

public class PublishState {
    private PublishState() {
    }
}
