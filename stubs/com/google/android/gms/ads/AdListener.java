/* Stand-in for the Google Mobile Ads SDK (not served here): only the members this app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
