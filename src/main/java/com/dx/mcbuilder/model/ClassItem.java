/*
 * Builds the home screen's category list by pairing each pack of the catalog with the display name
 * at the same index of the class_names array, then hands the list to the callback at once on the
 * caller's thread.
 */
package com.dx.mcbuilder.model;

import android.content.Context;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.db.Db;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the catalog: one pack, named by the class_names array.
 */
public class ClassItem {
    private String name;
    private int tp;

    public interface Callback {
        void call(List<ClassItem> resultList);
    }

    public static void list(Context context, Callback callback) {
        String[] names = context.getResources().getStringArray(R.array.class_names);
        int count = Db.getPacks(context).size();
        List<ClassItem> items = new ArrayList<>();
        // The loop stops at the shorter of the two, so with 12 packs and 11 names only 11 items
        // come back, and any name past the last pack is dropped.
        for (int tp = 0; tp < count && tp < names.length; tp++) {
            ClassItem item = new ClassItem();
            item.name = names[tp];
            item.tp = tp;
            items.add(item);
        }
        callback.call(items);
    }

    public String getName() {
        return name;
    }

    public int getTp() {
        return tp;
    }
}
