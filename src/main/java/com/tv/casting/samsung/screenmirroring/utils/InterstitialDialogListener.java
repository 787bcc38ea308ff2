package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public final class InterstitialDialogListener implements DialogManager.AdsLoadingListener {

    final Activity activity;

    InterstitialDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(Dialog dialog) {
        InterstitialAd ad = AppState.interstitialAd;
        if (ad != null) {
            ad.show(activity);
        }
        // The flag is set even if the slot emptied while the dialog was up and nothing was shown.
        AdManager.Companion.setAdShowing(true);
    }
}
