// Stand-in for Firebase's FirebaseApp: no Firebase backend is built in, so nothing is set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
