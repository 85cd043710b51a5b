// Stand-in for Fabric Answers, the analytics service: events are not sent anywhere.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
    }
}
