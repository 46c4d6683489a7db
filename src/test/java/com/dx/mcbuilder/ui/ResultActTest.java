/*
 * Checks ResultAct when the game cannot be launched, using a stored building. The first button
 * shows an error dialog titled with error_mcpe_t. The second button starts HomeAct with
 * FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultActTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launchWithoutTheGameShowsTheErrorAndHomeGoesBack() {
        // The building is stored before ResultAct is built, so whatever the activity reads at
        // setup is already present.
        TestUtil.storeBuilding(app, 0, 0);
        ResultAct result = Robolectric.buildActivity(ResultAct.class).setup().get();
        result.findViewById(R.id.frag_result_btn_1).performClick();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.error_mcpe_t), shadowOf(error).getTitle().toString());

        result.findViewById(R.id.frag_result_btn_2).performClick();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(HomeAct.class.getName(), home.getComponent().getClassName());
        // The bit test passes as long as CLEAR_TOP is among the flags, whatever other flags are
        // also set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
