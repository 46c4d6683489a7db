/*
 * Final screen for a chosen building: it reads the building stored as JSON under "building_obj",
 * fills an optional native ad, and wires three buttons. One launches another app by package name,
 * one returns to HomeAct, and one undoes changes through BackupSupport on a background task. In
 * recovery_task, onPreExecute shows a blocking progress dialog, doInBackground calls undo_changes,
 * and onPostExecute dismisses the dialog, hides the button and shows a toast. The pd,
 * backup_support and btn_3 fields link the click handler and that task.
 */
package com.dx.mcbuilder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dx.mcbuilder.R;
import com.dx.mcbuilder.model.BaseModel;
import com.dx.mcbuilder.model.Building;
import com.dx.mcbuilder.tool.AdTools;
import com.dx.mcbuilder.tool.BackupSupport;
import com.dx.mcbuilder.ui.base.BaseAct;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

public class ResultAct extends BaseAct {
    Building building;
    ProgressDialog pd;
    recovery_task task;
    BackupSupport backup_support;
    Button btn_3;
    /**
     * Reads the JSON that MainAct or MapAct wrote under "building_obj"; when nothing was stored,
     * the empty default string is what Gson parses.
     */
    private Building get_last() {
        SharedPreferences sp3 = getSharedPreferences("building_obj",MODE_PRIVATE);
        String build_json = sp3.getString("building_obj", "");

        Gson gson = new Gson();
        return gson.fromJson(build_json, Building.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_result_page);
        showBackBtn();

        // Called before the interstitial and banner are requested, so the native ad view is filled
        // as the layout first appears.
        initNative();
        AdTools.getInstance().showInterstitialAd(1,null);
        AdTools.getInstance().showBanner(findViewById(R.id.adView));

        building = get_last();

        Button frag_result_btn_1 = findViewById(R.id.frag_result_btn_1);
        Button frag_result_btn_2 = findViewById(R.id.frag_result_btn_2);
        btn_3 = findViewById(R.id.frag_result_btn_3);

        frag_result_btn_1.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                try {

                    // getLaunchIntentForPackage returns null when that package has no launch
                    // activity, and the exception from startActivity then lands in the catch,
                    // which shows the error dialog.
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.mojang.minecraftpe");
                    startActivity(LaunchIntent);
                }catch (Exception ex) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ResultAct.this);
                    alertDialogBuilder.setMessage(getString(R.string.error_mcpe));
                    alertDialogBuilder.setTitle(getString(R.string.error_mcpe_t));
                    alertDialogBuilder.setPositiveButton("OK",null);
                    alertDialogBuilder.setCancelable(true);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        });

        frag_result_btn_2.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeAct.class);
                // If HomeAct is already in the back stack, the activities above it, this one
                // included, are cleared instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        btn_3.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // A fresh BackupSupport is created and initialised with this activity on every
                // click, before the task reads it from the field in doInBackground.
                backup_support = new BackupSupport();
                backup_support.init(ResultAct.this);
                task = new recovery_task();
                task.execute();
            }
        });

    }

    /**
     * Stores the count as an int under a file and key that share the same name, overwriting any
     * earlier value.
     */
    public void saveNewAppCount(int count) {
        SharedPreferences sp = getSharedPreferences("new_app_count",MODE_PRIVATE);
        SharedPreferences.Editor mEdit1 = sp.edit();

        mEdit1.putInt("new_app_count",  count);
        mEdit1.apply();


    }
    private void initNative(){
        // getAdNativeModel returns null when no native ad is available; then the ad view keeps the
        // visibility set in the layout.
        BaseModel baseModel = AdTools.getInstance().getAdNativeModel(BaseModel.class);
        if (baseModel != null) {
            UnifiedNativeAdView adView = findViewById(R.id.ad_view);
            adView.setVisibility(View.VISIBLE);

            // Each asset view is registered with the UnifiedNativeAdView before setNativeAd, so
            // the SDK can attach click and impression tracking to them.
            adView.setMediaView(adView.findViewById(R.id.ad_media));

            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            UnifiedNativeAd nativeAd = baseModel.getUnifiedNativeAd();


            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            NativeAd.Image icon = nativeAd.getIcon();

            // Icon, star rating and advertiser are optional in a native ad. INVISIBLE hides a
            // missing asset but keeps its space, so the layout does not shift.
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

            // Called last, after all asset views are filled, to bind the ad to the view.
            adView.setNativeAd(nativeAd);
        }


    }
    /**
     * A non-static inner task, so it can reach the activity's fields and show UI on the activity's
     * thread before and after the background work.
     */
    private class recovery_task extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            backup_support.undo_changes();
            return null;
        }

        protected void onPostExecute(Void a) {
            super.onPostExecute(a);
            // pd is created in onPreExecute, which runs before doInBackground, so it is set by the
            // time this runs.
            pd.dismiss();

            // The undo button is hidden after one run, so it can't be pressed again on this
            // screen.
            btn_3.setVisibility(View.INVISIBLE);
            try {
                Toast.makeText(ResultAct.this,getString(R.string.recovery_3),Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by back or outside touches, so the user waits until
            // undo_changes returns.
            pd = new ProgressDialog(ResultAct.this);
            pd.setIndeterminate(true);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_drawable));
            pd.setMessage(getString(R.string.plz_wait));
            pd.setProgressStyle(2131165385);
            pd.setMax(1024);
            pd.show();
        }

    }
}
