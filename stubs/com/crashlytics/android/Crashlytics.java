// Stand-in for Crashlytics, the crash-report service: the calls do nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
