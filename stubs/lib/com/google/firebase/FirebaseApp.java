// Stand-in for Firebase's FirebaseApp (Firebase is not served by any registry): the default app, made once.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private FirebaseApp(Context applicationContext) {
    }

    /**
     * Makes the default app once; later calls return it.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Never null here; Firebase returns null when no options are found.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }
}
