/*
 * Puts a loaded TV rewarded ad into the shared AppState.rewardedAd slot and empties that slot when
 * loading fails, tracking each outcome. No retry is started on failure, so the slot stays empty
 * until another load is made.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class TvRewardedLoadCallback extends RewardedAdLoadCallback {
    TvRewardedLoadCallback() {
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        Intrinsics.checkNotNullParameter(rewardedAd, "rewardedAd");
        // A new load result replaces whatever ad the slot held.
        AppState.rewardedAd = rewardedAd;
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Failed");
        AppState.rewardedAd = null;
    }
}
