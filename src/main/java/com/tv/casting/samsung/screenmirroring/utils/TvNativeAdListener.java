/*
 * Reacts only to a failed native TV ad request: it logs the failure and hands it to
 * AdManager.AdsController.failNative on the shared controller, with no retry of its own.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class TvNativeAdListener extends AdListener {
    TvNativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Native - Failed");
        AdManager.AdsController.failNative(AdManager.Companion);
    }
}
