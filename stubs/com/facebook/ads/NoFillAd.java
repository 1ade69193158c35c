/* Stand-in for the Facebook Audience Network SDK, which no registry here serves: no ad is ever filled. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** What the stand-in's ads share: loadAd answers no fill on the main thread, as the SDK answers. */
class NoFillAd implements Ad {
    private AbstractAdListener listener;

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    /**
     * No request is sent; every load fails with NO_FILL, unlike the SDK.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(NoFillAd.this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
