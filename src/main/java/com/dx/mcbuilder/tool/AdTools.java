package com.dx.mcbuilder.tool;

import android.app.Activity;
import android.content.Context;

import com.dx.mcbuilder.model.BaseModel;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads and shows the app's ads: banners, interstitials, native ads mixed into lists and the
 * rewarded video that unlocks a building.
 */
public class AdTools {
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";
    private static final String REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";
    private static final AdTools instance = new AdTools();

    private Context context;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private UnifiedNativeAd nativeAd;
    private int interstitialCalls = 0;

    public interface AdsShowCallback {
        void onClose(boolean rewarded);
    }

    public static AdTools getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        MobileAds.initialize(context);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_ID);
        interstitialAd.loadAd(request());
        loadNativeAd();
        loadRewardedAd(context);
    }

    private AdRequest request() {
        return new AdRequest.Builder().build();
    }

    public void showBanner(AdView adView) {
        if (adView != null) {
            adView.loadAd(request());
        }
    }

    /**
     * Shows the interstitial on every {@code frequency}-th call, when one is loaded; the callback,
     * if any, hears that no reward comes of it.
     */
    public void showInterstitialAd(int frequency, AdsShowCallback callback) {
        interstitialCalls++;
        if (interstitialAd != null && interstitialAd.isLoaded() && interstitialCalls % frequency == 0) {
            interstitialAd.show();
            interstitialAd.loadAd(request());
        }
        if (callback != null) {
            callback.onClose(false);
        }
    }

    private void loadNativeAd() {
        new AdLoader.Builder(context, NATIVE_ID).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;
            }
        }).build().loadAd(request());
    }

    /**
     * A list item of the given type carrying the loaded native ad, or null while none is loaded.
     * Each ad is handed out once.
     */
    public <T extends BaseModel> T getAdNativeModel(Class<T> type) {
        if (nativeAd == null) {
            return null;
        }
        try {
            T model = type.newInstance();
            model.setUnifiedNativeAd(nativeAd);
            nativeAd = null;
            loadNativeAd();
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    private void loadRewardedAd(Context ctx) {
        rewardedAd = new RewardedAd(ctx, REWARDED_ID);
        rewardedAd.loadAd(request(), new RewardedAdLoadCallback() {
        });
    }

    /**
     * Shows the rewarded video; the callback hears whether the reward was earned. Returns false
     * when no video is loaded.
     */
    public boolean showRewardedAd(Activity activity, final AdsShowCallback callback) {
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            loadRewardedAd(activity.getApplicationContext());
            if (!rewardedAd.isLoaded()) {
                return false;
            }
        }
        final RewardedAd shown = rewardedAd;
        rewardedAd = null;
        shown.show(activity, new RewardedAdCallback() {
            private boolean rewarded = false;

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                rewarded = true;
            }

            @Override
            public void onRewardedAdClosed() {
                loadRewardedAd(activity.getApplicationContext());
                callback.onClose(rewarded);
            }
        });
        return true;
    }
}
