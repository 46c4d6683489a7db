// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): records only the collection flag.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class FirebaseAnalytics {
    /** One instance per application context. */
    private static final Map<Context, FirebaseAnalytics> INSTANCES = new WeakHashMap<>();

    private boolean analyticsCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    /**
     * Keeps one instance per application context, unlike the SDK, where getInstance yields a
     * single process-wide instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        FirebaseAnalytics instance = INSTANCES.get(app);
        if (instance == null) {
            instance = new FirebaseAnalytics();
            INSTANCES.put(app, instance);
        }
        return instance;
    }

    /**
     * Only sets a field, so the choice lasts as long as this instance; the SDK persists it across
     * app launches.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return analyticsCollectionEnabled;
    }
}
