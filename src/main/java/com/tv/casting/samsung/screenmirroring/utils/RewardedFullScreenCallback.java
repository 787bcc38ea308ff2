/*
 * Reports how a shown rewarded ad ended to the caller's RewardedShowCallback, which may be null. A
 * close empties AppState.rewardedAd and calls onRewardDismissed only when AdManager's shared
 * reward type is still null or empty. A failure to show empties the slot and calls
 * onRewardShowFailed, and a successful show is only tracked.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class RewardedFullScreenCallback extends FullScreenContentCallback {

    final AdManager.AdsController.RewardedShowCallback callback;

    RewardedFullScreenCallback(AdManager.AdsController.RewardedShowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        Log.e("CustomAds", "onAdDismissedFullScreenContent: ");
        AppState.rewardedAd = null;
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Dismiss");
        // Both null and an empty string count as no reward here, so either one lets
        // onRewardDismissed run; a type of even one character returns before the caller is told.
        CharSequence rewardType = AdManager.Companion.getRewardType();
        // A non-empty reward type means onRewardEarned was already delivered, so the close is not
        // reported again. showRewarded clears the shared type before each show.
        if (!(rewardType == null || rewardType.length() == 0)) return;
        AdManager.AdsController.RewardedShowCallback rewardedShowCallback = callback;
        if (rewardedShowCallback != null) {
            rewardedShowCallback.onRewardDismissed();
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        Log.e("CustomAds", "onAdFailedToShowFullScreenContent: ");
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Failed To Show");
        // The failed ad is dropped from the slot; the caller's onRewardShowFailed loads the next one.
        AppState.rewardedAd = null;
        AdManager.AdsController.RewardedShowCallback rewardedShowCallback = callback;
        if (rewardedShowCallback != null) {
            rewardedShowCallback.onRewardShowFailed();
        }
    }

    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();
        // A successful show changes no state; the slot keeps the ad until the dismiss path empties
        // it.
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Show");
    }
}
