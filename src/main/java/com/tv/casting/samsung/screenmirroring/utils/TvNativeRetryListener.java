/*
 * Retries a failed native TV ad once for the same activity and callback, then falls back to the
 * custom native ad. Success is not handled here, and only failures change the shared retryCount.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class TvNativeRetryListener extends AdListener {

    final Activity activity;
    final AdManager.AdsController.NativeAdCallback callback;

    TvNativeRetryListener(Activity activity, AdManager.AdsController.NativeAdCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Native - Failed");
        AdManager.AdsController adsController = AdManager.Companion;
        // From a count of 0, the first failure stores 1 and calls loadTvNative again; the next
        // failure resets the count to 0 and calls loadCustomNative.
        if (adsController.getRetryCount() == 1) {
            adsController.setRetryCount(0);
            adsController.loadCustomNative(activity, callback);
        } else {
            adsController.setRetryCount(adsController.getRetryCount() + 1);
            adsController.loadTvNative(activity, callback);
        }
    }
}
