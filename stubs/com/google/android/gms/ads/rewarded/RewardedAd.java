/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdDelivery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /** The reward is the one set up for the ad unit; the stand-in names it after the unit. */
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        AdDelivery.load(adUnitId, () -> callback.onAdLoaded(new RewardedAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Reports shown, pays the reward to the listener, then reports dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The activity is ignored and the reward is paid at once; the SDK pays only after the user
        // watches the ad.
        AdDelivery.show(() -> fullScreenContentCallback, () -> listener.onUserEarnedReward(new RewardItem(adUnitId)));
    }
}
