package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.microsoft.appcenter.analytics.Analytics;

import j6.Intrinsics;

/**
 * Failure listener for the local native id. There is no retry; failure goes straight to the stored
 * native callback.
 */
public final class TvNativeAdListener extends AdListener {
    TvNativeAdListener() {
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        Analytics.O("(1.6)Cast & Remote Control for Samsung TV Ads  - Native - Failed");
        ContentRouter.AdsController.failNative(ContentRouter.Companion);
    }
}
