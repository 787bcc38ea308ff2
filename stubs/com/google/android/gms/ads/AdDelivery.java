/*
 * Part of the stand-in for the Google Mobile Ads SDK (not served here). Not an SDK class: the shared
 * plumbing of the stand-in's loads and shows, which the SDK runs asynchronously on the main thread.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class AdDelivery {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdDelivery() {
    }

    /** A load is answered after the call returns: a non-empty ad unit id loads, an empty or null one fails. */
    public static void load(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(1, "Invalid ad unit id: " + adUnitId));
            } else {
                onLoaded.run();
            }
        });
    }

    /**
     * A show reports shown (then pays the reward, if any), then dismissed. The callback is read when
     * each report is delivered, so one set just after show() is the one told.
     */
    public static void show(Supplier<FullScreenContentCallback> callback, Runnable reward) {
        // Nothing is drawn, dismissal follows at once and showing never fails; the SDK dismisses
        // when the user closes the ad.
        MAIN.post(() -> {
            FullScreenContentCallback c = callback.get();
            if (c != null) c.onAdShowedFullScreenContent();
            if (reward != null) reward.run();
        });
        MAIN.post(() -> {
            FullScreenContentCallback c = callback.get();
            if (c != null) c.onAdDismissedFullScreenContent();
        });
    }
}
