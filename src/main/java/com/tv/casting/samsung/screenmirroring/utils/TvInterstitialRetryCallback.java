/*
 * Loads a TV interstitial into AppState.interstitialAd for one activity and, on failure, retries
 * before falling back to the custom interstitial. The attempt count is the controller's shared
 * retryCount, read and written through the same getter and setter that TvNativeRetryListener uses.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class TvInterstitialRetryCallback extends InterstitialAdLoadCallback {

    final Activity activity;

    TvInterstitialRetryCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        super.onAdLoaded(interstitialAd);
        AppState.interstitialAd = interstitialAd;

        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Failed");
        AdManager.AdsController adsController = AdManager.Companion;
        adsController.setAdShowing(false);
        AppState.interstitialAd = null;
        // Example from a count of 0: the first failure sets it to 1 and reloads the TV ad; the
        // second failure sees 1, resets it to 0 and loads the custom ad, so the next round starts
        // fresh.
        if (adsController.getRetryCount() == 1) {
            adsController.setRetryCount(0);
            adsController.loadCustomInterstitial(activity);
        } else {
            adsController.setRetryCount(adsController.getRetryCount() + 1);
            adsController.loadTvInterstitial(activity);
        }
    }
}
