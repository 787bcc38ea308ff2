/*
 * Stores a TV rewarded ad in AppState.rewardedAd when it loads and clears the slot on failure,
 * logging each outcome before the slot changes.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class TvRewardedLoadCallbackSimple extends RewardedAdLoadCallback {
    TvRewardedLoadCallbackSimple() {
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        Intrinsics.checkNotNullParameter(rewardedAd, "rewardedAd");
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Loaded");
        // The slot takes the newest load result, replacing any ad it still held.
        AppState.rewardedAd = rewardedAd;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Failed");
        // A failed load starts no new request, so the slot stays empty until another load
        // succeeds.
        AppState.rewardedAd = null;
    }
}
