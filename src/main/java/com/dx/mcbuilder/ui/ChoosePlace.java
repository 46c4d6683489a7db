/*
 * Lets the user choose a start height, optional X and Z, and a rotation for a saved building, then
 * builds it at that spot or passes height and rotation to the BuildMap screen. onCreate reads the
 * building from preferences, wires every control and then starts map_task, which creates the
 * Builder and fills the fields from the player's position. The click handlers, the two AsyncTasks
 * and RptUpdater share state on the activity: builder, pd, height_tmp, mHeight, max_height and
 * rot_state. A warning label is shown whenever the space above the start height, max_height minus
 * the height, is smaller than the building's height mHeight.
 */
package com.dx.mcbuilder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.BaseModel;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.tool.BackupSupport;
import com.dx.mcbuilder.tool.builder.Builder;
import com.dx.mcbuilder.tool.builder.classes.EnumFacing;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

/**
 * Lets the user pick where to build: a height from 0 to max_height, optional X/Z overrides and one
 * of three rotations. The builder is created by map_task in the background, so every handler that
 * reads builder depends on that task having finished.
 */
public class ChoosePlace extends BaseAct {

    /**
     * Pack and position come from get_last and fall back to 0 when they can't be read. They name
     * the bundled schematic file and index the offset tables in check_ships.
     */
    Integer mPosition;
    Integer mPack;
    /**
     * Deserialized by Gson from the "building_obj" preference. For a bundled building, its
     * getSize()[2] gives the initial mHeight.
     */
    Building building;
    BackupSupport backup_support;
    build_task build_task;
    map_task map_task;
    /**
     * Shared by both tasks: each onPreExecute creates a new dialog into this field, and the
     * matching onPostExecute dismisses it.
     */
    public ProgressDialog pd;
    TextView edtxt;

    TextView warning;
    /**
     * Built from pack and position, so pack 5 and position 3 give "plan_5_3.schematic". It is used
     * when the "flag" preference is not "1".
     */
    String schematic;
    /**
     * Height of the building, compared against max_height minus the chosen height to show or hide
     * the warning.
     */
    int mHeight;
    /**
     * X and Z overrides. build_task applies them only when their text is not empty.
     */
    EditText npx;
    EditText npz;
    CheckBox cb1;
    /**
     * The working height. It is set from the field by the two action buttons, from builder by
     * map_task, and lowered by check_ships for ship packs.
     */
    public int height_tmp;
    /**
     * Set by build_task when building throws or the builder reports a failed build, and read in
     * its onPostExecute to pick between the error dialog and ResultAct.
     */
    boolean custom_error = false;
    /**
     * Passed to postDelayed, so it is in milliseconds: 50 ms gives about 20 steps per second while
     * a +/- button is held.
     */
    int REP_DELAY = 50;
    int layout;
    Button btnplus;
    Button btnminus;

    /**
     * Set by a long press and cleared by the touch listeners on release or cancel. RptUpdater
     * keeps rescheduling itself only while one of them is true.
     */
    private boolean mAutoDecrement = false;
    private boolean mAutoIncrement = false;
    public Builder builder;
    /**
     * Upper bound for the height field. It starts at 128 and becomes 256 once map_task sees
     * builder.newversion.
     */
    int max_height = 128;
    /**
     * Created with the activity on the main thread, so RptUpdater runs there and can update the
     * height field directly.
     */
    private Handler repeatUpdateHandler = new Handler();


    /**
     * Exactly one entry is true. Index 0 maps to EnumFacing.DOWN, 1 to NONE and 2 to UP in the
     * build handler. The array is also sent unchanged to BuildMap.
     */
    public boolean[] rot_state = {false,true,false};
    View view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_place);
        showBackBtn();
        initNative();

        // ADD banner
        AdTools.getInstance().showInterstitialAd(2, null);
        AdTools.getInstance().showBanner(findViewById(R.id.adView));

        warning = findViewById(R.id.frag_place_tv_4);
        edtxt = findViewById(R.id.height_txt);
        npx = findViewById(R.id.et1);
        npz = findViewById(R.id.et2);
        cb1 = findViewById(R.id.switch1);

        // X and Z start locked because the checkbox starts checked, meaning the player's own
        // position is used.
        npx.setEnabled(false);
        npz.setEnabled(false);

        // This runs before the checkbox listener is attached below, so it does not fire that
        // listener, which would read builder before it exists.
        cb1.setChecked(true);
        // Must run before the schematic name and mHeight are set, because both read mPack,
        // mPosition and building.
        get_last();
        schematic = "plan_" + mPack + "_" + mPosition + ".schematic";

        // With flag "1" the build uses the schematic path from get_schematic. Its size is only
        // known once map_task has created builder, so 1 is a placeholder until then.
        if (get_flag().equals("1")) {
            mHeight = 1;
        } else {
            mHeight = building.getSize()[2];
        }

        Button btnstart = findViewById(R.id.frag_build_start);
        Button btnsend = findViewById(R.id.frag_build_map);
        btnplus = findViewById(R.id.plus);
        btnminus = findViewById(R.id.minus);

        backup_support = new BackupSupport();
        backup_support.init(this);


        btnstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                build_task = new build_task();

                // The field text becomes the Y coordinate. X and Z below keep the values builder
                // already holds when their fields are blank.
                height_tmp = Integer.parseInt(edtxt.getText().toString());
                builder.player_coords.y = height_tmp;

                String nx = npx.getText().toString();
                String nz = npz.getText().toString();
                if (!nx.equals(""))
                    builder.player_coords.x =  Integer.valueOf(nx);
                if (!nz.equals(""))
                    builder.player_coords.z =  Integer.valueOf(nz);

                // rot_state is checked as DOWN first, then UP, and anything else counts as NONE,
                // which is the middle button.
                if (rot_state[0]){
                    builder.rotation_state = EnumFacing.DOWN;
                } else if (rot_state[2]){
                    builder.rotation_state = EnumFacing.UP;
                } else {
                    builder.rotation_state = EnumFacing.NONE;
                }

                // The task runs on a background thread and takes a backup before building, so the
                // button only starts it.
                build_task.execute();
            }
        });
        btnsend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Only the height and rotation go to BuildMap. The X/Z fields are not read here.
                height_tmp = Integer.parseInt(edtxt.getText().toString());
                Intent i = new Intent(getApplicationContext(), BuildMap.class);
                i.putExtra("height_tmp", height_tmp);
                i.putExtra("rot_state", rot_state);
                startActivity(i);

            }
        });


        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means "use the player's position": height, X and Z are reset from
                // builder.player_coords and the X/Z fields are locked. Unchecking only unlocks them.
                if (cb1.isChecked()) {
                    // The field shows the raw player Y, while check_ships may lower height_tmp for
                    // ship packs. The warning check below uses height_tmp.
                    edtxt.setText("" + builder.player_coords.y);
                    check_ships();
                    npx.setEnabled(false);
                    npx.setText("" + builder.player_coords.x, TextView.BufferType.EDITABLE);
                    npz.setEnabled(false);
                    npz.setText("" + builder.player_coords.z, TextView.BufferType.EDITABLE);
                    // Example: with max_height 128, height_tmp 100 and mHeight 30, the space above
                    // is 28, which is less than 30, so the warning shows.
                    if ((max_height - height_tmp) < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }

                } else {
                    // Unchecking only unlocks the X/Z fields. Their current values and the height
                    // field are left as they are.
                    npx.setEnabled(true);
                    npz.setEnabled(true);
                }
            }
        });

        btnplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unchecking fires the checkbox listener, which unlocks X/Z. That makes the check
                // that follows always true, so any manual height change switches off "use player
                // position".
                if (cb1.isChecked()) {
                    cb1.setChecked(false);
                }
                if (!cb1.isChecked()) {
                    int value = Integer.parseInt(edtxt.getText().toString());
                    // Both this check and increment cap the value at max_height. With max 128, a
                    // press at 127 gives 128, and further presses change nothing.
                    if (value < max_height) {
                        increment();
                        // The value is read again after increment so the warning reflects the new
                        // height.
                        value = Integer.parseInt(edtxt.getText().toString());
                        if ((max_height - value) < mHeight) {
                            warning.setVisibility(View.VISIBLE);
                        } else {
                            warning.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });

        btnminus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb1.isChecked()) {
                    cb1.setChecked(false);
                }
                if (!cb1.isChecked()) {
                    // decrement stops at 0, so pressing at 0 leaves the field unchanged and only
                    // refreshes the warning.
                    decrement();
                    int value = Integer.parseInt(edtxt.getText().toString());
                    if ((max_height - value) < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

        btnplus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // A long press while the box is still checked does not start repeating. The box is
                // unchecked only by a normal click.
                if (!cb1.isChecked()) {
                    mAutoIncrement = true;
                    // Starts the RptUpdater chain immediately. It keeps running until the touch
                    // listener clears mAutoIncrement.
                    repeatUpdateHandler.post(new RptUpdater());
                }
                return false;
            }
        });
        btnminus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                if (!cb1.isChecked()) {
                    mAutoDecrement = true;
                    repeatUpdateHandler.post(new RptUpdater());
                }
                return false;
            }
        });

        btnplus.setOnTouchListener(new View.OnTouchListener() {
            // Setup a new OnTouchListener
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the repeat when the finger lifts or the gesture is cancelled, and
                // refreshes the warning on every touch event.
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoIncrement) {
                    mAutoIncrement = false;
                }
                int value = Integer.parseInt(edtxt.getText().toString());
                if ((max_height - value) < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                    // Returning false leaves the event to the button, so its click and long-click
                    // handling still run.
                    return false;
                } else {
                    warning.setVisibility(View.INVISIBLE);
                    return false;
                }
            }
        });
        btnminus.setOnTouchListener(new View.OnTouchListener() {
            // Setup a new OnTouchListener
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        && mAutoDecrement) {
                    // Same as the plus button: releasing or cancelling ends the auto-decrement
                    // chain.
                    mAutoDecrement = false;
                }
                int value = Integer.parseInt(edtxt.getText().toString());
                if ((max_height - value) < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    warning.setVisibility(View.INVISIBLE);
                    return false;
                }
            }
        });
        // Initial backgrounds follow rot_state, using the _p drawable for the selected rotation
        // and _n for the others. With the default array, only the middle one is _p.
        final ImageButton rotButton0 = findViewById(R.id.ib_0);
        if (rot_state[0]){
            rotButton0.setBackgroundResource(R.drawable.navigation_rot_0_p);
        } else {
            rotButton0.setBackgroundResource(R.drawable.navigation_rot_0_n);
        }

        final ImageButton rotButton1 = findViewById(R.id.ib_1);
        if (rot_state[1]){
            rotButton1.setBackgroundResource(R.drawable.navigation_rot_1_p);
        } else {
            rotButton1.setBackgroundResource(R.drawable.navigation_rot_1_n);
        }

        final ImageButton rotButton2 = findViewById(R.id.ib_2);
        if (rot_state[2]){
            rotButton2.setBackgroundResource(R.drawable.navigation_rot_2_p);
        } else {
            rotButton2.setBackgroundResource(R.drawable.navigation_rot_2_n);
        }

        rotButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: -90");

                // Tapping the button that is already selected does nothing. Otherwise it becomes
                // the only true entry and the other two buttons show their _n drawable.
                if (!rot_state[0]){
                    rot_state[0] = !rot_state[0];
                    rotButton0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                    rotButton1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    rotButton2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                    rot_state[1] = false;
                    rot_state[2] = false;
                }

            }
        });
        rotButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: 0");
                // Same exclusive selection for the middle rotation, which the build handler treats
                // as EnumFacing.NONE.
                if (!rot_state[1]){
                    rot_state[1] = !rot_state[1];
                    rotButton0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    rotButton1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                    rotButton2.setBackgroundResource(R.drawable.navigation_rot_2_n);
                    rot_state[0] = false;
                    rot_state[2] = false;
                }
            }
        });
        rotButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ROTATE: 90");
                // Same exclusive selection for the third rotation, which maps to EnumFacing.UP.
                if (!rot_state[2]){
                    rot_state[2] = ! rot_state[2];
                    rotButton0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    rotButton1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    rotButton2.setBackgroundResource(R.drawable.navigation_rot_2_p);
                    rot_state[0] = false;
                    rot_state[1] = false;
                }

            }
        });

        // Called last because map_task's onPostExecute writes into the fields and warning view set
        // up above.
        onViewCreated();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Each run does a single step and posts a new instance REP_DELAY ms later. When neither flag
     * is set, it posts nothing and the chain ends. Increment is checked before decrement.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * Reads the current text and raises it by one only while it is below max_height. The result
     * never goes past max_height.
     */
    public void increment() {
        int value = Integer.parseInt(edtxt.getText().toString());
        if (value < max_height) {
            value++;
            edtxt.setText("" + value);
        }
    }

    /**
     * Lowers the value by one only while it is above 0, so the field never goes negative.
     */
    public void decrement() {
        int value = Integer.parseInt(edtxt.getText().toString());
        if (value > 0) {
            value--;
            edtxt.setText("" + value);
        }
    }

    /**
     * Reads the building as JSON from private preferences. Any exception while reading pack or
     * position, including a null building, falls back to pack 0 and position 0.
     */
    private void get_last() {
        SharedPreferences settings = getSharedPreferences("building_obj", MODE_PRIVATE);
        String json = settings.getString("building_obj", "");
        Gson gson = new Gson();
        building = gson.fromJson(json, Building.class);
        try {
            mPack = building.getPack();
            mPosition = building.getPosition();

        } catch (Exception e) {
            mPack = 0;
            mPosition = 0;
        }
    }

    /**
     * Starts map_task, whose onPreExecute shows the blocking progress dialog.
     */
    public void onViewCreated() {
        System.out.println("CREATED_CHOOSE_BUILDING");
        map_task = new map_task();
        map_task.execute();
    }

    /**
     * Shows a cancelable dialog with the given message and title. Its Ok button tries to pop the
     * fragment back stack, and any exception from that is only printed.
     */
    void send_error(String err, String err_title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChoosePlace.this);
        alertDialogBuilder.setMessage(err);
        alertDialogBuilder.setTitle(err_title);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            getFragmentManager().popBackStack();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Path of the custom schematic, used when the flag is "1". The second argument is the fallback
     * when nothing is stored.
     */
    String get_schematic() {
        SharedPreferences settings = getSharedPreferences("schematic_dir", MODE_PRIVATE);
        return settings.getString("schematic_dir", "322");
    }

    /**
     * "1" selects the custom schematic path. The default "0" selects the bundled plan file.
     */
    String get_flag() {
        SharedPreferences settings = getSharedPreferences("flag", MODE_PRIVATE);
        return settings.getString("flag", "0");
    }

    /**
     * Passed to the Builder constructor in map_task.
     */
    String get_directory() {
        SharedPreferences settings = getSharedPreferences("directory", MODE_PRIVATE);
        return settings.getString("directory", "322");
    }

    /**
     * Message shown by build_task after a failed build. The default text is used when nothing was
     * stored.
     */
    String get_error() {
        SharedPreferences settings = getSharedPreferences("error_code", MODE_PRIVATE);
        return settings.getString("error_code", "Builder_error: false");
    }

    // Ship packs: lower the start height by the per-building offset, but not below 3
    void check_ships() {
        if (mPack == 5) {
            Integer[] a = {4, 8, 7, 5, 5, 6, 5, 4, 8, 8, 3, 5, 6, 7, 2, 13, 7, 5, 8, 4, 3, 9, 6, 3, 9, 5, 9, 6, 7, 3, 5, 6, 3, 5, 2, 4, 8, 8, 9, 5, 4, 3, 2, 2, 12, 1, 2, 7, 1, 6, 1, 10, 8, 10, 12, 5, 10, 11, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            // Example: pack 5 at position 1 has offset 8. A player at y 64 is above 8 + 3, so the
            // height becomes 64 - 8 + 1 = 57, while a player at y 10 gets 3. Other packs leave
            // height_tmp unchanged.
            height_tmp = (builder.player_coords.y > (a[mPosition] + 3)) ? builder.player_coords.y - a[mPosition] + 1 : 3;

        } else if (mPack == 8) {
            Integer[] a = {0, 3, 0, 7, 4, 2, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            height_tmp = (builder.player_coords.y > (a[mPosition] + 3)) ? builder.player_coords.y - a[mPosition] + 1 : 3;
        }

    }

    /**
     * Takes a backup, then builds at builder.player_coords. The progress dialog cannot be dismissed
     * until the task ends.
     */
    private class build_task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // The backup is taken before building, whether or not the build then succeeds.
            backup_support.create_backup();
            try {

                // Flag "1" builds from the stored custom path with false as the last argument.
                // Otherwise the bundled plan name is used with true.
                if (get_flag().equals("1")) {
                    builder.build_house(get_schematic(), builder.player_coords, false);
                } else {
                    builder.build_house(schematic, builder.player_coords, true);
                }
                // build_house catches its own errors and reports them in player_in_mcpe_ex.
                custom_error = builder.player_in_mcpe_ex;
            } catch (Exception e) {

                System.out.println("ERROR");
                custom_error = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // custom_error is written on the background thread and read here on the UI thread
            // after doInBackground returns.
            if (custom_error) {
                send_error(get_error(), ".schematic error");
            } else {
                Intent i = new Intent(getApplicationContext(), ResultAct.class);
                startActivity(i);
            }
            // Reset so that a later build starts without a stale error.
            custom_error = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces pd. The cancel settings keep the user from leaving the dialog while the
            // build runs.
            pd = new ProgressDialog(ChoosePlace.this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.progress_drawable));
            pd.setTitle(getString(R.string.build_wait));
            pd.setMessage(getString(R.string.plz_wait));
            pd.setProgressStyle(2131165385);
            // The range is set to 0 to 100 even though the dialog is indeterminate and this task
            // never updates its progress.
            pd.setMax(100);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Creates Builder and scans the world off the UI thread. The non-cancelable dialog blocks the
     * controls that use builder until this task finishes.
     */
    private class map_task extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {
            // Builder is created and check_chunks runs off the UI thread. The handlers and
            // check_ships that read builder depend on this having finished.
            builder = new Builder(get_directory(), ChoosePlace.this);
            builder.check_chunks();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.dismiss();
            // The raw player Y is kept in player_height before check_ships can lower height_tmp.
            // The warning at the end uses this unadjusted value.
            height_tmp = builder.player_coords.y;
            int player_height = height_tmp;

            // In either error case the fields keep their current text and max_height stays 128.
            if (builder.player_in_mcpe_ex) {
                send_error(getString(R.string.error_1_d), getString(R.string.error_1_t));
            } else if (builder.player_in_nether_ex) {
                send_error(getString(R.string.error_2_d), getString(R.string.error_1_t));
            } else {

                edtxt.setText("" + height_tmp);
                // Example: when builder.newversion is set, max_height becomes 256, so a player at
                // y 70 has 186 blocks above.
                max_height = (builder.newversion) ? 256 : 128;
                check_ships();
                npx.setText("" + builder.player_coords.x, TextView.BufferType.EDITABLE);
                npz.setText("" + builder.player_coords.z, TextView.BufferType.EDITABLE);
            }

            // For a custom schematic, the real height comes from the file, so it can only be read
            // once builder exists.
            if (get_flag().equals("1")) {
                // For a custom file, index 1 of get_size is taken as the height. Bundled buildings
                // use getSize()[2] from the saved Building instead.
                int[] a = builder.get_size(get_schematic());
                mHeight = a[1];
                System.out.println("BUILD_L: " + mHeight);
            }
            // Example: with max_height 128, player_height 120 and mHeight 12, the space above is
            // 8, so the warning shows.
            if ((max_height - player_height) < mHeight) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ChoosePlace.this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.progress_drawable));
            pd.setTitle(getString(R.string.map_wait));
            pd.setMessage(getString(R.string.plz_wait));
            pd.setProgressStyle(2131165385);
            // The bar runs to 1024. onProgressUpdate writes the first published value into the
            // dialog.
            pd.setMax(1024);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            pd.setProgress(values[0]);

        }
    }


    /**
     * Fills the native ad view only when AdTools returns a cached ad model. Otherwise the view
     * keeps its layout visibility.
     */
    private void initNative() {
        BaseModel adNativeModel = AdTools.getInstance().getAdNativeModel(BaseModel.class);
        if (adNativeModel != null) {
            UnifiedNativeAdView adView = findViewById(R.id.ad_view);
            adView.setVisibility(View.VISIBLE);
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);

            // Register the view used for each individual asset.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            // Headline, body and call to action are set directly. Icon, rating and advertiser are
            // checked for null below.
            UnifiedNativeAd unifiedNativeAd = adNativeModel.getUnifiedNativeAd();
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
            // Optional assets are hidden when missing.
            NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            // The rating is a nullable Double here, so it is checked before floatValue is called.
            if (unifiedNativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(unifiedNativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (unifiedNativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            // Assign native ad object to the native view.
            adView.setNativeAd(unifiedNativeAd);
        }
    }

    private static final String TAG = "ChoosePlace";

}
