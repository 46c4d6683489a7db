/*
 * Parses a JSON asset into a nested list of buildings with Gson, and on a button press stores the
 * first building of the first group in shared preferences before opening DetailAct. The building
 * goes in as JSON under "building_obj", and its pack and position go in as strings in their own
 * preference files. All of these are written before the next activity starts, and ResultAct reads
 * "building_obj" back the same way.
 */
package com.dx.mcbuilder.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainAct extends BaseAct {
    /**
     * Outer list holds groups and each inner list holds buildings; onCreate replaces it with
     * whatever Gson parses from the asset.
     */
    private ArrayList<ArrayList<Building>> global_array = new ArrayList<>();
    int packs = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so Gson
        // builds Building objects instead of generic maps.
        global_array = new Gson().fromJson(loadJSONFromAssets(), new TypeToken<ArrayList<ArrayList<Building>>>() {
        }.getType());

        Button mBtn = findViewById(R.id.btn);
        mBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Both writes use apply(), which updates the in-memory preferences at once, so
                // they are visible before DetailAct starts even if the disk write is still
                // pending.
                saveBuilding(global_array.get(0).get(0));
                save(global_array.get(0).get(0));
                try {
                    Intent intent = new Intent(getApplicationContext(), DetailAct.class);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    public String loadJSONFromAssets() {
        String json = null;
        try {
            InputStream is = getAssets().open("document.json");

            // The buffer is sized from available() and filled by a single read, so the whole asset
            // is expected to arrive in one call.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // An unreadable asset yields null rather than an exception, and that null goes
            // straight to Gson.
            return null;
        }
        return json;

    }

    public String loadArray() {
        SharedPreferences sh = getSharedPreferences("fav_pack", MODE_PRIVATE);
        // The result always starts with a comma, defaulting to ",": a stored "3,5" becomes ",3,5",
        // ",3,5" is returned unchanged, and an empty string becomes ",".
        String state = sh.getString ("fav_pack", ",");
        if (!state.equals("")) {
            if (state.charAt(0)==',') {
                return state;
            } else {
                return ","+state;
            }

        } else {
            return ","+state;
        }

    }
    public void saveBuilding(Building obj) {
        // The whole Building is serialized, and each call overwrites the previous entry because
        // the file and key names are fixed.
        SharedPreferences sp = getSharedPreferences("building_obj",MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        mEdit1.putString("building_obj",  json);
        mEdit1.apply();
    }
    public void save(Building buildingObj) {
        // Pack and position go into separate preference files as strings, so readers must parse
        // them back to numbers.
        SharedPreferences sp = getSharedPreferences("last_pack",MODE_PRIVATE);
        SharedPreferences sp2 = getSharedPreferences("last_position",MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();

        mEdit1.putString("last_pack",  String.valueOf(buildingObj.getPack()));
        mEdit1.apply();

        SharedPreferences.Editor mEdit2 = sp2.edit();

        mEdit2.putString("last_position",  String.valueOf(buildingObj.getPosition()));
        mEdit2.apply();

    }

}
