package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.microsoft.appcenter.analytics.Analytics;

import j6.Intrinsics;

import x5.Result;
import x5.ResultKt;
import x5.Unit;

/**
 * Attached on the counter path of showInterstitial. Each ad is shown once, so both outcomes start
 * a new load and always report dismissed to the caller.
 */
public final class InterstitialFullScreenCallback extends FullScreenContentCallback {
    final Activity activity;
    final ContentRouter.AdsController.InterstitialShowCallback showCallback;

    InterstitialFullScreenCallback(Activity activity, ContentRouter.AdsController.InterstitialShowCallback showCallback) {
        this.activity = activity;
        this.showCallback = showCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Object m;
        super.onAdDismissedFullScreenContent();
        Unit unit = null;
        // The shown ad cannot be shown again, so the slot is emptied before the reload begins. The
        // new load then fills it or leaves it null.
        AppState.interstitialAd = null;
        Analytics.O("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Dismiss");
        ContentRouter.AdsController adsController = ContentRouter.Companion;
        // Unlike the loading path, the reload starts before the showing flag is cleared. A
        // synchronous load failure would clear it first either way.
        adsController.loadTvInterstitial(activity);
        adsController.setAdShowing(false);
        ContentRouter.AdsController.InterstitialShowCallback interstitialShowCallback = showCallback;
        // An exception from the caller's callback is caught here and goes no further.
        try {
            Result.Companion companion = Result.Companion;
            if (interstitialShowCallback != null) {
                interstitialShowCallback.onInterstitialDismissed();
                unit = Unit.INSTANCE;
            }
            m = Result.b(unit);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            m = Result.b(ResultKt.createFailure(th));
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Object m;
        Intrinsics.checkNotNullParameter(adError, "adError");
        super.onAdFailedToShowFullScreenContent(adError);
        Analytics.O("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Failed To Show");
        ContentRouter.AdsController adsController = ContentRouter.Companion;
        // The slot is not emptied here. The ad that failed to show stays there until this reload's
        // callback replaces it, or clears it on failure.
        adsController.loadTvInterstitial(activity);
        adsController.setAdShowing(false);
        ContentRouter.AdsController.InterstitialShowCallback interstitialShowCallback = showCallback;
        try {
            Result.Companion companion = Result.Companion;
            Unit unit;
            if (interstitialShowCallback == null) {
                unit = null;
            } else {
                // The caller gets onInterstitialDismissed on failure too, so it continues the same
                // way as after a normal close.
                interstitialShowCallback.onInterstitialDismissed();
                unit = Unit.INSTANCE;
            }
            m = Result.b(unit);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            m = Result.b(ResultKt.createFailure(th));
        }
    }
}
