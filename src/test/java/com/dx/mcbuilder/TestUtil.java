package com.dx.mcbuilder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.db.Db;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Helpers the tests share: running the main looper while worker threads finish, and storing a
 * catalog building the way the list screens do.
 */
public class TestUtil {

    /**
     * Runs the main looper (and its clock) until the condition holds, for 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    public static Building storeBuilding(Context context, int pack, int position) {
        Building building = Db.getPacks(context).get(pack).get(position);
        context.getSharedPreferences("building_obj", Context.MODE_PRIVATE).edit()
                .putString("building_obj", new Gson().toJson(building)).commit();
        return building;
    }
}
