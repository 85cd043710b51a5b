// Stand-in for liblinphone's SubscriptionState; the app only receives it in listener callbacks.
package org.linphone.core;

public class SubscriptionState {
    private SubscriptionState() {
    }
}
