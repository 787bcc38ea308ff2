/*
 * Ends a TV interstitial show for one activity and caller callback, either on close or on failure
 * to show. Each path starts loading the next TV interstitial, clears the shared ad-showing flag
 * and then reports onInterstitialDismissed to the caller, which may be null.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialFullScreenRetryCallback extends FullScreenContentCallback {
    final Activity activity;
    final AdManager.AdsController.InterstitialShowCallback showCallback;

    InterstitialFullScreenRetryCallback(Activity activity, AdManager.AdsController.InterstitialShowCallback showCallback) {
        this.activity = activity;
        this.showCallback = showCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        // Only the close path empties AppState.interstitialAd; a failed show leaves the slot as it
        // is.
        AppState.interstitialAd = null;
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Dismiss");
        AdManager.AdsController adsController = AdManager.Companion;
        adsController.setAdShowing(false);
        adsController.loadTvInterstitial(activity);
        // The caller is told last, after the flag and the reload are handled, and anything it
        // throws is swallowed here.
        try { if (showCallback != null) showCallback.onInterstitialDismissed(); } catch (Throwable ignored) { }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        AdManager.AdsController adsController = AdManager.Companion;
        adsController.loadTvInterstitial(activity);
        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Failed To Show");
        adsController.setAdShowing(false);
        try { if (showCallback != null) showCallback.onInterstitialDismissed(); } catch (Throwable ignored) { }
    }
}
