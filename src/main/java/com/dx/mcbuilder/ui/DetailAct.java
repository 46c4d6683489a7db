/*
 * Shows one building, read from preferences as JSON, with its image, a square preview drawn by
 * Draw2D, and ads, and it controls the play button. A press first checks whether the building
 * still needs unlocking. A rewarded video stores the unlock under the building's save key and
 * relabels the button. Once the building is unlocked, a press goes to ChooseMap; when the storage
 * location reads as the app's own storage, a notice is shown first, and it can switch the location
 * to external storage. The building's pack and position also form a key that is looked up in a
 * comma-delimited favourites string.
 */
package com.dx.mcbuilder.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.BaseModel;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.tool.Draw2D;
import com.dx.mcbuilder.tool.LoadSource;
import com.dx.mcbuilder.tool.PreferencesUtil;
import com.dx.mcbuilder.tool.StorageLocation;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

public class DetailAct extends BaseAct{
    private static final String TAG = "DetailAct";
    /**
     * True when the favourites string already contains NewFav; it is set once, in onCreate.
     */
    public boolean match;
    /**
     * Favourite key made of pack, a dash, position and a trailing comma: pack 3 and position 12
     * give "3-12,".
     */
    public String NewFav;
    /**
     * Favourites string as loaded. Its default "," gives a leading comma, so every entry is
     * preceded by one.
     */
    String saved;
    Building building;
    private Button play_btn;
    /**
     * Recreated on each location check or change rather than reused between them.
     */
    StorageLocation sl;

    Bundle args = new Bundle();



    Fragment fragment = null;

    /**
     * building must be read first, since the title, the preview and its layout rules all depend on
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        building = get_last();
        setTitle(building.getName());
        showBackBtn();
        setContentView(R.layout.act_detail);
        AdTools.getInstance().showInterstitialAd(1,null);
        AdTools.getInstance().showBanner(findViewById(R.id.adView));
        initNative();
        // Resets the shared "flag" value to "0" each time a detail screen opens.
        save_flag("0");
        set_content();
        RelativeLayout rl = findViewById(R.id.relative);
        Draw2D drawView2 = new Draw2D(this, building.getSize());
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Both sides come from the screen width, so the preview is square and one third of the
        // width: a 1080 px wide screen gives 360 by 360.
        int width = size.x / 3;
        int height = size.x / 3;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                width, height);
        // Pack 10 is anchored below about_building and every other pack below relativeLayout. In
        // landscape the right-of and align-top rules are added on top of this below rule. The
        // params go to the container rl, which then holds the Draw2D view.
        if (building.getPack() == 10) {
            lp.addRule(RelativeLayout.BELOW, R.id.about_building);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.relativeLayout);
        }
        // Landscape keeps only right and bottom margins, since the preview sits beside
        // relativeLayout; portrait uses the same margin on all four sides.
        if (getResources()
                .getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.relativeLayout);
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.relativeLayout);
            lp.setMargins(0, 0,
                    (int)getResources().getDimension(R.dimen.pick_bg_margin),
                    (int)getResources().getDimension(R.dimen.pick_bg_margin));
        } else {
            lp.setMargins(
                    (int)getResources().getDimension(R.dimen.pick_bg_margin),
                    (int)getResources().getDimension(R.dimen.pick_bg_margin),
                    (int)getResources().getDimension(R.dimen.pick_bg_margin),
                    (int)getResources().getDimension(R.dimen.pick_bg_margin));

        }
        rl.setLayoutParams(lp);
        rl.addView(drawView2);
        NewFav = building.getPack() + "-" + building.getPosition() + ",";

        saved = loadArray();
        // matches must cover the whole string, hence the leading and trailing .*. The comma before
        // NewFav keeps ",13-12," from matching the key "3-12,".
        match = saved.matches(".*," + NewFav + ".*");


        play_btn = findViewById(R.id.play_btn);
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked building always opens the unlock dialog first, whatever the storage
                // location.
                if (building.needAds(getApplicationContext())) {
                    showUnlockDialog();
                } else if (check_location()) {
                    go_next();
                } else {
                    show_storage_alert();
                }
            }
        });

        setPlayBtnText();
    }

    /**
     * Called from onCreate and again after a rewarded video, so the label follows the unlock
     * state.
     */
    private void setPlayBtnText() {
        if (building.needAds(getApplicationContext())) {
            play_btn.setText(R.string.unlock_title);
        } else {
            play_btn.setText(R.string.navigation_2);
        }
    }

    /**
     * Back presses and outside touches do not close this dialog. The positive button has no
     * listener and only dismisses it, and the watch button closes it before the video starts.
     */
    private void showUnlockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.unlock_title)
                .setCancelable(false)
                .setPositiveButton(R.string.popup_btn_txt_3, null);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_unlock, null, false);
        builder.setView(view);
        final AlertDialog dlg = builder.create();
        dlg.show();
        view.findViewById(R.id.watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // showRewardedAd returning false means no video could be shown, which brings up
                // the toast. The callback stores the unlock only when the reward was earned.
                if (!AdTools.getInstance().showRewardedAd(DetailAct.this, new AdTools.AdsShowCallback() {
                    @Override
                    public void onClose(boolean rewarded) {
                        if (!rewarded) {
                            return;
                        }
                        PreferencesUtil.putPreferences(building.getSaveKey(), true);
                        setPlayBtnText();
                    }
                })) {
                    Toast.makeText(getApplicationContext(), R.string.load_video_err, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both buttons continue to ChooseMap; only the positive one first switches the location to
     * external storage.
     */
    void show_storage_alert() {

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(DetailAct.this);

        // N and later take the HTML mode flag, while older versions use the one-argument form. The
        // message is built from four strings, with the second shown in bold red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alertDialog.setMessage((Html.fromHtml("<p>" + getString(R.string.storage_alert_1_a) + "</p><p><font color='" + "#DC143C" + "'><b>" + getString(R.string.storage_alert_1_b) + "</font></b></p><p><b>" + getString(R.string.storage_alert_1_c) + "</b></p>" + getString(R.string.storage_alert_1_d), Html.FROM_HTML_MODE_LEGACY)));
        } else {
            alertDialog.setMessage((Html.fromHtml("<p>" + getString(R.string.storage_alert_1_a) + "</p><p><font color='" + "#DC143C" + "'><b>" + getString(R.string.storage_alert_1_b) + "</font></b></p><p><b>" + getString(R.string.storage_alert_1_c) + "</b></p>" + getString(R.string.storage_alert_1_d))));
        }
        alertDialog.setTitle(R.string.storage_alert_0);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton("Positive", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                set_location();
                go_next();
            }
        });

        alertDialog.setNegativeButton("Negative",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {

                        go_next();

                    }
                });

        android.app.AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void set_content() {
        ImageView iv = findViewById(R.id.frag_pick_iv);
            LoadSource.loadImage(building.getSrc(), iv);
    }

    private void go_next() {
        Intent intent = new Intent(getApplicationContext(), ChooseMap.class);
        startActivity(intent);
    }

    /**
     * Returns false only when the location reads as APPLICATION. If StorageLocation throws, it
     * returns true and play continues without the notice.
     */
    private boolean check_location() {
        boolean flag = true;
        try {
            sl = new StorageLocation();
            if (sl.get_location() == StorageLocation.Storage.APPLICATION) {
                flag = false;
            }
        } catch (Exception ignored) {
        }
        return flag;
    }

    /**
     * Rebuilds the building from the JSON stored under "building_obj"; Gson matches the JSON's
     * names to Building's fields.
     */
    private Building get_last() {
        SharedPreferences mPrefs = getSharedPreferences("building_obj", 0);
        Gson gson = new Gson();
        String json = mPrefs.getString("building_obj", "");
        return gson.fromJson(json, Building.class);
    }

    // reinitializes path to external
    private void set_location() {
        try {
            sl = new StorageLocation();
            // Errors are printed and swallowed, so the positive button still goes on to ChooseMap
            // when the switch fails.
            sl.set_location(StorageLocation.Storage.EXTERNAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the comma-delimited favourites string, or "," when none is stored.
     */
    public String loadArray() {
        SharedPreferences mPrefs = getSharedPreferences("fav_pack", 0);
        return mPrefs.getString("fav_pack", ",");
    }

    /**
     * Replaces the whole favourites string and returns the same value it was given.
     */
    public String saveArray(String string) {
        SharedPreferences mPrefs = getSharedPreferences("fav_pack", 0);
        SharedPreferences.Editor mEdit0 = mPrefs.edit();
        mEdit0.putString("fav_pack", string).apply();
        return string;
    }

    public void save_flag(String flag) {
        SharedPreferences prefs = getSharedPreferences("flag", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("flag", flag);
        editor.apply();
    }

    /**
     * Ok pops the fragment manager's back stack; the second button has an empty listener and only
     * closes the dialog.
     */
    void send_error(String title, String text) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setTitle(text);
        builder.setCancelable(true);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getFragmentManager().popBackStack();
                    }
                });
        builder.setNegativeButton(getString(R.string.about_pro_0),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create().show();
    }

    private void load_image_online(Context context, ImageView iv, Building building) {
    }

    private void initNative() {

        // AdTools may have no native ad model ready, and then the ad view is left as it is.
        BaseModel baseModel = AdTools.getInstance().getAdNativeModel(BaseModel.class);
        if (baseModel == null) {
            return;
        }
        UnifiedNativeAdView unifiedNativeAdView = findViewById(R.id.ad_view);
        // Made visible only once an ad is known to exist.
        unifiedNativeAdView.setVisibility(View.VISIBLE);

        // The MediaView will display a video asset if one is present in the ad, and the
        // first image asset otherwise.
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));

        // The text is written through the registered getters, so the views must be registered
        // above before these casts run.
        UnifiedNativeAd unifiedNativeAd = baseModel.getUnifiedNativeAd();
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
    }
}
