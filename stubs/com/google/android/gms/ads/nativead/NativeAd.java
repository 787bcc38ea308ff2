/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. */
package com.google.android.gms.ads.nativead;

/** A loaded native ad; the stand-in's headline names the ad unit it was loaded from. */
public class NativeAd {
    private final String headline;

    public NativeAd(String adUnitId) {
        this.headline = "Ad: " + adUnitId;
    }

    public String getHeadline() {
        return headline;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
