/*
 * Start-up screen that sets a stored user age, decides whether to run the GDPR consent flow, and
 * then sets up analytics, ads and the database before moving to HomeAct. onPostCreate reads the
 * age, and ages above 16 go through GDPR.checkIfNeedsToBeShown, whose results arrive through the
 * IGDPRCallback methods. Every other age starts straight away without consent. Both start-up paths
 * end in toMain, which runs Db.init on a worker thread, closes the progress bar and opens HomeAct
 * three seconds later.
 */
package com.dx.mcbuilder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.dx.mcbuilder.App;
import com.dx.mcbuilder.db.Db;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.dx.mcbuilder.ui.view.progress.EasyProgressBar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class SplashAct extends BaseAct implements GDPR.IGDPRCallback {

    public static final String userAgeKey = "userAge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A stored 0 means no age was saved yet; the default 25 is then written, so later launches
        // read 25 as well.
        int age = getSharedPreferences(userAgeKey, Context.MODE_PRIVATE).getInt(
                userAgeKey, 0);
        if (age == 0)
        {
            age = 25;
            getSharedPreferences(userAgeKey, Context.MODE_PRIVATE).edit().putInt(userAgeKey, 25).apply();
        }
        // Must run before checkConsent, which decides the path from App.getAge().
        App.setAge(age);

        checkConsent();
    }


    /**
     * Set only on the consent path of checkConsent; onConsentNeedsToBeRequested checks it before
     * showing the dialog.
     */
    private GDPRSetup gdprSetup;



    /**
     * Shows consent dialog if needed
     */
    private void checkConsent() {
        if (App.getAge() > 16) {
            // The dialog covers the ad and analytics services listed by these GDPRDefinitions
            // constants.
            gdprSetup = new GDPRSetup(GDPRDefinitions.ADMOB, GDPRDefinitions.STARTAPP, GDPRDefinitions.FIREBASE_ANALYTICS);
            String privacyPolicyUrl = "https://play.google.com/store/apps/developer?id=ExampleStudio";
            gdprSetup = gdprSetup.withPrivacyPolicy(privacyPolicyUrl);
            // Lets the library decide, by the user's location with fallback checks, whether the
            // dialog is required.
            gdprSetup = gdprSetup.withCheckRequestLocation(GDPRLocationCheck.DEFAULT_WITH_FALLBACKS);
            GDPR.getInstance().checkIfNeedsToBeShown(this, gdprSetup);
        } else {
            initWithoutConsent();
        }
    }

    /**
     * Starts the app with analytics collection disabled
     */
    private void initWithoutConsent() {
        // Crash reporting is opened and analytics collection turned off before ads are initialised
        // and the app moves on.
        App.openCrashlytics();
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        AdTools.getInstance().init(this);
        toMain();
    }

    /**
     * Starts the app with analytics collection enabled
     */
    private void initWithConsent() {
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        AdTools.getInstance().init(this);
        toMain();
    }



    private void toMain(){
        // The progress bar is shown on the UI thread before the worker thread starts and stays up
        // while Db.init runs.
        EasyProgressBar.getInstance().startProgressBar(SplashAct.this, "", false, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database setup runs off the main thread; the progress bar and navigation changes
                // go back to the UI thread through runOnUiThread.
                Db.init(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EasyProgressBar.getInstance().closeProgressBar();
                        // The Handler is created on the UI thread, so the delayed start of HomeAct
                        // runs there after 3000 ms. finish() then removes the splash screen from
                        // the back stack.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(SplashAct.this, HomeAct.class);
                                startActivity(intent);
                                finish();
                            }
                        }, 3000);
                    }
                });
            }
        }).start();

    }


    /**
     * Called when consent needs to be requested because it is not given yet
     */
    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData gdprPreperationData) {
        // The dialog is shown only if checkConsent built a setup, using the location the library
        // found during its check.
        if (gdprSetup != null)
            GDPR.getInstance().showDialog(this, gdprSetup, gdprPreperationData.getLocation());
    }

    /**
     * Called when consent gets given for the first time or has changed
     */
    @Override
    public void onConsentInfoUpdate(GDPRConsentState gdprConsentState, boolean userChangedSelection) {
        // Non-personal consent and no consent both start with analytics off. Any other state
        // passes the second test if it is personal or not UNKNOWN, and then starts with analytics
        // on.
        if (gdprConsentState.getConsent() == GDPRConsent.NON_PERSONAL_CONSENT_ONLY || gdprConsentState.getConsent() == GDPRConsent.NO_CONSENT) {
            initWithoutConsent();
        } else if (gdprConsentState.getConsent().isPersonalConsent() || gdprConsentState.getConsent() != GDPRConsent.UNKNOWN) {

            initWithConsent();
        }

    }
}
