// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): no rewarded ad ever
// loads, unless a test first calls loadTestAd(boolean). Callbacks are delivered synchronously.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    /** Error code reported when no ad is available. */
    private static final int ERROR_CODE_NO_FILL = 3;

    /** Set by loadTestAd: null = no test ad pending, otherwise whether showing it grants a reward. */
    private static Boolean pendingTestAd;

    private boolean loaded;
    private boolean grantsReward;

    public RewardedAd(Context context, String adUnitId) {
    }

    /** Test hook: the next loadAd (on any RewardedAd) succeeds; showing it grants a reward if {@code rewarded}. */
    public static synchronized void loadTestAd(boolean rewarded) {
        pendingTestAd = rewarded;
    }

    private static synchronized Boolean takePendingTestAd() {
        Boolean pending = pendingTestAd;
        pendingTestAd = null;
        return pending;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        Boolean pending = takePendingTestAd();
        if (pending != null) {
            loaded = true;
            grantsReward = pending;
            if (callback != null) callback.onRewardedAdLoaded();
        } else {
            loaded = false;
            if (callback != null) callback.onRewardedAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad once: opened, then earned reward (if it grants one), then closed. Does nothing if none is loaded. */
    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) return;
        loaded = false;
        if (callback == null) return;
        callback.onRewardedAdOpened();
        if (grantsReward) {
            callback.onUserEarnedReward(new RewardItem() {
                @Override
                public String getType() {
                    return "reward";
                }

                @Override
                public int getAmount() {
                    return 1;
                }
            });
        }
        callback.onRewardedAdClosed();
    }
}
