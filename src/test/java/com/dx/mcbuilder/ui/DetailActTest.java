/*
 * Tests the building detail screen. open stores a pack and position as the chosen building and
 * starts DetailAct. The tests check the title and the Draw2D preview, Play leading to ChooseMap,
 * an oversized building's preview lines staying inside the square on every draw, and the storage
 * line in the game's options.txt being switched before going on. RewardedAd.loadTestAd prepares
 * the next ad, its argument deciding whether the reward arrives before the ad closes, and a locked
 * building becomes playable only in that case.
 */
package com.dx.mcbuilder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.TestUtil;
import com.dx.mcbuilder.tool.Draw2D;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private DetailAct open(int pack, int position) {
        TestUtil.storeBuilding(app, pack, position);
        return Robolectric.buildActivity(DetailAct.class).setup().get();
    }

    private void assertOpensChooseMap(DetailAct detail) {
        assertEquals(ChooseMap.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheBuildingAndPlayOpensChooseMap() {
        // Pack 2, position 1 is the building titled "Tower 2".
        DetailAct detail = open(2, 1);
        assertEquals("Tower 2", detail.getTitle());
        RelativeLayout preview = detail.findViewById(R.id.relative);
        assertTrue(preview.getChildAt(0) instanceof Draw2D);
        Button play = detail.findViewById(R.id.play_btn);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertOpensChooseMap(detail);
    }

    /**
     * Records the end points of each line the preview draws; any other drawing call goes to the
     * plain Canvas methods.
     */
    private static List<Float> drawnLines(View preview) {
        final List<Float> ends = new ArrayList<>();
        preview.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                ends.addAll(Arrays.asList(startX, startY, stopX, stopY));
            }
        });
        return ends;
    }

    @Test
    public void previewOfALargeBuildingFitsItsSquareOnEveryDraw() {
        // The stored building is turned into JSON so its size can be swapped for 60 by 400 by 30,
        // far beyond the preview square.
        JsonObject json = new Gson().toJsonTree(TestUtil.storeBuilding(app, 0, 0)).getAsJsonObject();
        json.add("size", new Gson().toJsonTree(new int[]{60, 400, 30}));
        app.getSharedPreferences("building_obj", Context.MODE_PRIVATE).edit().putString("building_obj", json.toString()).commit();
        DetailAct detail = Robolectric.buildActivity(DetailAct.class).setup().get();
        RelativeLayout square = detail.findViewById(R.id.relative);
        View preview = square.getChildAt(0);
        List<Float> first = drawnLines(preview);
        // Two draws give identical lines, so drawing does not change the scale from one draw to
        // the next.
        assertEquals(first, drawnLines(preview));
        // The square's layout width bounds both x and y, since every end point must fall within 0
        // and that width.
        int side = square.getLayoutParams().width;
        for (float end : first) {
            assertTrue(end + " outside 0.." + side, end >= 0 && end <= side);
        }
    }

    @Test
    public void applicationStorageIsSwitchedToExternalFirst() throws Exception {
        // Fifteen filler lines come first, so the storage setting is the sixteenth line of the
        // file.
        File options = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/options.txt");
        options.getParentFile().mkdirs();
        List<String> lines = new ArrayList<>();
        for (int i = 1; i < 16; i++) {
            lines.add("option_" + i + ":0");
        }
        lines.add("dvce_filestoragelocation:2");
        Files.write(options.toPath(), lines);

        DetailAct detail = open(0, 0);
        detail.findViewById(R.id.play_btn).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.storage_alert_0), shadowOf(alert).getTitle().toString());
        // Confirming the dialog rewrites the file, and idling the looper lets the work posted by
        // that click finish.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sixteenth line now reads 1 instead of 2, and the rest of the flow goes on to
        // ChooseMap.
        assertEquals("dvce_filestoragelocation:1", Files.readAllLines(options.toPath()).get(15));
        assertOpensChooseMap(detail);
    }

    /**
     * Play on a locked building opens the offer dialog, and its watch_video button starts the ad.
     */
    private void watchVideo(DetailAct detail) {
        detail.findViewById(R.id.play_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.watch_video).performClick();
    }

    @Test
    public void lockedBuildingUnlocksOnlyWithARewardedVideo() {
        DetailAct detail = open(1, 1);
        Button play = detail.findViewById(R.id.play_btn);
        assertEquals("Unlock", play.getText().toString());

        watchVideo(detail);
        // No ad has been loaded yet, so a toast reports the failure and the building stays locked.
        assertEquals(app.getString(R.string.load_video_err), ShadowToast.getTextOfLatestToast());
        assertEquals("Unlock", play.getText().toString());

        // closed before the reward
        RewardedAd.loadTestAd(false);
        watchVideo(detail);
        assertEquals("Unlock", play.getText().toString());

        RewardedAd.loadTestAd(true);
        watchVideo(detail);
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertOpensChooseMap(detail);
    }
}
