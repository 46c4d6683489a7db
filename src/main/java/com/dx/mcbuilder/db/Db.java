package com.dx.mcbuilder.db;

import android.content.Context;

import com.dx.mcbuilder.model.Building;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The catalog: the bundled document.json, a list of packs, each a list of buildings.
 */
public class Db {
    private static List<List<Building>> packs;

    /**
     * Reads the catalog once; later calls keep what was read.
     */
    public static synchronized void init(Context context) {
        if (packs != null) {
            return;
        }
        try (Reader reader = new InputStreamReader(context.getAssets().open("document.json"), "UTF-8")) {
            packs = new Gson().fromJson(reader, new TypeToken<List<List<Building>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            packs = new ArrayList<>();
        }
    }

    public static List<List<Building>> getPacks(Context context) {
        init(context);
        return packs;
    }
}
