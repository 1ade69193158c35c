/* Stand-in for Google Mobile Ads (AdMob), which no registry here serves: no ad is ever filled. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** An empty banner view; loadAd answers no fill. */
public class AdView extends View {
    private final NoFillAd ad = new NoFillAd();

    /**
     * adSize and adUnitId attributes are ignored here, unlike the SDK's.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    public void destroy() {
        ad.destroy();
    }
}
