// Stand-in for the GDPR dialog library (com.michaelflisar.gdprdialog.GDPR): stores one consent answer in the
// SharedPreferences file "gdpr" and asks for it with a plain android.app.AlertDialog.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GDPR {
    private static final String PREFS_FILE = "gdpr";
    private static final String KEY_CONSENT = "consent";
    private static final GDPR INSTANCE = new GDPR();

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean userChangedSelection);
    }

    private GDPR() {
    }

    public static GDPR getInstance() {
        return INSTANCE;
    }

    /**
     * {@code activity} must implement {@link IGDPRCallback}. With a stored answer it reports
     * onConsentInfoUpdate(stored, false); otherwise it calls onConsentNeedsToBeRequested.
     */
    public void checkIfNeedsToBeShown(Activity activity, GDPRSetup setup) {
        IGDPRCallback callback = (IGDPRCallback) activity;
        GDPRConsent stored = readConsent(activity);
        // In this stub both callbacks run inside this call, before it returns, while the library
        // runs a requested location check in a background task and calls back when that ends.
        if (stored != GDPRConsent.UNKNOWN) {
            callback.onConsentInfoUpdate(new GDPRConsentState(stored), false);
        } else {
            // The location cannot be determined here; a requested check falls back to "maybe in the EAA".
            GDPRLocation location = setup.locationChecks().length > 0
                    ? GDPRLocation.IN_EAA_OR_UNKNOWN : GDPRLocation.UNDEFINED;
            callback.onConsentNeedsToBeRequested(new GDPRPreperationData(location));
        }
    }

    /** Shows a non-cancelable consent dialog; {@code activity} must implement {@link IGDPRCallback}. */
    public void showDialog(Activity activity, GDPRSetup setup, GDPRLocation location) {
        final IGDPRCallback callback = (IGDPRCallback) activity;

        StringBuilder names = new StringBuilder();
        for (GDPRNetwork network : setup.networks()) {
            if (names.length() > 0) names.append(", ");
            names.append(network.getName());
        }
        StringBuilder message = new StringBuilder()
                .append("We and our partners (").append(names)
                .append(") use data to show personalised ads and to analyse app usage. ")
                .append("Do you agree to personalised ads and analytics?");
        if (setup.privacyPolicyUrl() != null) {
            message.append("\n\nPrivacy policy: ").append(setup.privacyPolicyUrl());
        }

        final Context appContext = activity.getApplicationContext();
        // The stub shows a plain AlertDialog built on the activity, where the library shows its
        // own dialog fragment; only the two buttons below can answer, so the stored consent is
        // never NO_CONSENT or AUTOMATIC_PERSONAL_CONSENT.
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage(message.toString())
                .setCancelable(false)
                .setPositiveButton("Agree", (d, which) ->
                        answer(appContext, callback, GDPRConsent.PERSONAL_CONSENT))
                .setNegativeButton("No, thank you", (d, which) ->
                        answer(appContext, callback, GDPRConsent.NON_PERSONAL_CONSENT_ONLY))
                .show();
    }

    private void answer(Context appContext, IGDPRCallback callback, GDPRConsent consent) {
        prefs(appContext).edit().putString(KEY_CONSENT, consent.name()).apply();
        callback.onConsentInfoUpdate(new GDPRConsentState(consent), true);
    }

    private static GDPRConsent readConsent(Context context) {
        String value = prefs(context.getApplicationContext()).getString(KEY_CONSENT, null);
        return value == null ? GDPRConsent.UNKNOWN : GDPRConsent.valueOf(value);
    }

    private static SharedPreferences prefs(Context appContext) {
        return appContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
