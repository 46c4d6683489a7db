// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics): records only the collection flag.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Only stores the flag; the SDK persists it across app launches.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
