/* Stand-in for the AdsPlatform ad SDK, which no registry here serves: no interstitial is ever filled. */
package com.adsplatform;

import android.content.Context;

public class AdsPlatform {
    public interface CallbackResponse {
        void onClose(boolean isShowFB);
    }

    public static void init(Context context, String appId) {
    }

    /** There is no ad to show, so the caller hears at once that it closed, with no Facebook ad shown. */
    public static void showInterstitial(CallbackResponse callback) {
        callback.onClose(false);
    }
}
