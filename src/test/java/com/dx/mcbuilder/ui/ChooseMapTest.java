/*
 * Tests the world picker. A world is a folder under the game's worlds directory holding a db
 * folder, level.dat and levelname.txt, and the list is ordered by level.dat's modification time,
 * newest first. The storage permission has to be answered before the list fills. A tap stores the
 * world's name and db path in preferences and opens ChoosePlace, and with no world at all an error
 * dialog is shown.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;

import com.dx.mcbuilder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChooseMapTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Eight zero bytes are enough for level.dat here, and its modification time is what the list
     * reports as last played.
     */
    private File world(String folder, String name, long lastPlayed) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftWorlds/" + folder);
        new File(dir, "db").mkdirs();
        File level = new File(dir, "level.dat");
        // level.dat is written before its time is set, since the write would reset the
        // modification time.
        Files.write(level.toPath(), new byte[8]);
        Files.write(new File(dir, "levelname.txt").toPath(), name.getBytes("UTF-8"));
        level.setLastModified(lastPlayed);
        return dir;
    }

    @Test
    public void listsWorldsNewestFirstAndATapOpensChoosePlace() throws Exception {
        long now = System.currentTimeMillis();
        world("a1", "Old world", now - 3 * 3600_000L);
        File newer = world("b2", "New world", now - 5 * 60_000L);
        // A folder without db, level.dat or levelname.txt is left out of the list, so only two
        // rows appear.
        new File(newer.getParentFile(), "not_a_world").mkdirs();

        ChooseMap act = Robolectric.buildActivity(ChooseMap.class).setup().get();
        String[] asked = shadowOf(act).getLastRequestedPermission().requestedPermissions;
        assertTrue(asked[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE));
        // Both requested permissions are granted, which the screen records as "GRANTED".
        act.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("GRANTED", act.getSharedPreferences("permission", Context.MODE_PRIVATE).getString("permission", ""));

        ListView list = act.findViewById(R.id.frag_choose_lv);
        assertEquals(2, list.getAdapter().getCount());
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0);
        assertEquals("New world", first.get("name"));
        // Five minutes ago reads as minutes and three hours as hours, so the description picks the
        // largest whole unit.
        assertEquals("Last played: 5 minutes ago", first.get("description"));
        assertEquals("Last played: 3 hours ago", ((Map<?, ?>) list.getAdapter().getItem(1)).get("description"));

        shadowOf(list).performItemClick(0);
        assertEquals("New world", act.getSharedPreferences("name", Context.MODE_PRIVATE).getString("name", ""));
        // The stored directory is the world folder followed by "/db/", the form the builder opens.
        assertEquals(newer + "/db/", act.getSharedPreferences("directory", Context.MODE_PRIVATE).getString("directory", ""));
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ChoosePlace.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void noWorldShowsTheError() {
        // Each test starts with empty external storage, so no world is found here.
        Robolectric.buildActivity(ChooseMap.class).setup();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.no_world_t), shadowOf(error).getTitle().toString());
    }
}
