/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad is ever filled. */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends NoFillAd {
    /**
     * Arguments are ignored; the SDK's ad requests for this placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** Never loaded here, so there is nothing to show. */
    public boolean show() {
        return false;
    }
}
