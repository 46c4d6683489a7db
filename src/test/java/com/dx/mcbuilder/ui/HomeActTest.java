/*
 * Tests the home screen. Tapping the sixth category opens MapAct with that category's title and
 * index. Menu items start their view intents, or show a toast when nothing on the device handles
 * one. The rating prompt appears after some number of resumes and moves the "score" preference:
 * positive sets it to 1, negative then brings it to 3 and opens a store page, and after that the
 * prompt does not return within 100 resumes.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.tool.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActTest {

    @Test
    public void categoryTapOpensItsBuildings() {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        RecyclerView grid = home.findViewById(R.id.class_recycler_view);
        // Idling lets the RecyclerView lay out its rows, without which
        // findViewHolderForAdapterPosition would find no holder.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MapAct.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ships", intent.getStringExtra(MapAct.INTENT_TITLE_NAME));
        assertEquals(5, intent.getIntExtra(MapAct.INTENT_TITLE_TP, -1));
    }

    @Test
    public void menuItemsStartTheirIntentsOrToast() {
        HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.privacy_policy);
        assertEquals("http://policy.example/index.html", shadowOf(home).getNextStartedActivity().getDataString());

        shadowOf(home).clickMenuItem(R.id.send_feedback);
        // This intent is started through the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.dx.mcbuilder", store.getDataString());

        // nothing on this device opens the developer's page
        shadowOf(home).clickMenuItem(R.id.nav_my_apps);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("jump error", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Cycles pause and resume until an AlertDialog is showing, and returns null if none shows
     * within the given number of tries.
     */
    private AlertDialog resumeUntilPrompt(ActivityController<HomeAct> controller, int times) {
        for (int i = 0; i < times; i++) {
            controller.pause().resume();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        return null;
    }

    @Test
    public void ratingPromptMovesTheScore() {
        ActivityController<HomeAct> controller = Robolectric.buildActivity(HomeAct.class).setup();
        // The score is reset after setup, so the count of resumes starts from a known value.
        PreferencesUtil.putPreferences("score", 0);
        AlertDialog prompt = resumeUntilPrompt(controller, 200);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the work posted by the button's click before the score is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) PreferencesUtil.getPreferences("score", -1));

        // Dismissing the first prompt means the next search only stops on a newly shown dialog.
        prompt.dismiss();
        prompt = resumeUntilPrompt(controller, 200);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, (int) PreferencesUtil.getPreferences("score", -1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("market://"));

        prompt.dismiss();
        // Once the negative answer is given, 100 more resumes bring no prompt.
        assertNull(resumeUntilPrompt(controller, 100));
    }
}
