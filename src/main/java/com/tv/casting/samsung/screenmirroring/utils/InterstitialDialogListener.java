package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialDialogListener implements DialogManager.AdsLoadingListener {

    final Activity activity;
    // The ad showInterstitial gives the caller's callback to; a load that ends while the dialog is
    // up replaces AppState.interstitialAd with an ad that would never report back.
    final InterstitialAd ad = AppState.interstitialAd;

    InterstitialDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(Dialog dialog) {
        if (ad != null) {
            ad.show(activity);
        }
        // The flag is set even if nothing was shown.
        AdManager.Companion.setAdShowing(true);
    }
}
