package com.dx.mcbuilder.model;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * A list item that may carry a native ad instead of content.
 */
public class BaseModel {
    // transient: a stored building never carries its ad along
    private transient UnifiedNativeAd unifiedNativeAd;

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
