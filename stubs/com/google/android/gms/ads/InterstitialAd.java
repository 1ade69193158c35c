/* Stand-in for Google Mobile Ads (AdMob), which no registry here serves: no ad is ever filled. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {
    public InterstitialAd(Context context) {
    }

    /**
     * Ignored here; the SDK's loadAd throws when no id is set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is ever loaded, so nothing opens. */
    public void show() {
    }
}
