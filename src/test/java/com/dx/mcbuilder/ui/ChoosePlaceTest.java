/*
 * Tests the place-picking screen. open makes a world of the given format and dimension, selects it
 * and House 1 through preferences, starts ChoosePlace and waits for its progress dialog to close
 * once the world has been read. The checks cover the player's coordinates in the fields, the
 * height buttons' bounds and warning, a build followed by undo in ResultAct, a failed build then a
 * good one, and the error for a player in another dimension. path holds the world of the last open
 * call and is what the block lookups read.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.TestUtil;
import com.dx.mcbuilder.TestWorlds;
import com.litl.leveldb.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ChoosePlaceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private String path;

    /**
     * A world chosen in ChooseMap and House 1 (6 x 5, 4 high) chosen in the catalog.
     */
    private ChoosePlace open(int format, int dimension) throws Exception {
        // The folder name carries the format, so two open calls in one test, such as paletted then
        // legacy, get separate worlds.
        path = TestWorlds.make(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/w" + format), format, dimension);
        app.getSharedPreferences("directory", Context.MODE_PRIVATE).edit().putString("directory", path).commit();
        TestUtil.storeBuilding(app, 0, 0);
        final ChoosePlace act = Robolectric.buildActivity(ChoosePlace.class).setup().get();
        // Reading the world happens off the main thread; the closed progress dialog marks it
        // finished.
        TestUtil.waitFor(() -> !act.pd.isShowing());
        return act;
    }

    private String text(ChoosePlace act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private void setHeightAndPress(ChoosePlace act, String height, int button, int times) {
        ((TextView) act.findViewById(R.id.height_txt)).setText(height);
        for (int i = 0; i < times; i++) {
            act.findViewById(button).performClick();
        }
    }

    @Test
    public void heightStopsAtZeroAndTheFormatsLimitAndTheWarningFollows() throws Exception {
        ChoosePlace act = open(TestWorlds.PALETTED, 0);
        // 21, 4 and 7 are the player's block x, y and z, the same values the builder reports for
        // this world.
        assertEquals("21", text(act, R.id.et1));
        assertEquals("4", text(act, R.id.height_txt));
        assertEquals("7", text(act, R.id.et2));
        View warning = act.findViewById(R.id.frag_place_tv_4);
        assertEquals(View.INVISIBLE, warning.getVisibility());

        // 251 plus one press is 252, and the warning stays hidden.
        setHeightAndPress(act, "251", R.id.plus, 1);
        assertEquals(View.INVISIBLE, warning.getVisibility());
        // From 253, five presses would reach 258, but the value stops at 256 and the warning shows
        // there.
        setHeightAndPress(act, "253", R.id.plus, 5);
        assertEquals("256", text(act, R.id.height_txt));
        assertEquals(View.VISIBLE, warning.getVisibility());
        // From 2, five presses down stop at 0, and the warning hides again.
        setHeightAndPress(act, "2", R.id.minus, 5);
        assertEquals("0", text(act, R.id.height_txt));
        assertEquals(View.INVISIBLE, warning.getVisibility());

        ChoosePlace legacy = open(TestWorlds.LEGACY, 0);
        // A legacy world stops at 128: 126 plus five presses ends at 128.
        setHeightAndPress(legacy, "126", R.id.plus, 5);
        assertEquals("128", text(legacy, R.id.height_txt));
    }

    @Test
    public void buildWritesTheHouseAndUndoRestoresTheWorld() throws Exception {
        final ChoosePlace act = open(TestWorlds.PRE_PALETTED, 0);
        act.findViewById(R.id.switch1).performClick();
        ((TextView) act.findViewById(R.id.et1)).setText("13");
        ((TextView) act.findViewById(R.id.et2)).setText("2");
        // Height 4 plus one press is 5, so the floor lands at y 5 with its corners at (13, 5, 2)
        // and (18, 5, 6).
        setHeightAndPress(act, "4", R.id.plus, 1);
        act.findViewById(R.id.frag_build_start).performClick();
        // The build runs in the background; ResultAct starting marks success.
        TestUtil.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ResultAct.class.getName(), next.getComponent().getClassName());
        assertEquals(5, TestWorlds.id(app, path, TestWorlds.PRE_PALETTED, 13, 5, 2));
        assertEquals(5, TestWorlds.id(app, path, TestWorlds.PRE_PALETTED, 18, 5, 6));

        // ResultAct is started with the same intent the build sent, so it knows what to undo.
        final ResultAct result = Robolectric.buildActivity(ResultAct.class, next).setup().get();
        final Button undo = result.findViewById(R.id.frag_result_btn_3);
        undo.performClick();
        // The undo button is hidden once restoring has finished.
        TestUtil.waitFor(() -> undo.getVisibility() == View.INVISIBLE);
        assertEquals(app.getString(R.string.recovery_3), ShadowToast.getTextOfLatestToast());
        // The floor block at (13, 5, 2) is air again, while the grass at y 4 below it is left as
        // it was.
        assertEquals(0, TestWorlds.id(app, path, TestWorlds.PRE_PALETTED, 13, 5, 2));
        assertEquals(2, TestWorlds.id(app, path, TestWorlds.PRE_PALETTED, 13, 4, 2));
    }

    @Test
    public void failedBuildShowsTheErrorAndTheNextBuildOpensTheResult() throws Exception {
        final ChoosePlace act = open(TestWorlds.PALETTED, 0);
        // The game still holds the world open, so the builder can't write it.
        DB held = TestWorlds.open(path);
        act.findViewById(R.id.frag_build_start).performClick();
        // On failure no activity starts, so only the dialog closing is awaited.
        TestUtil.waitFor(() -> !act.pd.isShowing());
        // Closing the handle lets the second press write the world.
        held.close();
        assertEquals(".schematic error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(act).getNextStartedActivity());
        act.findViewById(R.id.frag_build_start).performClick();
        TestUtil.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(ResultAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playerInAnotherDimensionGetsTheError() throws Exception {
        // Dimension 1 puts the player outside the main world, and the screen reports this with the
        // error_2_d message.
        open(TestWorlds.PALETTED, 1);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.error_2_d), shadowOf(error).getMessage().toString());
    }
}
