/*
 * Receives the result of an interstitial load reported under the custom-ads analytics name and
 * keeps the shared AppState.interstitialAd slot in step with it. A loaded ad goes into the slot,
 * which the TV load callbacks also write, so whichever load finishes last is the one kept.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class CustomInterstitialLoadCallback extends InterstitialAdLoadCallback {
    CustomInterstitialLoadCallback() {
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        super.onAdLoaded(interstitialAd);

        AppState.interstitialAd = interstitialAd;

        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung Custom Ads - Interstitial -  - Loaded");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
        super.onAdFailedToLoad(loadAdError);
        // On failure the slot is emptied and the showing flag cleared, so no stale ad remains and
        // the flag does not stay set.
        AppState.interstitialAd = null;
        AdManager.Companion.setAdShowing(false);
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung Custom Ads - Interstitial -  - Failed");
    }
}
