/*
 * Lists the saved worlds found on external storage, newest first, and stores the one the user taps
 * before opening ChoosePlace. main_search runs from onResume, and again once storage permission is
 * granted. It scans the default worlds folder, falls back to the folder that onActivityResult
 * saved through save_path, and keeps only subfolders that contain level.dat. The chosen world's
 * title, its db folder path and the folder that was scanned are handed on through private
 * preference files, each named like its key. A dialog reports when neither folder holds a world.
 */
package com.dx.mcbuilder.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.MapItem;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class ChooseMap extends BaseAct {

    /**
     * Keys shared by the row maps and the SimpleAdapter's from-array; each key is bound to the
     * view id at the same position of the to-array, so TITLE fills text1 and UPDATE fills text2.
     */
    private static final String TITLE = "name";
    private static final String UPDATE = "description";

    View view;
    /**
     * Indexed by position in the unsorted folder listing, so a slot stays null for any entry that
     * has no level.dat.
     */
    String[] names;
    /**
     * Rebuilt on every search that finds a folder, so repeated searches from onResume replace the
     * rows instead of appending to them.
     */
    ArrayList<HashMap<String, Object>> mList;
    /**
     * Request code that onActivityResult compares against; a result with any other code does not
     * change location.
     */
    int FILE_CODE = 1;
    /**
     * Kept as a field, so a location from an earlier result is written again by onActivityResult
     * even when the latest result is not OK.
     */
    Uri location;
    private final String TAG = "Fragment_Choose_Map";


    void open_file_picker() {
    }

    /**
     * Returns the folder stored by save_path, or the string "0" when nothing has been saved yet.
     */
    String get_path() {
        SharedPreferences prefs = getSharedPreferences("custom_path", MODE_PRIVATE);
        return prefs.getString("custom_path", "0");
    }

    /**
     * Each run rescans the disk and rebinds the list and its click handler. An exception thrown
     * after a folder is chosen is printed, and the list stays as it was last bound.
     */
    void main_search() {

        final ArrayList<MapItem> mapItems = new ArrayList<>();
        boolean found = true;
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // treats that the same as an empty folder.
        String u = Environment.getExternalStorageDirectory().toString();
        File path = new File(u + "/games/com.mojang/minecraftWorlds");
        File[] list = path.listFiles();
        // fall back to the user-chosen folder when the default worlds folder is empty
        if (list == null || list.length == 0) {
            path = new File(get_path());
            list = path.listFiles();
            if (list != null && list.length != 0) {
                mList = new ArrayList<HashMap<String, Object>>();
                names = new String[list.length];
            } else {
                send_error();

                found = false;
            }
        } else {

            mList = new ArrayList<HashMap<String, Object>>();
            names = new String[list.length];
        }
        if (found) {
            try {
                int length = 0;
                for (int i = 0; i < list.length; i++) {
                    final String dir = list[i] + "/level.dat";
                    File f = new File(dir);
                    // A subfolder counts as a world only if it holds level.dat, and that file's
                    // modification time becomes the world's last-played date.
                    if (f.exists()) {
                        length++;
                        File nameFile = new File(list[i].toString() + "/levelname.txt");
                        StringBuilder text = new StringBuilder();
                        Date lastModDate = new Date(f.lastModified());
                        String name = null;
                        try {
                            // Lines of levelname.txt are joined with no separator, so a file with
                            // the lines "My" and "World" gives the title "MyWorld".
                            BufferedReader br = new BufferedReader(new FileReader(nameFile));
                            String line;
                            while ((line = br.readLine()) != null) {
                                text.append(line);
                            }

                            br.close();
                            name = text.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Without a readable name file, the greedy regex keeps the word
                            // characters right after the last slash: ".../worlds/abc-12" yields
                            // "abc".
                            name = list[i].toString().replaceFirst(".*/(\\w+).*", "$1");
                        }
                        MapItem mapItem = new MapItem(this);
                        mapItem.setTitle(name);
                        mapItem.setDateTime(lastModDate);
                        mapItem.setFile(list[i]);
                        mapItems.add(mapItem);
                        names[i] = name;
                    }
                }

                // Folders exist but none holds level.dat, so the same dialog appears as for an
                // empty folder.
                if (length == 0) {
                    send_error();
                } else {

                    // Records whichever folder actually supplied the worlds, whether the default
                    // one or the custom one.
                    save_global_path(path.toString());

                    // Sorts newest first because o2 is compared to o1. Rows are built from this
                    // sorted list, so a row's position equals its index in mapItems.
                    Collections.sort(mapItems, new Comparator<MapItem>() {
                        @Override
                        public int compare(MapItem o1, MapItem o2) {
                            return o2.getDateTime().compareTo(o1.getDateTime());
                        }
                    });
                    for (int i = 0; i < mapItems.size(); i++) {
                        HashMap<String, Object> hm = new HashMap<String, Object>();
                        hm.put(TITLE, mapItems.get(i).getTitle());
                        hm.put(UPDATE, getString(R.string.last_game) + getString(R.string.last_game_a_pref) + mapItems.get(i).getTime() + " " + getString(R.string.last_game_a));
                        mList.add(hm);
                    }

                    SimpleAdapter adapter = new SimpleAdapter(
                            this, mList,
                            R.layout.adp_choose_map,
                            new String[]{TITLE, UPDATE},
                            new int[]{R.id.text1, R.id.text2});


                    ListView listView = findViewById(R.id.frag_choose_lv);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                            // position indexes mapItems directly, which works because mList was
                            // filled in the same sorted order. The stored path is the world folder
                            // plus "/db/", for example ".../abc-12/db/".
                            save_n(mapItems.get(position).getTitle());
                            save(mapItems.get(position).getFile() + "/db/");
                            Intent intent = new Intent(getApplicationContext(), ChoosePlace.class);
                            startActivity(intent);
                        }
                    });

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Informational only; Ok has no listener and just closes the dialog.
     */
    void send_error() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.no_world_t);
        builder.setMessage(R.string.no_world_d);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok", null);
        builder.create().show();
    }

    /**
     * Reads the picked folder and stores it for get_path. With multiple selection only the last
     * item is kept, because each loop pass overwrites location.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CODE && resultCode == RESULT_OK) {
            if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            location = item.getUri();
                        }
                    }
                } else {
                    // Without ClipData support, the picker delivers its paths as a string list
                    // extra instead.
                    ArrayList<String> paths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                    if (paths != null) {
                        for (String path : paths) {
                            location = Uri.parse(path);
                        }
                    }
                }
            } else {
                location = data.getData();
            }
        }
        if (location != null) {
            save_path(location.toString().replace("file://", ""));
        }
    }


    /**
     * No search happens here; onResume runs right after and performs it. On M and later, read and
     * write storage must both be granted, or both are requested with code 0.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_map);
        showBackBtn();
        AdTools.getInstance().showInterstitialAd(2, null);
        AdTools.getInstance().showBanner(findViewById(R.id.adView));
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }else{
            // Below M, or when both permissions are already held, the status is recorded as
            // GRANTED.
            save_permissions("GRANTED");
        }
    }

    public void save_permissions(String string) {
        SharedPreferences save_perm = getSharedPreferences("permission", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = save_perm.edit();
        mEditor.putString("permission", string);
        mEditor.apply();
    }

    /**
     * Only the first result, the read permission, is checked. On grant the search runs again,
     * because the search from onResume may have run before access was given.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save_permissions("GRANTED");
                main_search();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        main_search();
    }

    /**
     * Stores the chosen world's db folder path under "directory". apply updates memory at once and
     * writes to disk in the background.
     */
    public void save(String string) {
        SharedPreferences prefs = getSharedPreferences("directory", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("directory", string);
        editor.apply();
    }

    /**
     * Stores the folder the worlds were found in, under the same file-and-key name as the other
     * savers.
     */
    public void save_global_path(String string) {
        SharedPreferences prefs = getSharedPreferences("global_path", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("global_path", string);
        editor.apply();
    }

    public void save_n(String string) {
        SharedPreferences prefs = getSharedPreferences("name", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("name", string);
        editor.apply();
    }

    public void save_path(String string) {
        SharedPreferences prefs = getSharedPreferences("custom_path", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("custom_path", string);
        editor.apply();
    }
}
