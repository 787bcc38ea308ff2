/*
 * Stores a TV interstitial in the shared AppState.interstitialAd slot when it loads and empties
 * the slot when loading fails. No further load is started on failure, so the slot stays empty
 * until another load is requested.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class TvInterstitialLoadCallback extends InterstitialAdLoadCallback {
    TvInterstitialLoadCallback() {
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
        // The showing flag is cleared on failure so it does not stay set when no ad arrived.
        AdManager.Companion.setAdShowing(false);
        AppState.interstitialAd = null;
    }
}
