/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad is ever filled. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view; loadAd answers no fill. */
public class AdView extends View implements Ad {
    private final NoFillAd ad = new NoFillAd();

    /**
     * Placement id and size are ignored here, unlike in the SDK.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AbstractAdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void destroy() {
        ad.destroy();
    }
}
