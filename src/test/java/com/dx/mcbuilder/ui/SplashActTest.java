/*
 * Checks SplashAct's analytics-consent flow under Robolectric. A declined dialog turns collection
 * off and is not shown again. Pausing and resuming during the dialog or the wait after it neither
 * repeats the dialog nor opens HomeAct twice. A stored age of 12 skips the dialog and leaves
 * collection off. Each case ends in assertOpensHome, which waits for the started activity.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;

import com.dx.mcbuilder.TestUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * HomeAct is started asynchronously, so the helper polls with peek, which leaves the intent
     * queued. The next line then takes and checks that intent, and the splash must already be
     * finishing.
     */
    private void assertOpensHome(final SplashAct splash) throws InterruptedException {
        TestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeAct.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declinedConsentTurnsAnalyticsOffAndIsNotAskedAgain() throws Exception {
        SplashAct first = Robolectric.buildActivity(SplashAct.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The FirebaseAnalytics stub keeps one in-memory flag per application context, so this
        // reads the value SplashAct set.
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertOpensHome(first);

        SplashAct second = Robolectric.buildActivity(SplashAct.class).setup().get();
        // The shown-dialog list still holds the first splash's dialog, so a count of 1 means the
        // second splash showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        assertOpensHome(second);
    }

    @Test
    public void leavingAndReturningDuringTheDialogOrTheWaitAsksOnceAndOpensHomeOnce() throws Exception {
        ActivityController<SplashAct> splash = Robolectric.buildActivity(SplashAct.class).setup();
        // Backgrounding and returning while the dialog is up must not show a second dialog.
        splash.pause().stop().restart().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        splash.pause().stop().restart().resume();
        assertOpensHome(splash.get());
        // The real sleep and 5 seconds of looper time let any second delayed start run. None may
        // appear, because the first start was already consumed by getNextStartedActivity.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void youngUserIsNotAskedAndAnalyticsStaysOff() throws Exception {
        app.getSharedPreferences(SplashAct.userAgeKey, Context.MODE_PRIVATE).edit().putInt(SplashAct.userAgeKey, 12).commit();
        SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertOpensHome(splash);
    }
}
