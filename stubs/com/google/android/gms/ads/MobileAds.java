// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): initialization does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to initialize: the stand-in never serves ads.
    }
}
