/*
 * Requests an Audience Network native banner and lets the load result decide whether the given
 * container is visible.
 */
package com.obmeren.wifi.passwordpro.utils;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;

public class NativeBannerAdHelper {
    /** Loads the native banner into its container, which is hidden when no ad comes. */
    public static void loadNativeBannerAd(final NativeAdLayout container, Context context) {
        NativeBannerAd nativeBannerAd = new NativeBannerAd(context, "YOUR_FB_NATIVE_BANNER_PLACEMENT_ID");
        nativeBannerAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Until one of these callbacks arrives, the container keeps the visibility its
                // layout gave it. MainActivityTest expects it to be GONE when no ad is served.
                container.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                container.setVisibility(View.VISIBLE);
            }
        });
        nativeBannerAd.loadAd();
    }
}
