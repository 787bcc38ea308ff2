/*
 * Loads and shows interstitial, native and rewarded ads through the mobile ads SDK. Each load
 * method rereads the remote config, chooses the remote or bundled id by AppState.useLocalAdIds,
 * and sends a fresh request. The show methods take interstitial and rewarded ads from the AppState
 * slots, attach full-screen callbacks and answer through the small callback interfaces; when the
 * config has no usable id, the load methods clear those slots instead of requesting. A show with
 * an empty slot reports dismissed or failed at once, so a load must have filled the slot first.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.microsoft.appcenter.analytics.Analytics;
import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.Unit;

/**
 * Process-wide ad state shared by every screen. The fields are private and reached only through
 * the AdsController instance held in Companion, so there is exactly one retry counter, one showing
 * flag, one stored native callback and one reward type per process.
 */
public final class AdManager {

    /**
     * One counter is shared by the interstitial and native retry paths.
     * TvInterstitialRetryCallback and TvNativeRetryListener both read, bump and reset it, so a
     * failure on one ad format shifts where the next failure of the other format goes.
     */
    private static int retryCount;

    /**
     * Set true by the loading-dialog listeners when they show an interstitial. It is set back to
     * false on dismiss, on failure to show, and on interstitial load failure.
     */
    private static boolean adShowing;

    /**
     * Read again at the start of every load, so a config that arrives after this class
     * initialises, or replaces an earlier one, is the one the load uses.
     */
    private static RemoteConfigModel remoteConfig = MyApplication.Companion.getRemoteConfig();
    /**
     * Holds the callback from the most recent loadCustomNative or loadTvNative. A newer load
     * overwrites it, so failNative always reports to the latest caller. That may not be the caller
     * whose load failed.
     */
    private static AdsController.NativeAdCallback nativeCallback;
    /**
     * Taken from the reward item when a reward is earned. RewardedFullScreenCallback skips
     * onRewardDismissed while it is non-empty; showRewarded clears it before each show.
     */
    private static String rewardType;

    /**
     * Number of skipped showInterstitial calls before one tries to show, compared against
     * AppState.interstitialShowCount.
     */
    private static final int MAX_RETRY = 5;

    /**
     * The only AdsController instance, since the constructor is private; every read and write of
     * the private static state goes through it.
     */
    public static final AdsController Companion = new AdsController();

    /**
     * Holds no state of its own: its getters and setters act on AdManager's private statics, and
     * its load and show methods add the AppState ad slots.
     */
    public static final class AdsController {

        /**
         * A load chain ends in either onNativeLoaded with the ad or onNativeFailed. Loaded goes to
         * the callback captured by that load, failed goes to the stored one.
         */
        public interface NativeAdCallback {
            void onNativeLoaded(NativeAd ad);
            void onNativeFailed();
        }
        /**
         * The only outcome a caller hears. Skipped shows, missing ads and real closes all arrive
         * as onInterstitialDismissed.
         */
        public interface InterstitialShowCallback {
            void onInterstitialDismissed();
        }

        /**
         * onRewardEarned comes from the show listener. onRewardDismissed fires only if no reward
         * type has been recorded, and onRewardShowFailed fires when no ad is loaded or the show
         * fails.
         */
        public interface RewardedShowCallback {
            void onRewardEarned();
            void onRewardShowFailed();
            void onRewardDismissed();
        }

        private AdsController() {
        }

        /**
         * Always 5; showInterstitial compares AppState.interstitialShowCount against it, not
         * retryCount.
         */
        public final int getMaxRetry() {
            return AdManager.MAX_RETRY;
        }

        public final int getRetryCount() {
            return AdManager.retryCount;
        }

        public final NativeAdCallback getNativeCallback() {
            return AdManager.nativeCallback;
        }

        public final String getRewardType() {
            return AdManager.rewardType;
        }

        public final boolean isAdShowing() {
            return AdManager.adShowing;
        }

        /**
         * Public setter that nothing in this class calls, so every change to the shared count
         * comes from outside it.
         */
        public final void setRetryCount(int count) {
            AdManager.retryCount = count;
        }

        public final void setAdShowing(boolean showing) {
            AdManager.adShowing = showing;
        }

        public final void setNativeCallback(NativeAdCallback callback) {
            AdManager.nativeCallback = callback;
        }
        /**
         * showRewarded calls it with null before each show, and handleRewardEarned calls it with
         * the reward's type.
         */
        public final void setRewardType(String type) {
            AdManager.rewardType = type;
        }

        /**
         * Entry point the native failure listeners use to reach the stored callback.
         */
        public static final void failNative(AdsController handler) {
            // Static, so a listener can pass in the shared Companion; it calls notifyNativeFailure
            // on whatever instance it is given.
            handler.notifyNativeFailure();
        }

        /**
         * Does nothing when no native callback has been stored, so a failure with no listener is
         * dropped silently.
         */
        private final void notifyNativeFailure() {
            // The callback is read twice from the shared field, and the inner null check guards
            // the value that is actually called.
            if (getNativeCallback() != null) {
                NativeAdCallback callback = getNativeCallback();
                if (callback != null) {
                    callback.onNativeFailed();
                }
            }
        }

        /**
         * Custom and TV loads log different Analytics events before forwarding, while the local-id
         * path uses notifyNativeLoaded, which logs nothing. All three skip a null callback but
         * still log, and none catches an exception from the caller.
         */
        private static final void notifyCustomNativeLoaded(NativeAdCallback callback, NativeAd ad) {
            Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung Custom Ads - Native - Loaded");
            if (callback != null) callback.onNativeLoaded(ad);
        }

        private static final void notifyTvNativeLoaded(NativeAdCallback callback, NativeAd ad) {
            Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Native - Loaded");
            if (callback != null) callback.onNativeLoaded(ad);
        }

        private static final void notifyNativeLoaded(NativeAdCallback callback, NativeAd ad) {
            if (callback != null) callback.onNativeLoaded(ad);
        }

        /**
         * The reward type is stored before the callback runs. The dismiss callback that follows
         * then sees it and suppresses onRewardDismissed, so the caller gets earned or dismissed,
         * not both.
         */
        private static final void handleRewardEarned(RewardedShowCallback callback, RewardItem reward) {

            AdsController adsController = Companion;
            // Stored through Companion, in the same field showRewarded cleared before this show
            // began.
            adsController.setRewardType(reward.getType());
            Log.e("CustomAds", Intrinsics.stringPlus("showRewarded: ", adsController.getRewardType()));

            if (callback != null) {
                callback.onRewardEarned();
            }
        }

        /**
         * Requests the custom-unit interstitial; the result lands in AppState.interstitialAd via
         * CustomInterstitialLoadCallback. A null config, or a missing or blank id, clears the slot
         * instead of requesting. This is the last hop of the interstitial retry chain.
         */
        public final void loadCustomInterstitial(Activity activity) {
            // unit records how the method ended: Unit when a request was made or the slot was
            // cleared on purpose, null when the config or the id read back null.
            Unit unit;

            Intrinsics.checkNotNullParameter(activity, "activity");
            AdManager.remoteConfig = MyApplication.Companion.getRemoteConfig();
            // Example: a null config clears the slot, an id of only spaces clears it, and a real
            // id sends a request while leaving the current slot alone until the load callback
            // runs.
            if (AdManager.remoteConfig != null) {
                RemoteConfigModel remoteConfig = AdManager.remoteConfig;
                boolean z = false;
                if (remoteConfig != null) {
                    String interstitialCustom = remoteConfig.getInterstitialCustom();
                    if (interstitialCustom != null) {
                        // Blank means empty or whitespace only, so an id made of spaces counts as
                        // missing.
                        z = !StringsKt.isBlank(interstitialCustom);
                    }
                }
                if (z) {
                    RemoteConfigModel remoteConfig2 = AdManager.remoteConfig;
                    Boolean z2 = null;
                    if (remoteConfig2 != null) {
                        CharSequence interstitialCustom = remoteConfig2.getInterstitialCustom();
                        if (interstitialCustom != null) {
                            z2 = interstitialCustom.length() > 0;
                        }
                    }
                    // z2 comes from the same non-null id z just checked, so this check passes
                    // unless the config changed between the two reads.
                    Intrinsics.checkNotNull(z2);
                    if (z2) {
                        // One fresh default request per load, with no extras or targeting added.
                        AdRequest build = new AdRequest.Builder().build();

                        RemoteConfigModel remoteConfig3 = AdManager.remoteConfig;
                        if (remoteConfig3 == null) {
                            unit = null;
                        } else {
                            String interstitialCustom = remoteConfig3.getInterstitialCustom();
                            if (interstitialCustom == null) {
                                unit = null;
                            } else {
                                // Completion is asynchronous. The Request event below is logged as
                                // soon as the request is made, not when it succeeds.
                                InterstitialAd.load(
                                        activity,
                                        interstitialCustom,
                                        build,
                                        new CustomInterstitialLoadCallback()
                                );
                                Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung Custom Ads - Interstitial -  - Request");
                                unit = Unit.INSTANCE;
                            }
                        }

                    } else {
                        AppState.interstitialAd = null;
                        unit = Unit.INSTANCE;
                    }
                } else {
                    AppState.interstitialAd = null;
                    unit = Unit.INSTANCE;
                }
            } else {
                unit = null;
            }
            // unit stays null only when no request was made because of a null config or id. The
            // slot is then cleared so no stale ad is kept.
            if (unit == null) {
                AppState.interstitialAd = null;
            }
        }

        /**
         * With useLocalAdIds it loads R.string.interstitial_full_screen, whose callback never
         * retries. Otherwise it loads the remote id, whose callback retries once and then falls
         * back to loadCustomInterstitial.
         */
        public final void loadTvInterstitial(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            AdManager.remoteConfig = MyApplication.Companion.getRemoteConfig();
            // useLocalAdIds chooses the bundled string resource over the remote id, and with it a
            // different load callback and so a different retry behaviour.
            if (!AppState.useLocalAdIds) {
                Unit unit;

                // With no config the slot is cleared below and no Request event is logged.
                if (AdManager.remoteConfig == null) {
                    unit = null;
                } else {
                    RemoteConfigModel remoteConfig = AdManager.remoteConfig;
                    boolean z = false;
                    if (remoteConfig != null) {
                        String adInterstitialAdId1 = remoteConfig.getAdInterstitialAdId1();
                        if (adInterstitialAdId1 != null) {
                            z = !StringsKt.isBlank(adInterstitialAdId1);
                        }
                    }

                    if (z) {
                        RemoteConfigModel remoteConfig2 = AdManager.remoteConfig;
                        Boolean z2 = null;
                        if (remoteConfig2 != null) {
                            CharSequence adInterstitialAdId1 = remoteConfig2.getAdInterstitialAdId1();
                            if (adInterstitialAdId1 != null) {
                                z2 = adInterstitialAdId1.length() > 0;
                            }
                        }
                        Intrinsics.checkNotNull(z2);
                        if (z2) {

                            AdRequest build = new AdRequest.Builder().build();

                            RemoteConfigModel remoteConfig3 = AdManager.remoteConfig;
                            if (remoteConfig3 != null) {
                                String adInterstitialAdId1 = remoteConfig3.getAdInterstitialAdId1();
                                if (adInterstitialAdId1 != null) {
                                    // The retry callback is handed the activity, which any further
                                    // load it starts needs.
                                    InterstitialAd.load(
                                            activity,
                                            adInterstitialAdId1,
                                            build,
                                            new TvInterstitialRetryCallback(activity)
                                    );

                                }
                            }

                            // Logged whenever the id checks above passed, even if the load call
                            // just before was skipped because the config or id read back null.
                            Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Interstitial -  - Request");
                        } else {

                            AppState.interstitialAd = null;
                        }
                    } else {

                        // A blank or missing remote id clears the slot rather than keeping an
                        // earlier ad.
                        AppState.interstitialAd = null;
                    }
                    // Set for every non-null config, so the clear below runs only when the config
                    // itself is null.
                    unit = Unit.INSTANCE;
                }
                if (unit == null) {

                    AppState.interstitialAd = null;
                }
            } else {

                AdRequest build = new AdRequest.Builder().build();
                // The local path logs no Request event and never clears the slot itself.
                InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_full_screen), build, new TvInterstitialLoadCallback());
            }
        }

        /**
         * Stores the callback, then requests the custom native unit. A null config or a missing or
         * blank id reports onNativeFailed synchronously, once, without a request. This is the end
         * of the native retry chain.
         */
        public final void loadCustomNative(Activity activity, NativeAdCallback callback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            AdManager.remoteConfig = MyApplication.Companion.getRemoteConfig();
            // Stored before any check, so even a load that fails at once replaces the callback
            // that failNative would reach for an earlier load still in flight.
            Companion.setNativeCallback(callback);
            // unwrap does the job unit does in the interstitial loaders, but the blank-id failures
            // return early instead of setting it.
            Object unwrap;
            if (AdManager.remoteConfig == null) {
                unwrap = null;
            } else {
                RemoteConfigModel remoteConfig3 = AdManager.remoteConfig;
                boolean z = false;
                if (remoteConfig3 != null) {

                    String nativeCustom = remoteConfig3.getNativeCustom();
                    if (nativeCustom != null) {
                        z = !StringsKt.isBlank(nativeCustom);
                    }
                }
                if (z) {

                    RemoteConfigModel remoteConfig4 = AdManager.remoteConfig;
                    boolean z2 = false;
                    if (remoteConfig4 != null) {

                        CharSequence nativeCustom = remoteConfig4.getNativeCustom();
                        if (nativeCustom != null) {
                            z2 = nativeCustom.length() > 0;
                        }
                    }

                    if (z2) {

                        // The id is read again from the static config for the builder; it is the
                        // same value the checks above passed.
                        AdLoader build = new AdLoader.Builder(activity, AdManager.remoteConfig == null ? null : remoteConfig.getNativeCustom()).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            public final void onNativeAdLoaded(NativeAd nativeAd) {
                                // Success uses the callback captured here. Failure goes through
                                // failNative to the stored callback, which can differ if another
                                // native load started in between.
                                notifyCustomNativeLoaded(callback, nativeAd);
                            }
                        }).withAdListener(new CustomNativeAdListener()).build();
                        // A new AdLoader is built for each call and not kept anywhere in this
                        // class.
                        build.loadAd(new AdRequest.Builder().build());
                        Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung Custom Ads - Native - Request");
                        unwrap = Unit.INSTANCE;
                    } else {
                        // An exception thrown by the caller's onNativeFailed is caught and held
                        // here, so it never leaves the load method.
                        try { if (callback != null) callback.onNativeFailed(); } catch (Throwable ignored) { }
                        return;
                    }

                } else {
                    // A missing or blank id takes the same swallowed failure report with no
                    // request and no Request event.
                    try { if (callback != null) callback.onNativeFailed(); } catch (Throwable ignored) { }
                    return;
                }
            }
            // unwrap is null only when the config was null. That is the third path that reports
            // failure without a request.
            if (unwrap == null) {
                try { if (callback != null) callback.onNativeFailed(); } catch (Throwable ignored) { }
            }
        }

        /**
         * Same contract as loadCustomNative, but for the remote or local native id. On failure the
         * remote path retries through TvNativeRetryListener. The local path (R.string.native_ads)
         * reports failure at once, and its success logs no Loaded event.
         */
        public final void loadTvNative(Activity activity, NativeAdCallback callback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            AdManager.remoteConfig = MyApplication.Companion.getRemoteConfig();
            Companion.setNativeCallback(callback);
            if (!AppState.useLocalAdIds) {
                Object unwrap;
                if (AdManager.remoteConfig == null) {
                    unwrap = null;
                } else {
                    RemoteConfigModel remoteConfig3 = AdManager.remoteConfig;
                    boolean z = false;
                    if (remoteConfig3 != null) {
                        String adNativeAdId1 = remoteConfig3.getAdNativeAdId1();
                        if (adNativeAdId1 != null) {
                            z = !StringsKt.isBlank(adNativeAdId1);
                        }
                    }

                    if (z) {

                        RemoteConfigModel remoteConfig4 = AdManager.remoteConfig;
                        boolean z2 = false;
                        if (remoteConfig4 != null) {

                            CharSequence adNativeAdId1 = remoteConfig4.getAdNativeAdId1();
                            if (adNativeAdId1 != null) {
                                z2 = adNativeAdId1.length() > 0;
                            }
                        }
                        if (z2) {

                            AdLoader adLoader = new AdLoader.Builder(activity, AdManager.remoteConfig == null ? null : remoteConfig.getAdNativeAdId1()).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                public final void onNativeAdLoaded(NativeAd nativeAd) {
                                    notifyTvNativeLoaded(callback, nativeAd);
                                }
                            }).withAdListener(new TvNativeRetryListener(activity, callback)).build();
                            adLoader.loadAd(new AdRequest.Builder().build());
                            Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Native - Request");
                            unwrap = Unit.INSTANCE;

                        } else {
                            try { if (callback != null) callback.onNativeFailed(); } catch (Throwable ignored) { }
                            return;
                        }

                    } else {
                        try { if (callback != null) callback.onNativeFailed(); } catch (Throwable ignored) { }
                        return;
                    }
                }
                if (unwrap == null) {
                    try { if (callback != null) callback.onNativeFailed(); } catch (Throwable ignored) { }

                }
            } else {

                // TvNativeAdListener is built with no arguments, so it holds neither the activity
                // nor this load's callback.
                AdLoader adLoader = new AdLoader.Builder(activity, activity.getResources().getString(R.string.native_ads)).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    public final void onNativeAdLoaded(NativeAd nativeAd) {
                        notifyNativeLoaded(callback, nativeAd);
                    }
                }).withAdListener(new TvNativeAdListener()).build();
                // No Request event is logged for the local id.
                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        /**
         * Loads a rewarded ad into AppState.rewardedAd. Neither path retries on failure; a null
         * config or a missing or blank remote id just clears the slot.
         */
        public final void loadTvRewarded(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            AdManager.remoteConfig = MyApplication.Companion.getRemoteConfig();
            if (!AppState.useLocalAdIds) {
                Unit unit;

                if (AdManager.remoteConfig != null) {
                    RemoteConfigModel remoteConfig = AdManager.remoteConfig;
                    boolean z = false;
                    if (remoteConfig != null) {
                        String adRewardAdId1 = remoteConfig.getAdRewardAdId1();
                        if (adRewardAdId1 != null) {
                            z = !StringsKt.isBlank(adRewardAdId1);
                        }
                    }
                    if (z) {

                        RemoteConfigModel remoteConfig2 = AdManager.remoteConfig;
                        Boolean z2 = null;
                        if (remoteConfig2 != null) {

                            CharSequence adRewardAdId1 = remoteConfig2.getAdRewardAdId1();
                            if (adRewardAdId1 != null) {
                                z2 = adRewardAdId1.length() > 0;
                            }
                        }
                        // Passes for the same reason as the matching check in
                        // loadCustomInterstitial.
                        Intrinsics.checkNotNull(z2);
                        if (z2) {

                            AdRequest build = new AdRequest.Builder().build();

                            RemoteConfigModel remoteConfig3 = AdManager.remoteConfig;
                            // A config or id that reads null at this point leaves unit null, which
                            // clears the slot below.
                            if (remoteConfig3 == null) {
                                unit = null;
                            } else {
                                String adRewardAdId1 = remoteConfig3.getAdRewardAdId1();
                                if (adRewardAdId1 == null) {
                                    unit = null;
                                } else {
                                    RewardedAd.load(activity, adRewardAdId1, build, new TvRewardedLoadCallback());

                                    Analytics.trackEvent("(1.6)Cast & Remote Control for Samsung TV Ads  - Reward - Request");
                                    unit = Unit.INSTANCE;
                                }
                            }
                        } else {

                            AppState.rewardedAd = null;
                            unit = Unit.INSTANCE;
                        }
                    } else {
                        // A blank or missing id clears any earlier rewarded ad.
                        AppState.rewardedAd = null;
                        unit = Unit.INSTANCE;
                    }
                } else {
                    unit = null;
                }
                // Reached only for a null config or id, where no request was made.
                if (unit == null) {
                    AppState.rewardedAd = null;
                }
            } else {
                AdRequest build2 = new AdRequest.Builder().build();
                // The local path uses TvRewardedLoadCallbackSimple and logs no Request event.
                RewardedAd.load(activity, activity.getResources().getString(R.string.reward_ads), build2, new TvRewardedLoadCallbackSimple());
            }
        }

        // Unless isFromLoading is set, the ad is only shown once the skip counter reaches getMaxRetry().
        public final void showInterstitial(Activity activity, boolean isFromLoading, InterstitialShowCallback callback) {

            // Three branches: a loading call shows at once when an ad is ready, and otherwise the
            // skip counter decides. Every branch that has nothing to show reports dismissed
            // synchronously.
            Intrinsics.checkNotNullParameter(activity, "activity");
            // A loading call bypasses the skip counter and leaves it untouched.
            if (isFromLoading) {
                if (AppState.interstitialAd != null) {
                    DialogManager dialogManager = new DialogManager(activity);
                    // The dialog listener shows the ad when the dialog reports loaded, and the
                    // full-screen callback then reloads and notifies the caller on dismiss.
                    dialogManager.showAdsLoadingDialog(activity, new InterstitialDialogListener(activity));

                    InterstitialAd interstitialAd = AppState.interstitialAd;
                    if (interstitialAd == null) {
                        return;
                    }
                    // The callback is attached after the dialog call, from a second read of the
                    // slot. If that read is null, the method returns without calling the caller
                    // back.
                    interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenRetryCallback(activity, callback));
                } else {

                    // No ad is ready, so a load starts for next time and the caller is told
                    // dismissed at once so it can continue.
                    AppUtils.log("CustomAds", "showInterstitial else....");
                    // The TV interstitial load is started, not the custom one.
                    loadTvInterstitial(activity);
                    try { if (callback != null) callback.onInterstitialDismissed(); } catch (Throwable ignored) { }

                }
            } else if (AppState.interstitialShowCount != getMaxRetry()) {

                // With MAX_RETRY 5, calls that find the count at 0 to 4 only bump it and report
                // dismissed. The call that finds 5 resets it and tries to show, so at most one in
                // six non-loading calls shows an ad.
                Log.e("CustomAds", Intrinsics.stringPlus("showInterstitial: ", Integer.valueOf(AppState.interstitialShowCount)));
                // Example: a count of 3 becomes 4, and the caller goes on as if an ad had closed.
                AppState.interstitialShowCount++;
                Log.e("CustomAds", Intrinsics.stringPlus("showInterstitial after...: ", Integer.valueOf(AppState.interstitialShowCount)));
                try { if (callback != null) callback.onInterstitialDismissed(); } catch (Throwable ignored) { }

            } else {

                // The count resets even when no ad is ready, so a missing ad costs a full round of
                // skips before the next try.
                AppState.interstitialShowCount = 0;
                if (AppState.interstitialAd != null) {
                    DialogManager dialogManager = new DialogManager(activity);
                    // This path uses InterstitialDialogListenerAlt and
                    // InterstitialFullScreenCallback, where the loading path uses
                    // InterstitialDialogListener and InterstitialFullScreenRetryCallback.
                    dialogManager.showAdsLoadingDialog(activity, new InterstitialDialogListenerAlt(activity));

                    InterstitialAd interstitialAd = AppState.interstitialAd;
                    if (interstitialAd == null) {
                        return;
                    }
                    // Same second read as the loading path: a null slot here returns without
                    // notifying the caller.
                    interstitialAd.setFullScreenContentCallback(new InterstitialFullScreenCallback(activity, callback));
                } else {

                    AppUtils.log("CustomAds", "showInterstitial else....");
                    loadTvInterstitial(activity);
                    try { if (callback != null) callback.onInterstitialDismissed(); } catch (Throwable ignored) { }

                }
            }
        }

        /**
         * Shows the loaded rewarded ad if there is one. There is no skip counter here, and nothing
         * reloads a rewarded ad after showing.
         */
        public final void showRewarded(Activity activity, RewardedShowCallback callback) {
            Intrinsics.checkNotNullParameter(activity, "activity");

            // The method never clears the slot, so after the show the same ad object is still in
            // AppState.rewardedAd.
            RewardedAd rewardedAd = AppState.rewardedAd;
            if (rewardedAd != null) {
                // Each show starts with no reward, so a close before this ad's reward is reported.
                Companion.setRewardType(null);

                if (rewardedAd != null) {
                    rewardedAd.show(activity, rewardItem -> {
                        handleRewardEarned(callback, rewardItem);
                    });

                }

                RewardedAd rewardedAd2 = AppState.rewardedAd;
                if (rewardedAd2 != null) {
                    // The full-screen callback is attached after show is called, from a fresh read
                    // of the slot. If the slot is null by then, no callback is attached and only
                    // the reward listener can report.
                    rewardedAd2.setFullScreenContentCallback(new RewardedFullScreenCallback(callback));
                }

            } else {

                AppUtils.log("CustomAds", "showRewardedAds else....");
                // No ad is loaded: failure is reported synchronously and, unlike the interstitial
                // path, no new load is started.
                if (callback != null) callback.onRewardShowFailed();

            }
        }
    }
}
