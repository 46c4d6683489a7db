// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.UnifiedNativeAd): the stand-in never creates one.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
