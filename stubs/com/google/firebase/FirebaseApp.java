// Stand-in for com.google.firebase.FirebaseApp: holds the application context for the Firebase
// stand-ins (FirebaseRemoteConfig reads the app's settings through it). As with the real one,
// the app calls initializeApp(Context) once at its start.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        // One per application (Robolectric starts a new one for each test).
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            // The real FirebaseApp also reads its options from the app's resources; this one keeps
            // only the context.
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized. "
                    + "Call FirebaseApp.initializeApp(Context) at the app's start.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
