/*
 * Drives the map screen from world to build under Robolectric. A paletted world is made in the
 * game's worlds folder and picked through the "directory" preference, and a building is stored as
 * the catalog choice. The screen then reads the world in the background and fills its colour grid;
 * a drag, the rotate popup and the build button decide where the house is written. The shadowed
 * SurfaceView below gives the drawing thread a bitmap canvas. The second test holds the map task
 * back until the screen is destroyed, to check that a late result starts no drawing.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.TestUtil;
import com.dx.mcbuilder.TestWorlds;
import com.dx.mcbuilder.tool.builder.Builder;
import com.dx.mcbuilder.tool.builder.classes.Coordinates;
import com.dx.mcbuilder.tool.builder.classes.KeyCompile;
import com.litl.leveldb.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registering the shadow here makes every SurfaceView created in these tests hand out the
 * bitmap-backed holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BuildMapTest.ShadowCanvasSurfaceView.class)
public class BuildMapTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric's surfaces give no canvas; this one draws into a bitmap, as a screen would.
     */
    @Implements(SurfaceView.class)
    public static class ShadowCanvasSurfaceView extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, made with it, so repeated getHolder calls return the same
         * instance and the same canvas.
         */
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            // A 400 by 400 ARGB bitmap stands in for the screen; what is drawn into it is kept but
            // never checked by these tests.
            private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

            @Override
            public Canvas lockCanvas() {
                // The same canvas comes back on every lock, so each frame simply paints over the
                // previous one in the bitmap.
                return canvas;
            }

            @Override
            public Surface getSurface() {
                // A new Surface object is returned on each call rather than null.
                return new Surface();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    public void minimapShowsTheWorldAndBuildLandsWhereDraggedAtThePopupsHeightAndRotation() throws Exception {
        String path = TestWorlds.make(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/w"), TestWorlds.PALETTED, 0);
        app.getSharedPreferences("directory", Context.MODE_PRIVATE).edit().putString("directory", path).commit();
        // Pack 0, position 0 is the 6 by 5 house, 4 high, that the screen will place.
        TestUtil.storeBuilding(app, 0, 0);
        // A tower is written at (2, 5, 2) before the screen opens, so the map's cell for block (4,
        // 4) gets a colour other than plain grass.
        Builder tower = new Builder(path, app);
        tower.check_chunks();
        Coordinates at = new Coordinates(2, 2);
        at.y = 5;
        tower.build_house("plan_2_0.schematic", at, true);

        // The screen starts at height 5 with the middle rotation flag set.
        Intent intent = new Intent(app, BuildMap.class).putExtra("height_tmp", 5).putExtra("rot_state", new boolean[]{false, true, false});
        final BuildMap act = Robolectric.buildActivity(BuildMap.class, intent).setup().get();
        // The map is read off the main thread, so the test polls until the colour grid exists and
        // the progress dialog has closed.
        TestUtil.waitFor(() -> act.colors != null && !act.pd.isShowing());
        // The player stands in chunk (1, 0), so the map's cell (x + 32, z + 48) is block (x, z).
        assertEquals(112 * 112, act.colors.length);
        // Blocks (20, 10) and (30, 30) are both plain grass, so their cells share a colour.
        assertEquals(act.colors[(10 + 48) * 112 + 20 + 32], act.colors[(30 + 48) * 112 + 30 + 32]);
        assertNotEquals(act.colors[(10 + 48) * 112 + 20 + 32], act.colors[(4 + 48) * 112 + 4 + 32]);

        // The house, 6 wide and 5 long, is centred on the touch: cell (48, 52) puts its corner on
        // cell (45, 50), 8 west and 5 north of the player's cell (53, 55).
        int cell = act.rect_size;
        // Touch positions are in pixels, so a cell index times rect_size lands on that cell; the
        // press starts on the player's cell.
        long t = SystemClock.uptimeMillis();
        act.mySurfaceView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 53 * cell, 55 * cell, 0));
        // The move is 5 cells west and 3 north of the press, and the release repeats the move's
        // point so the drag ends there.
        act.mySurfaceView.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 48 * cell, 52 * cell, 0));
        act.mySurfaceView.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 48 * cell, 52 * cell, 0));
        // The popup raises the building by one and turns it +90 degrees.
        act.findViewById(R.id.button_rotate).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.plus).performClick();
        popup.findViewById(R.id.ib_2).performClick();
        // Saving applies the popup's height and rotation to the screen before the build is
        // started.
        popup.findViewById(R.id.save).performClick();
        act.findViewById(R.id.button_build).performClick();
        // The build also runs in the background, and ResultAct starting is the sign that it
        // finished without error.
        TestUtil.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(ResultAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // Turned, the house covers x 13 to 17 and z 2 to 7 from y 6; its chest lands on (14, 7, 3).
        assertEquals(5, TestWorlds.id(app, path, TestWorlds.PALETTED, 13, 6, 2));
        assertEquals(5, TestWorlds.id(app, path, TestWorlds.PALETTED, 17, 6, 7));
        assertEquals(54, TestWorlds.id(app, path, TestWorlds.PALETTED, 14, 7, 3));
        // x 21 lies past the turned footprint's last column, x 17, so the block there stays air.
        assertEquals(0, TestWorlds.id(app, path, TestWorlds.PALETTED, 21, 6, 7));

        // Built again while the game holds the world: the error shows and no result opens.
        DB held = TestWorlds.open(path);
        act.findViewById(R.id.button_build).performClick();
        // No activity should start on failure, so only the progress dialog closing is awaited.
        TestUtil.waitFor(() -> !act.pd.isShowing());
        // Released before the third build so that build can write the world.
        held.close();
        assertEquals(".schematic error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(act).getNextStartedActivity());
        // Once more, it lands on the same place and not a drag further (chunk (-1, -1)).
        act.findViewById(R.id.button_build).performClick();
        TestUtil.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        held = TestWorlds.open(path);
        // Nothing is stored under the new-format key of chunk (-1, -1), so the third build did not
        // apply the drag a second time.
        assertNull(held.get(KeyCompile.compileNewKey(-1, -1, (byte) 0x2f, (byte) 0)));
        held.close();
    }

    @Test
    public void closedBeforeTheMapIsReadItCleansUpAndStartsNoDrawing() throws Exception {
        String path = TestWorlds.make(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/w"), TestWorlds.PALETTED, 0);
        app.getSharedPreferences("directory", Context.MODE_PRIVATE).edit().putString("directory", path).commit();
        TestUtil.storeBuilding(app, 0, 0);
        // The map task is held until the screen is gone, as when the user turns the phone at once.
        List<Runnable> held = new ArrayList<>();
        // Tasks go into the list instead of running, so the map task stays pending while the
        // activity is torn down.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Intent intent = new Intent(app, BuildMap.class).putExtra("height_tmp", 5).putExtra("rot_state", new boolean[]{false, true, false});
        ActivityController<BuildMap> screen = Robolectric.buildActivity(BuildMap.class, intent).setup();
        // The screen goes through pause, stop and destroy before the task has done anything.
        screen.pause().stop().destroy();
        // Running the held task now lets its result arrive after the screen is gone.
        held.get(0).run();
        // Idling the main looper delivers the task's main-thread callback.
        shadowOf(Looper.getMainLooper()).idle();
        // A null thread shows the late result did not start a drawing thread.
        assertNull(screen.get().mySurfaceView.thread);
    }
}
