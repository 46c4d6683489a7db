/*
 * Launches the app through its real launcher intent, accepts the consent dialog, checks that
 * analytics and the stored age follow, waits for the splash to start the next screen, then builds
 * that screen and prints and checks its category grid.
 */
package com.dx.mcbuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dx.mcbuilder.model.ClassItem;
import com.dx.mcbuilder.ui.HomeAct;
import com.dx.mcbuilder.ui.adp.ClassAdp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as Android does: the manifest's launcher activity, the first-launch consent
 * dialog answered as a new user would, the splash run out; prints the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest's intent rather than named, so the test
        // follows whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the assertions below read
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        assertEquals(25, app.getSharedPreferences("userAge", Context.MODE_PRIVATE).getInt("userAge", 0));

        // The next activity is not started right away, so the looper is run until Robolectric has
        // recorded a started intent.
        TestUtil.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // Robolectric does not start the next activity itself, so HomeAct is built by hand from
        // the captured intent.
        HomeAct home = Robolectric.buildActivity(HomeAct.class, next).setup().get();

        ClassAdp adapter = (ClassAdp) ((RecyclerView) home.findViewById(R.id.class_recycler_view)).getAdapter();
        StringBuilder screen = new StringBuilder("Screen: " + home.getClass().getSimpleName() + " (" + home.getTitle() + ")\nCategories:");
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ClassItem item = adapter.getItem(i);
            screen.append("\n  ").append(item.getTp()).append(": ").append(item.getName());
        }
        // The printed screen is only for reading in the test output; the asserts check just the
        // count and the first name.
        System.out.println(screen);
        assertEquals(11, adapter.getItemCount());
        assertEquals("Houses", adapter.getItem(0).getName());
    }
}
