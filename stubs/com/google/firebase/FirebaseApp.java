// Stand-in for Firebase (com.google.firebase): the default app, bound to the running application.
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp getInstance() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized: no application is running.");
        }
        if (instance == null || instance.applicationContext != context) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
