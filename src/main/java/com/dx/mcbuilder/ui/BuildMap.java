/*
 * Shows a 112 by 112 cell top-down map around the player and lets the user drag a red rectangle,
 * the size of the chosen building, to pick where it goes, then builds it there. On each resume
 * map_task loads the world through Builder off the UI thread, turns its minimap bytes into colors,
 * puts the selection's corner at the player's cell and starts MySurfaceView's drawing thread. The
 * first touch stops that thread, and from then on each touch repaints the map and rectangle
 * itself. The popup opened by the rotate button sets the build height and one of three rotations;
 * two of them swap the footprint's width and height, and the chosen one sets Builder's
 * rotation_state. The build button turns the distance the rectangle was dragged into world X and Z
 * added to the player's own. build_task then backs up the world, calls build_house, and opens
 * ResultAct or an error dialog.
 */
package com.dx.mcbuilder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.BaseModel;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.tool.BackupSupport;
import com.dx.mcbuilder.tool.MapGenerator;
import com.dx.mcbuilder.tool.builder.Builder;
import com.dx.mcbuilder.tool.builder.classes.EnumFacing;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

public class BuildMap extends BaseAct {

    /**
     * Progress dialog shared by both tasks. Each task's onPreExecute replaces it, and its
     * onPostExecute dismisses whichever one is current.
     */
    ProgressDialog pd;
    /**
     * Milliseconds between auto-repeat steps while plus or minus is held, so 50 gives about 20
     * steps a second.
     */
    int REP_DELAY = 50;

    MySurfaceView mySurfaceView;
    map_task map_task;
    build_task build_task;
    /**
     * Bundled schematic name built in onCreate from pack and position. It is used when get_flag
     * does not return "1".
     */
    String schematic;
    RelativeLayout relativeLayout;
    Button btnrotate, btnminus, btnplus, build;
    TextView warning, edtxt;
    String TAG = "DRAW_LOG";
    /**
     * player_xx and player_yy hold the player's map cell, fixed once the map loads. height_tmp is
     * the Y level the build uses and the value the popup starts from. tmpB_w and tmpB_h keep the
     * unrotated footprint.
     */
    int mPack, mPosition, mHeight, height_tmp, tmpB_w, tmpB_h, player_xx, player_yy;
    /**
     * Map colors, 112 rows of 112 cells read row by row by draw_all. They are filled by
     * MapGenerator in map_task.
     */
    int[] colors;
    /**
     * Written by build_task on its background thread and read in its onPostExecute.
     */
    Boolean custom_error = false;
    /**
     * block_x and block_y are the corner cell the drawing thread paints the selection from.
     * build_w and build_h are the footprint in cells, which rotate swaps.
     */
    int block_x, block_y, build_w, build_h;
    /**
     * Set by a long press on plus or minus and cleared when that button sees ACTION_UP or
     * ACTION_CANCEL. RptUpdater keeps stepping while one of them is set.
     */
    private boolean mAutoDecrement = false, mAutoIncrement = false;
    /**
     * max_height becomes 256 or 128 depending on builder.newversion. rect_size is pixels per map
     * cell and is recomputed from screen width in onCreate.
     */
    int max_height = 128, rect_size = 8;
    Rect rect_sas;
    private Handler repeatUpdateHandler = new Handler();
    /**
     * rotate_state records whether width and height are currently swapped. rot_state has one entry
     * per rotation button, and the popup buttons keep exactly one set; index 1 is the unrotated
     * default.
     */
    boolean rotate_state, rot_state[] = new boolean[3];
    /**
     * Top-left map cell of the selection as last dragged. These start equal to player_xx and
     * player_yy, so building without dragging uses the player's own X and Z.
     */
    int save_xx = 0, save_yy = 0;
    /**
     * The player's own X and Z, kept so that each build adds the drag offset to them only once.
     */
    int player_world_x, player_world_z;
    BackupSupport backup_support;

    Building building;
    Builder builder;

    private PopupWindow popupWindow;

    /**
     * Restores the Building saved as JSON under "building_obj" and takes its pack and position. It
     * expects a Building to have been stored there earlier, since the fields are read straight
     * from the parsed object.
     */
    private void get_last() {
        SharedPreferences sPref = getSharedPreferences("building_obj", 0);
        Gson g = new Gson();
        building = g.fromJson(sPref.getString("building_obj", ""), Building.class);
        mPack = building.getPack();
        mPosition = building.getPosition();
    }

    /**
     * For packs 5 and 8 only, replaces height_tmp with a level derived from the player's Y and a
     * per-position table value. Any other pack returns early and leaves height_tmp untouched.
     * Builder must already exist, because player_coords is read here.
     */
    void check_ships() {

        if (mPack == 5) {
            try {
                // Per-position values for pack 5. A position past the end of the table throws, and
                // the catch turns that into 0.
                Integer[] data = {4, 8, 7, 5, 5, 6, 5, 4, 8, 8, 3, 5, 6, 7, 2, 13, 7, 5, 8, 4, 3,
                        9, 6, 3, 9, 5, 9, 6, 7, 3, 5, 6, 3, 5, 2, 4, 8, 8, 9, 5, 4, 3, 2, 2, 12,
                        1, 2, 7, 1, 6, 1, 10, 8, 10, 12, 5, 10, 11, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0};
                height_tmp = data[mPosition];
            } catch (Exception ex) {
                height_tmp = 0;
            }
        } else if (mPack == 8) {
            try {
                Integer[] data = {0, 3, 0, 7, 4, 2, 12, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0};

                height_tmp = data[mPosition];
            } catch (Exception ex) {
                height_tmp = 0;
            }
        } else {
            return;
        }

        // Example: player Y 70 and table value 4 gives 70 - 4 + 1 = 67. Player Y 6 with value 4
        // fails the test (6 is not above 7), so the level is 3.
        if (builder.player_coords.y > height_tmp + 3) {
            height_tmp = builder.player_coords.y - height_tmp + 1;
        } else {
            height_tmp = 3;
        }
    }

    /**
     * Lowers the height field by one, never below 0. It is called only by RptUpdater while minus
     * is held, so the warning is refreshed by the button's touch listener rather than here.
     */
    public void decrement() {
        int value = Integer.parseInt(edtxt.getText().toString());
        if (value > 0) {
            edtxt.setText(value - 1 + "");
        }
    }

    /**
     * World directory passed to Builder. The default string is used when nothing has been saved.
     */
    String get_directory() {
        SharedPreferences prefs = getSharedPreferences("directory", 0);
        return prefs.getString("directory", "322");
    }

    /**
     * Text shown after a failed build. It is read from preferences, not taken from the build
     * result itself.
     */
    String get_error() {
        SharedPreferences prefs = getSharedPreferences("error_code", 0);
        return prefs.getString("error_code", "Builder_error: false");
    }

    /**
     * Returns "1" when a schematic path has been stored. In that case map_task and build_task use
     * get_schematic instead of the bundled name.
     */
    String get_flag() {
        SharedPreferences prefs = getSharedPreferences("flag", 0);
        return prefs.getString("flag", "0");
    }

    String get_schematic() {
        SharedPreferences prefs = getSharedPreferences("schematic_dir", 0);
        return prefs.getString("schematic_dir", "322");
    }

    /**
     * Raises the height field by one, never above max_height. Only RptUpdater calls it, during a
     * long press on plus.
     */
    public void increment() {
        int value = Integer.parseInt(edtxt.getText().toString());

        if (value < max_height) {
            edtxt.setText(value + 1 + "");
        }
    }

    /**
     * Shows message as the dialog text and schematic_name as its title. Ok pops the fragment back
     * stack, and because the dialog is cancelable, back simply closes it.
     */
    void send_error(final String error_message, final String schematic_name) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2.setMessage(error_message);
        builder2.setTitle(schematic_name);
        builder2.setCancelable(true);
        builder2.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getFragmentManager().popBackStack();
                    }
                });

        AlertDialog alert = builder2.create();
        alert.show();
    }

    /**
     * Sizes the map square, wires the rotate and build buttons, then loads the chosen building's
     * footprint. The world itself is loaded later by map_task, started from onResume, which runs
     * after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_build_map);
        showBackBtn();
        initNative();
        AdTools.getInstance().showInterstitialAd(2, null);
        AdTools.getInstance().showBanner(findViewById(R.id.adView));

        final View view = findViewById(R.id.root);
        mySurfaceView = new MySurfaceView(this);
        relativeLayout = view.findViewById(R.id.main_draw);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int size_w = size.x;

        // Example with a 1080 px wide screen: PADDING is 54, rect_size is 1026 / 112 = 9 by
        // integer division, and the square is 9 * 112 = 1008 px, centred with 27 px above it.
        int PADDING = size_w / 20;
        rect_size = (size_w - PADDING) / 112;
        int size_img = rect_size * 112;

        relativeLayout = view.findViewById(R.id.main_draw);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size_img, size_img);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(0, PADDING / 2, 0, 0);
        relativeLayout.setLayoutParams(params);

        relativeLayout.addView(mySurfaceView);
        warning = findViewById(R.id.frag_place_tv_4);
        build = findViewById(R.id.button_build);
        btnrotate = findViewById(R.id.button_rotate);
        backup_support = new BackupSupport();
        backup_support.init(BuildMap.this);

        // Starts on the unrotated choice. map_task may replace the array from the intent.
        rot_state[0] = false;
        rot_state[1] = true;
        rot_state[2] = false;

        btnrotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop();
            }
        });

        // builder is only set by map_task. Until then its progress dialog, which cannot be
        // cancelled, covers the screen and blocks this button.
        build.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int x = player_world_x;
                int z = player_world_z;

                // Both branches below give save minus player. Example: player_xx 53 and save_xx 60
                // gives -7, which becomes 7, so world X is player_world_x + 7. Dragging left gives
                // a negative offset, and Z works the same way.
                int new1 = player_xx - save_xx;
                int new2 = player_yy - save_yy;

                if (new1 < 0) {
                    new1 = Math.abs(new1);
                } else {
                    new1 = 0 - new1;
                }

                if (new2 < 0) {
                    new2 = Math.abs(new2);
                } else {
                    new2 = 0 - new2;
                }

                builder.player_coords.x = x + new1;
                builder.player_coords.z = z + new2;


                build_task = new build_task();
                // Y comes from height_tmp, which map_task, check_ships and the popup's save can
                // all set.
                builder.player_coords.y = height_tmp;
                build_task.execute();
            }
        });

        // Must run before building is read below.
        get_last();

        Integer[] values = building.getSize();
        // Example: pack 5, position 3 gives "plan_5_3.schematic".
        schematic = "plan_" + mPack + "_" + mPosition + ".schematic";
        // The stored size is ordered depth, width, layers: index 0 goes to build_h, 1 to build_w
        // and 2 to mHeight.
        mHeight = building.getSize()[2];
        build_w = values[1];
        build_h = values[0];

        System.out.println("BUILD_W: " + build_w);
        System.out.println("BUILD_H: " + build_h);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A map task still running is cancelled, so it starts no drawing thread after this. Blocks
        // until the drawing thread, if one was started, has finished. An interrupt is logged and
        // the join is retried.
        map_task.cancel(false);
        mySurfaceView.onPauseMySurfaceView();
    }

    /**
     * Surface that paints the color map and the red selection. A background thread repaints it
     * continuously until the first touch stops that thread; after that, onTouchEvent repaints on
     * each event from the UI thread.
     */
    class MySurfaceView extends SurfaceView implements Runnable {

        SurfaceHolder surfaceHolder;
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * volatile because the UI thread clears it while the drawing thread loops on it.
         */
        volatile boolean running = false;
        Thread thread = null;
        volatile boolean touched = false;
        volatile float touched_x = build_w * rect_size;
        volatile float touched_y = build_h * rect_size;
        Canvas canvas;

        public MySurfaceView(Context context) {
            super(context);
            surfaceHolder = getHolder();
        }

        /**
         * Paints each of the 112 * 112 cells as a rect_size square taken from colors in row order.
         * It expects canvas to have been locked by the caller. An exception, for example a missing
         * canvas after the surface is gone, is only printed.
         */
        public void draw_all() {

            try {

                int index = 0;
                for (int y = 0; y < 112; y++) {
                    for (int x = 0; x < 112; x++) {
                        paint.setColor(colors[index]);
                        Rect rect = new Rect(rect_size * x, rect_size * y, rect_size + (rect_size * x), rect_size + (rect_size * y));
                        canvas.drawRect(rect, paint);

                        index++;
                    }
                }
            } catch (Exception e) {
                System.out.println("Error, app on pause: " + e.toString());
            }
        }

        public void onPauseMySurfaceView() {
            running = false;
            // With no thread started there is nothing to wait for. Otherwise join returns once run
            // sees running cleared and leaves its loop.
            boolean retry = thread != null;
            while (retry) {
                try {
                    thread.join();
                    retry = false;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        public void onResumeMySurfaceView() {
            // A drawing thread from an earlier resume is stopped before the new one starts.
            onPauseMySurfaceView();
            running = true;
            thread = new Thread(this);
            thread.start();
        }

        /**
         * Recomputes the selection from the touched point, snapped to the nearest cell and centred
         * on it. It consumes every event. Only ACTION_MOVE updates save_xx and save_yy, so a down
         * event redraws without changing where the build goes.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touched_x = event.getX();
            touched_y = event.getY();
            int action = event.getAction();
            int tmp_w = 0, tmp_h = 0;

            // Integer halving loses a cell for odd sizes, so one rect_size is added to the far
            // edge. Example: width 5 spans centre - 2 to centre + 2 + 1, that is 5 cells; width 6
            // spans centre - 3 to centre + 3.
            if (build_h % 2 == 0) {
                tmp_h = 0;
            } else {
                tmp_h = rect_size;
            }

            if (build_w % 2 == 0) {
                tmp_w = 0;
            } else {
                tmp_w = rect_size;
            }

            if (rotate_state) {

                rect_sas = new Rect(Math.round(touched_x / rect_size) * rect_size - (build_w / 2) * rect_size, Math.round(touched_y / rect_size) * rect_size - (build_h / 2) * rect_size,
                        Math.round(touched_x / rect_size) * rect_size + (build_w / 2) * rect_size + tmp_w, Math.round(touched_y / rect_size) * rect_size + (build_h / 2) * rect_size + tmp_h);

            } else {

                rect_sas = new Rect(Math.round(touched_x / rect_size) * rect_size - (build_w / 2) * rect_size, Math.round(touched_y / rect_size) * rect_size - (build_h / 2) * rect_size,
                        Math.round(touched_x / rect_size) * rect_size + (build_w / 2) * rect_size + tmp_w, Math.round(touched_y / rect_size) * rect_size + (build_h / 2) * rect_size + tmp_h);

            }


            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    // Clearing running ends the drawing thread's loop. Without this, its frames
                    // would keep painting the selection back at block_x and block_y.
                    running = false;
                    canvas = surfaceHolder.lockCanvas();
                    draw_all();
                    paint.setColor(Color.RED);
                    paint.setAlpha(100);
                    canvas.drawRect(rect_sas, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    return true;

                case MotionEvent.ACTION_MOVE:

                    touched = true;
                    running = false;
                    canvas = surfaceHolder.lockCanvas();
                    draw_all();
                    paint.setColor(Color.RED);
                    paint.setAlpha(100);
                    canvas.drawRect(rect_sas, paint);
                    surfaceHolder.unlockCanvasAndPost(canvas);

                    // Example: rect_size 9, x 500 gives round(55.6) = 56, and width 10 gives 56 -
                    // 5 = 51 as the left cell.
                    save_xx = Math.round(touched_x / rect_size) - build_w / 2;
                    save_yy = Math.round(touched_y / rect_size) - build_h / 2;
                    return true;

                case MotionEvent.ACTION_UP:

                    touched = false;

                    return true;

                case MotionEvent.ACTION_CANCEL:
                    touched = false;
                    return true;

                case MotionEvent.ACTION_OUTSIDE:
                    touched = false;
                    return true;

                default:
                    return true;
            }
        }

        /**
         * Repeats frames while running: the map, then the selection with its corner at block_x and
         * block_y and the current footprint. Frames are skipped while the surface is not valid,
         * and any exception just moves on to the next frame.
         */
        @Override
        public void run() {

            while (running) {

                try {
                    if (surfaceHolder.getSurface().isValid()) {
                        canvas = surfaceHolder.lockCanvas();
                        draw_all();

                                /* DRAW MOVING */
                        paint.setColor(Color.RED);
                        paint.setAlpha(100);
                        rect_sas = new Rect(Math.round(block_x) * rect_size, Math.round(block_y) * rect_size, Math.round(block_x) * rect_size + build_w * rect_size, Math.round(block_y) * rect_size + build_h * rect_size);
                        canvas.drawRect(rect_sas, paint);
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }

                } catch (Exception e) {
                    System.out.println("Error, pause");
                }

            }

        }
    }

    /**
     * A new map_task is created on every resume, so the world, colors and starting position are
     * reloaded each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        map_task = new map_task();
        map_task.execute();
    }

    /**
     * Loads the world in the background. On the UI thread it then sets the map colors, starting
     * cell, height, height limit and footprint, replays the saved rotation and starts drawing.
     */
    private class map_task extends AsyncTask<Void, Integer, Void> {
        int player_x, player_y;

        @Override
        protected Void doInBackground(Void... voids) {
            // Built off the UI thread. onPostExecute relies on it being set before it reads
            // minimap and player_coords.
            builder = new Builder(get_directory(), BuildMap.this);
            builder.check_chunks();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            byte[] minimap = builder.minimap();
            MapGenerator map = new MapGenerator();
            colors = map.generate(minimap);

            // The player's world X and Z are kept for the build button before player_x and
            // player_y are reduced to their place inside a 16 block span.
            player_x = player_world_x = builder.player_coords.x;
            player_y = player_world_z = builder.player_coords.z;

            // Example: X 37 gives 5. X -5 gives -5 % 16 = -5, so 16 - 5 = 11.
            if (player_x >= 0) {
                player_x = Math.abs(player_x % 16);
            } else {
                player_x = 16 - Math.abs(player_x % 16);
            }

            if (player_y >= 0) {
                player_y = Math.abs(player_y % 16);
            } else {
                player_y = 16 - Math.abs(player_y % 16);
            }

            block_x = player_x + 48; // 3 blocks of 16 is 48
            player_xx = block_x;
            save_xx = block_x;

            block_y = player_y + 48; // 3 blocks of 16 is 48
            player_yy = block_y;
            save_yy = block_y;

            height_tmp = builder.player_coords.y;

            try {
                // Overrides the player's Y with the intent's value, and uses 0 when the extra is
                // absent. rot_state also comes from the intent.
                height_tmp = getIntent().getIntExtra("height_tmp", 0);
                rot_state = getIntent().getBooleanArrayExtra("rot_state");
            } catch (Exception e) {
                height_tmp = builder.player_coords.y;
            }

            // Runs after the intent values so that, for packs 5 and 8, its result wins.
            check_ships();


            // Builder is ready now, so the blocking dialog can close.
            pd.dismiss();

            /** Build map height*/
            if (builder.newversion) {
                max_height = 256;
            } else {
                max_height = 128;
            }

            /** Custom schematic size */
            if (get_flag().equals("1")) {

                // The schematic's own size is ordered width, layers, depth, unlike the stored
                // Building size.
                int[] size = builder.get_size(get_schematic());
                build_w = size[0];
                build_h = size[2];
                mHeight = size[1];
                System.out.println("BUILD_W: " + build_w);
                System.out.println("BUILD_H: " + build_h);
                System.out.println("BUILD_L: " + mHeight);
            }
            // Example: max_height 128, height 100 and a 30-layer building leaves 28 < 30, so the
            // warning shows.
            if (max_height - height_tmp < mHeight) {
                warning.setVisibility(View.VISIBLE);
            } else {
                warning.setVisibility(View.INVISIBLE);
            }

            // Keeps the unrotated footprint, because rotate always works from these copies.
            tmpB_h = build_h;
            tmpB_w = build_w;

            /** Lets rotate building back */
            if (rot_state[0]) {
                // Replays the saved rotation. Index 1 restores the original footprint, while
                // indices 0 and 2 both swap it.
                rotate(true);
            }

            if (rot_state[1]) {
                rotate(false);
            }

            if (rot_state[2]) {
                rotate(true);
            }

            // Drawing starts only now, once colors, block_x, block_y and the footprint are all
            // set.
            mySurfaceView.onResumeMySurfaceView();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal and not cancelable, so the screen stays blocked until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(BuildMap.this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_drawable));
            pd.setTitle(getString(R.string.map_wait));
            pd.setMessage(getString(R.string.plz_wait));
            pd.setProgressStyle(2131165385);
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
     * Places the building at builder.player_coords, which the build button set just before
     * executing this task.
     */
    private class build_task extends AsyncTask<Void, Integer, Void> {


        @Override
        protected Void doInBackground(Void... voids) {

            // The world is backed up before anything is written into it.
            backup_support.create_backup();

            try {
                // With a stored path the custom schematic is built with false as the last
                // argument; otherwise the bundled one is built with true.
                if (get_flag().equals("1")) { /* If filled schematic path */

                    builder.build_house(get_schematic(), builder.player_coords, false);

                } else {

                    builder.build_house(schematic, builder.player_coords, true);
                }
                // build_house catches its own errors and reports them in player_in_mcpe_ex.
                custom_error = builder.player_in_mcpe_ex;
            } catch (Exception e) {
                // An exception that escapes build_house is treated the same as a reported error.
                System.out.println("ERROR");
                custom_error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pd.dismiss();

            // On success the result screen opens. Otherwise the stored error text is shown in a
            // dialog. Either way the flag is cleared for the next build.
            if (custom_error) {
                send_error(get_error(), ".schematic error");
                custom_error = false;
            } else {
                Intent i = new Intent(getApplicationContext(), ResultAct.class);
                startActivity(i);
                custom_error = false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(BuildMap.this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_drawable));
            pd.setTitle(getString(R.string.build_wait));
            pd.setMessage(getString(R.string.plz_wait));
            pd.setProgressStyle(2131165385);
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
     * One auto-repeat step. While a long press flag is set it steps the value and posts a fresh
     * instance REP_DELAY ms later. Once the flag is cleared, the next run does nothing, which ends
     * the chain.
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
     * Opens the height and rotation popup over a visible shadow image. The rotate and build
     * buttons are disabled until the popup is closed by its save area or by back. Only save copies
     * the height into height_tmp and sets Builder's rotation_state.
     */
    private void showPop() {

        LayoutInflater popupInflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = popupInflate.inflate(R.layout.popup_frag, null);

        ImageView img = findViewById(R.id.shadow_image);
        img.setVisibility(View.VISIBLE);
        img.bringToFront();

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnrotate.setClickable(false);
        build.setClickable(false);

        edtxt = popupView.findViewById(R.id.height_txt);
        btnplus = popupView.findViewById(R.id.plus);
        btnminus = popupView.findViewById(R.id.minus);

        // The field starts from the current build height; edits stay in the field until save.
        edtxt.setText(height_tmp + "");
        // Steps up while below max_height. The warning is refreshed only when a step is taken.
        btnplus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int value = Integer.parseInt(edtxt.getText().toString());
                if (value < max_height) {
                    edtxt.setText(value + 1 + "");
                    int build = Integer.parseInt(edtxt.getText().toString());
                    if (max_height - build < mHeight) {
                        warning.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        warning.setVisibility(View.INVISIBLE);
                    }

                }
            }
        });

        // Steps down while above 0, and always refreshes the warning against the field's value.
        btnminus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                int value = Integer.parseInt(edtxt.getText().toString());
                if (value > 0) {
                    edtxt.setText(value - 1 + "");
                }

                int build = Integer.parseInt(edtxt.getText().toString());
                if (max_height - build < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                    return;
                } else {
                    warning.setVisibility(View.INVISIBLE);
                }


            }
        });

        // Returning false leaves the long press unconsumed, so the framework also delivers a click
        // on release, adding one more step.
        btnplus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mAutoIncrement = true;
                repeatUpdateHandler.post(new RptUpdater());
                return false;
            }
        });

        btnminus.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mAutoDecrement = true;
                repeatUpdateHandler.post(new RptUpdater());
                return false;
            }
        });

        // Runs on every touch of plus, before its click and long-click handling, which still run
        // because false is returned. A release or cancel ends auto-repeat, and each event
        // re-checks the warning against the field.
        btnplus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement) {
                    mAutoIncrement = false;
                }

                /** check the height*/
                int value = Integer.parseInt(edtxt.getText().toString());
                if (max_height - value < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    warning.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        btnminus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement) {
                    mAutoDecrement = false;
                }

                /** check the height*/
                int value = Integer.parseInt(edtxt.getText().toString());
                if (max_height - value < mHeight) {
                    warning.setVisibility(View.VISIBLE);
                    return false;
                } else {
                    warning.setVisibility(View.INVISIBLE);
                }

                return false;
            }
        });

        // Each rotation button shows its _p drawable when its rot_state entry is set and its _n
        // drawable otherwise.
        final ImageButton rot_0, rot_1, rot_2;
        rot_0 = popupView.findViewById(R.id.ib_0);
        if (rot_state[0]) {
            rot_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
        } else {
            rot_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
        }

        rot_1 = popupView.findViewById(R.id.ib_1);
        if (rot_state[1]) {
            rot_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
        } else {
            rot_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
        }

        rot_2 = popupView.findViewById(R.id.ib_2);
        if (rot_state[2]) {
            rot_2.setBackgroundResource(R.drawable.navigation_rot_2_p);
        } else {
            rot_2.setBackgroundResource(R.drawable.navigation_rot_2_n);
        }

        // Does nothing if this rotation is already chosen. Otherwise it makes it the only set
        // entry and swaps the footprint.
        rot_0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("ROTATE: -90");
                if (!rot_state[0]) {
                    rot_state[0] = !rot_state[0];
                    rot_0.setBackgroundResource(R.drawable.navigation_rot_0_p);
                    rot_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    rot_2.setBackgroundResource(R.drawable.navigation_rot_2_n);

                    rot_state[1] = false;
                    rot_state[2] = false;
                    rotate(true);
                }
            }
        });

        // Restores the original footprint, since rotate(false) copies tmpB_w and tmpB_h back.
        rot_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("ROTATE: 0");
                if (!rot_state[1]) {
                    rot_state[1] = !rot_state[1];
                    rot_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    rot_1.setBackgroundResource(R.drawable.navigation_rot_1_p);
                    rot_2.setBackgroundResource(R.drawable.navigation_rot_2_n);

                    rot_state[0] = false;
                    rot_state[2] = false;
                    rotate(false);
                }
            }
        });

        // Swaps the footprint like rot_0. The two differ only in the rotation_state that save
        // sets.
        rot_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                System.out.println("ROTATE: 90");
                if (!rot_state[2]) {
                    rot_state[2] = !rot_state[2];
                    rot_0.setBackgroundResource(R.drawable.navigation_rot_0_n);
                    rot_1.setBackgroundResource(R.drawable.navigation_rot_1_n);
                    rot_2.setBackgroundResource(R.drawable.navigation_rot_2_p);

                    rot_state[0] = false;
                    rot_state[1] = false;
                    rotate(true);
                }
            }
        });


        // Commits the popup: it stores the height, re-enables the buttons, closes the popup and
        // sets rotation_state from the chosen entry.
        RelativeLayout rl = popupView.findViewById(R.id.save);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                height_tmp = Integer.parseInt(edtxt.getText().toString());
                ImageView img = findViewById(R.id.shadow_image);

                btnrotate.setClickable(true);
                build.setClickable(true);
                img.setVisibility(View.INVISIBLE);
                popupWindow.dismiss();
                popupWindow = null;

                if (rot_state[0]) {
                    builder.rotation_state = EnumFacing.DOWN;
                } else if (rot_state[2]) {
                    builder.rotation_state = EnumFacing.UP;
                } else {
                    builder.rotation_state = EnumFacing.NONE;
                }

                // redraw the selection at the saved position
                MotionEvent motionEvent = MotionEvent.obtain(1, 1, MotionEvent.ACTION_DOWN, (save_xx + build_w / 2) * rect_size, (save_yy + build_h / 2) * rect_size, 0);
                // The point is the selection's centre, so onTouchEvent's rounding and halving land
                // the left edge back on save_xx, even with a swapped width. Example: save_xx 51,
                // width 10, rect_size 9 gives x 504, then round(56) - 5 = 51.
                mySurfaceView.dispatchTouchEvent(motionEvent);
            }
        });

        popupWindow.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
    }


    /**
     * swap true sets the footprint to the saved dimensions exchanged; false sets them back.
     * Because both read tmpB_w and tmpB_h, calling with true twice keeps the swap rather than
     * undoing it. Example: 10 wide by 6 deep becomes 6 wide by 10 deep.
     */
    public void rotate(boolean swap) {
        if (!swap) {
            build_h = tmpB_h;
            build_w = tmpB_w;
            rotate_state = false;
        } else {
            build_h = tmpB_w;
            build_w = tmpB_h;
            rotate_state = true;
        }
    }

    /**
     * Back with the popup open closes it without keeping the height or rotation changes, and
     * undoes the shadow and disabled buttons that showPop set. Otherwise back is handled as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;

                ImageView img = findViewById(R.id.shadow_image);
                img.setVisibility(View.INVISIBLE);

                btnrotate.setClickable(true);
                build.setClickable(true);

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fills the native ad layout when AdTools holds a loaded ad model. With no model the ad view
     * is left as the layout defines it.
     */
    private void initNative() {
        BaseModel model = AdTools.getInstance().getAdNativeModel(BaseModel.class);
        if (model != null) {
            UnifiedNativeAdView adView = findViewById(R.id.ad_view);
            adView.setVisibility(View.VISIBLE);
            // Set the media view.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // Headline, body and call to action are set for every ad. Icon, rating and advertiser
            // follow only when the ad supplies them.
            UnifiedNativeAd nativeAd = model.getUnifiedNativeAd();
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            // Optional assets are hidden when the ad does not provide them.
            NativeAd.Image icon = nativeAd.getIcon();

            if (icon == null) {
                adView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Binds the populated view to this native ad.
            adView.setNativeAd(nativeAd);
        }
    }
}
