/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad is ever filled. */
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NoFillAd {
    /**
     * Lacks the SDK's registerViewForInteraction and ad text getters.
     */
    public NativeBannerAd(Context context, String placementId) {
    }
}
