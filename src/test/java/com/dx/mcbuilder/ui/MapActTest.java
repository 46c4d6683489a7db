/*
 * Drives MapAct under Robolectric to check its building list: paging on scroll, pull-to-refresh,
 * row images, and what a row tap stores and starts. Each test opens the screen through open(),
 * which passes a type number and a name as extras and drains the main looper so rows are bound
 * before any assertion. scrollToEnd imitates a user reaching the last row. Images come from a
 * temporary folder that the StorageReference stub reads through a system property, which is set
 * and cleared around the one test that needs it.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.TestUtil;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapActTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Idling the main looper runs the work MapAct posted during setup, so the views and adapter
     * rows exist when the caller reads them.
     */
    private MapAct open(int tp, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapAct.class)
                .putExtra(MapAct.INTENT_TITLE_TP, tp).putExtra(MapAct.INTENT_TITLE_NAME, name);
        MapAct act = Robolectric.buildActivity(MapAct.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    /**
     * Scrolls to the last row and drags a little, as a finger that comes to rest there.
     */
    private void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The down, move and up events drag the content from y 300 to 150. The up event comes 5
        // seconds after the move at the same spot, so the release carries about zero velocity and
        // there is no fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_MOVE, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10000, MotionEvent.ACTION_UP, 100, 150, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesLoadOnScrollUntilTheEndAndRefreshReloads() throws Exception {
        MapAct act = open(0, "Houses");
        assertEquals("Houses", act.getTitle());
        RecyclerView list = act.findViewById(R.id.buildings_recycler_view);
        assertEquals(20, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("House 1", ((TextView) first.itemView.findViewById(R.id.map_name)).getText().toString());
        ImageView image = first.itemView.findViewById(R.id.map_img);
        assertEquals(R.drawable.bg_placeholder_half, shadowOf(image.getDrawable()).getCreatedFromResId());

        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());
        // Scrolls past the end must add nothing: the count stays at 25 after the first page of 20
        // grew by 5, so no further page is appended.
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = act.findViewById(R.id.main_refresh);
        // SwipeRefreshLayout offers no public getter for its listener. Reflection therefore reads
        // the private mListener field and calls onRefresh directly, as a finished pull gesture
        // would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void rowImageReplacesThePlaceholderOnceLoaded() throws Exception {
        // Only one image file exists. The test expects it to appear in the row at adapter position
        // 1 of type 4, while the row at position 0, which has no file, keeps its placeholder.
        File images = new File(tmp.getRoot(), "images");
        images.mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(images, "img_4_1.jpg"));
        System.setProperty(StorageReference.ROOT_DIR_PROPERTY, tmp.getRoot().getPath());
        try {
            RecyclerView list = open(4, "Bridges").findViewById(R.id.buildings_recycler_view);
            final ImageView loaded = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.map_img);
            ImageView missing = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.map_img);
            // The image arrives asynchronously, so TestUtil.waitFor polls until the drawable is no
            // longer the one created from the placeholder resource.
            TestUtil.waitFor(() -> shadowOf(loaded.getDrawable()).getCreatedFromResId() != R.drawable.bg_placeholder_half);
            assertEquals(R.drawable.bg_placeholder_half, shadowOf(missing.getDrawable()).getCreatedFromResId());
        } finally {
            System.clearProperty(StorageReference.ROOT_DIR_PROPERTY);
        }
    }

    @Test
    public void rowTapStoresTheBuildingAndOpensDetail() {
        MapAct act = open(2, "Towers");
        RecyclerView list = act.findViewById(R.id.buildings_recycler_view);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(DetailAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // The tapped building is stored as Gson JSON under a preferences file and key both named
        // building_obj. The pack and the position are stored as strings, here "2" and "1".
        Building stored = new Gson().fromJson(act.getSharedPreferences("building_obj", Context.MODE_PRIVATE)
                .getString("building_obj", ""), Building.class);
        assertEquals("Tower 2", stored.getName());
        assertEquals("2", act.getSharedPreferences("last_pack", Context.MODE_PRIVATE).getString("last_pack", ""));
        assertEquals("1", act.getSharedPreferences("last_position", Context.MODE_PRIVATE).getString("last_position", ""));
    }
}
