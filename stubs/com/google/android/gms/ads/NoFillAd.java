/* Stand-in for Google Mobile Ads (AdMob), which no registry here serves: no ad is ever filled. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** What the stand-in's ads share: loadAd answers no fill on the main thread, as the SDK answers. */
class NoFillAd {
    private AdListener listener;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored; every load fails with no fill, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
