/*
 * Listens to a native ad request reported under the custom-ads analytics name and reacts only to
 * failure: it logs the event, then hands the failure to AdManager.AdsController.failNative on the
 * shared controller.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class CustomNativeAdListener extends AdListener {
    CustomNativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung Custom Ads - Native - Failed");
        AdManager.AdsController.failNative(AdManager.Companion);
    }
}
