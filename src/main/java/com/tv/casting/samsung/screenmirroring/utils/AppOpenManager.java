/*
 * Keeps one app open ad ready and tries to show it each time the app process comes to the
 * foreground. The constructor registers for activity callbacks, which keep currentActivity
 * pointing at the latest created, started or resumed activity, and for process lifecycle events,
 * which route ON_START into onStart. onStart tries showAdIfAvailable and then loadAd. An ad is
 * shown behind a loading dialog from DialogManager, and the full-screen callbacks close that
 * dialog, drop the used or failed ad and request the next one. The static isShowingAd flag and the
 * appOpenAd field together decide whether a new show may start.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel;

/**
 * Prefetches App Open Ads.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * The loaded ad waiting to be shown. A non-null value is exactly what isAdLoaded reports. It
     * is cleared after the ad is dismissed or fails to show, so a fresh one is requested.
     */
    public AppOpenAd appOpenAd = null;
    /**
     * Static, so every instance shares it. It is set only once the ad is on screen, and reset when
     * the ad is dismissed, fails to show, or a load fails.
     */
    private static boolean isShowingAd = false;
    private final MyApplication application;
    /**
     * Last activity seen in onActivityCreated, onActivityStarted or onActivityResumed. Any
     * destroyed activity resets it to null, whichever activity that was.
     */
    private Activity currentActivity;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private RemoteConfigModel remoteConfig = null;
    /**
     * Loading dialog opened before show(), kept so the full-screen callbacks can dismiss it.
     */
    private Dialog dialog = null;

    public AppOpenManager(MyApplication application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Remote config is read unless the stored config string is empty. When it is empty,
        // remoteConfig stays null and loadAd requests nothing outside debug builds.
        if (MyApplication.Companion.getApplication().getPreferenceStore().getRemoteConfig() == null ||
                !MyApplication.Companion.getApplication().getPreferenceStore().getRemoteConfig().isEmpty()) {
            remoteConfig = MyApplication.loadRemoteConfig();
        }
    }

    /**
     * A fresh default request is built for each load, with nothing added to it.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppUtils.log("AppOpenManager", "onStart");

        // The show is skipped only while the current activity's name contains "SplashActivity";
        // with no tracked activity it is still attempted. loadAd runs afterwards in every case and
        // returns at once if an ad is still held, for example one the loading dialog is about to
        // show.
        if (currentActivity == null || currentActivity.getLocalClassName() == null || !currentActivity.getLocalClassName().contains("SplashActivity")) {
            showAdIfAvailable();
        }
        loadAd();
    }

    /**
     * Request an ad.
     */
    public void loadAd() {

        // Only a held ad stops a new request, and no flag tracks a request in flight. So when
        // showAdIfAvailable finds no ad and calls loadAd, the call from onStart issues a second
        // request.
        if (isAdLoaded()) {
            AppUtils.log("AppOpenManager", "fetchAd: ");
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(@androidx.annotation.NonNull AppOpenAd ad) {
                super.onAdLoaded(appOpenAd);
                AppUtils.log("AppOpenManager", "onAdLoaded: ");
                // Storing the ad here makes isAdLoaded true and lets the next showAdIfAvailable
                // proceed.
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(@androidx.annotation.NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // A failed load is not retried here. The next attempt comes from the next onStart,
                // or from a showAdIfAvailable call that finds no ad.
                isShowingAd = false;
                AppUtils.log("AppOpenManager", "error in loading");
            }
        };
        AdRequest request = createAdRequest();
        // Outside debug builds the unit id comes from remote config. It must be non-null,
        // non-empty and not the text "null", otherwise no request is made. Debug builds always use
        // the fixed id below.
        if (!AppState.isDebug) {
            if (remoteConfig != null && remoteConfig.getAdAppOpenAdId1() != null && !remoteConfig.getAdAppOpenAdId1().equalsIgnoreCase("null") && !remoteConfig.getAdAppOpenAdId1().isEmpty()) {
                AppOpenAd.load(application, remoteConfig.getAdAppOpenAdId1(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
            }
        } else {
            AppOpenAd.load(application, "ca-app-pub-3940256099942544/3419835294", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }


    public boolean isAdLoaded() {
        if (appOpenAd != null) {
            return true;
        }
        return false;
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    public void showAdIfAvailable() {
        Log.e("AppOpenManager", "showAdIfAvailable: isShowingAd->" + isShowingAd);
        Log.e("AppOpenManager", "showAdIfAvailable: isAdAvailable->" + isAdLoaded());
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        if (!isShowingAd && isAdLoaded()) {
            AppUtils.log("AppOpenManager", "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Set the reference to null so isAdLoaded() returns false.
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                Log.d("AppOpenManager", "onAdDismissedFullScreenContent");

                                appOpenAd = null;
                                isShowingAd = false;
                                // The used ad was dropped just above, so isAdLoaded no longer
                                // stops this loadAd and the next ad is fetched.
                                loadAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On an exception only isShowingAd is reset, and no new load is
                                // started here.
                                isShowingAd = false;
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.e("AppOpenManager", "onAdFailedToShowFullScreenContent: ");
                            // The loading dialog opened before show() closes, and the failed ad is
                            // dropped so that loadAd() fetches a new one.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            isShowingAd = true;
                        }
                    };

            // The callback is attached before any show call so the dismiss and failure paths can
            // clean up.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            AppUtils.log("AppOpenManager", "Will show ad.....1");
            // While AdManager reports another ad showing, nothing is shown and the ad is kept for
            // the next foreground start.
            if (!AdManager.Companion.isAdShowing()) {
                AppUtils.log("AppOpenManager", "Will show ad.....2");
                AppUtils.log("AppOpenManager", "Will show ad.....2.1 currentActivity->" + (currentActivity == null ? "currentActivity is null" : "currentActivity is not null"));
                AppUtils.log("AppOpenManager", "Will show ad.....2.2 MyApplication.Companion.currentActivity()->" + (MyApplication.Companion.getActivity() == null ? "My currentActivity is null" : "My currentActivity is not null"));

                // With no tracked activity, the ad is shown over the activity held by
                // MyApplication; if that is null too, nothing happens.
                if (currentActivity == null) {
                    if (MyApplication.Companion.getActivity() != null) {
                        AppUtils.log("AppOpenManager", "Will show ad.....3");
                        DialogManager dialogManager = new DialogManager(MyApplication.Companion.getActivity());
                        dialogManager.showAdsKeepLoadingDialog(MyApplication.Companion.getActivity(), new DialogManager.AdsLoadingListener() {
                            @Override
                            public void onLoaded(Dialog dialog) {
                                // The dialog is stored before show() so the dismiss and failure
                                // callbacks find it. The ad itself appears only once DialogManager
                                // reports the dialog loaded.
                                AppOpenManager.this.dialog = dialog;
                                appOpenAd.show(MyApplication.Companion.getActivity());
                            }
                        });
                    }
                } else {
                    AppUtils.log("AppOpenManager", "Will show ad.....3");
                    // When the tracked activity is the ads library's own AdActivity, the ad is
                    // shown over the activity held by MyApplication instead. The method returns if
                    // there is none.
                    if (currentActivity instanceof AdActivity) {
                        if (MyApplication.Companion.getActivity() == null) {
                            return;
                        }
                        AppUtils.log("AppOpenManager", "Will show ad.....3");
                        DialogManager dialogManager = new DialogManager(MyApplication.Companion.getActivity());
                        dialogManager.showAdsKeepLoadingDialog(MyApplication.Companion.getActivity(), new DialogManager.AdsLoadingListener() {
                            @Override
                            public void onLoaded(Dialog dialog) {
                                AppOpenManager.this.dialog = dialog;
                                appOpenAd.show(MyApplication.Companion.getActivity());
                            }
                        });
                    } else {
                        // The ad shows over the activity it was requested for, even if another
                        // activity's destroy has cleared currentActivity in the meantime.
                        Activity requested = currentActivity;
                        DialogManager dialogManager = new DialogManager(requested);
                        dialogManager.showAdsKeepLoadingDialog(requested, new DialogManager.AdsLoadingListener() {
                            @Override
                            public void onLoaded(Dialog dialog) {
                                AppOpenManager.this.dialog = dialog;
                                appOpenAd.show(requested);
                            }
                        });
                    }
                }
            } else {
                AppUtils.log("AppOpenManager", "Will show ad.....3");
            }
        } else {
            AppUtils.log("AppOpenManager", "Can not show ad.");
            // With no ad held, this starts a load. If an ad is held while isShowingAd is true,
            // loadAd returns at once.
            loadAd();
        }
    }
}
