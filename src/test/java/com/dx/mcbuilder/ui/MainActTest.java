/*
 * Checks under Robolectric that tapping the main screen's button starts DetailAct. It then builds
 * DetailAct from that captured intent and expects the first building's title, "House 1".
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dx.mcbuilder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    @Test
    public void buttonOpensDetailOfTheFirstBuilding() {
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailAct.class.getName(), intent.getComponent().getClassName());
        // Building DetailAct from the captured intent makes it read exactly the extras MainAct
        // sent.
        DetailAct detail = Robolectric.buildActivity(DetailAct.class, intent).setup().get();
        assertEquals("House 1", detail.getTitle());
    }
}
