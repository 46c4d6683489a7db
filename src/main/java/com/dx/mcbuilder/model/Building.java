package com.dx.mcbuilder.model;

import android.content.Context;

import com.dx.mcbuilder.db.Db;
import com.dx.mcbuilder.tool.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One building of the catalog. Its plan is plan_<pack>_<position>.schematic and its image
 * img_<src>.jpg.
 */
public class Building extends BaseModel {
    public static final int PAGE_SIZE = 20;

    private String name;
    private int pack;
    private int position;
    private String src;
    /**
     * [length (z), width (x), height (y)] of the plan.
     */
    private Integer[] size;
    /**
     * Locked behind a rewarded video until unlocked.
     */
    private boolean lock;

    public interface Callback {
        void call(List<Building> data);
    }

    /**
     * Gives page {@code page} (from 1, PAGE_SIZE a page) of pack {@code tp}; past the end the page
     * is empty. The catalog is already in memory, so the answer comes at once whether or not it is
     * the list's first load.
     */
    public static void list(Context context, int page, int tp, boolean firstLoad, Callback callback) {
        List<List<Building>> packs = Db.getPacks(context);
        List<Building> data = new ArrayList<>();
        if (tp >= 0 && tp < packs.size()) {
            List<Building> buildings = packs.get(tp);
            int from = (page - 1) * PAGE_SIZE;
            for (int i = Math.max(from, 0); i < buildings.size() && i < from + PAGE_SIZE; i++) {
                data.add(buildings.get(i));
            }
        }
        callback.call(data);
    }

    public String getName() {
        return name;
    }

    public int getPack() {
        return pack;
    }

    public int getPosition() {
        return position;
    }

    public String getSrc() {
        return src;
    }

    public Integer[] getSize() {
        return size;
    }

    public String getSaveKey() {
        return "unlock_" + pack + "_" + position;
    }

    public boolean needAds(Context context) {
        return lock && !PreferencesUtil.getPreferences(getSaveKey(), false);
    }
}
