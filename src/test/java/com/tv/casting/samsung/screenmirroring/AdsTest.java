/*
 * Robolectric tests that drive AdManager's companion controller and AppOpenManager after AppRun's
 * servers start once per class, checking counters and AppState fields rather than ad content.
 * Every callback increments one slot of the n array, so each test asserts a count or a joined
 * string of counts. until is the shared wait: it runs the main looper in 100 ms steps while real
 * time passes, so posted work and background loads both finish. setUp resets AppState's ad fields
 * and waits for the app's own config fetch, then installs known ids.
 */
package com.tv.casting.samsung.screenmirroring;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.tv.casting.samsung.screenmirroring.activities.PermissionActivity;
import com.tv.casting.samsung.screenmirroring.activities.SplashActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppOpenManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AdManager's interstitial, native and rewarded flows and id fallbacks; AppOpenManager. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The Kotlin companion object, used through its AdsController type.
     */
    private static final AdManager.AdsController ADS = AdManager.Companion;
    /**
     * Shared prefix of every ad unit id the tests install; each id adds its own suffix.
     */
    private static final String ID = "ca-app-pub-3940256099942544/";
    private Activity host;
    /**
     * JUnit creates a new instance for each test, so every test starts with all counters at zero.
     */
    private final int[] n = new int[5]; // dismissed, earned, failed, native loaded, native failed

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void setUp() throws Exception {
        AppRun.wifiUp();
        // AppState is static, process-wide state, so each ad field is cleared to keep loads and
        // counts from earlier tests out.
        AppState.interstitialAd = null; AppState.rewardedAd = null; AppState.interstitialShowCount = 0; AppState.useLocalAdIds = false;
        // The retry count and the showing flag live on the companion and would otherwise carry
        // over between tests.
        ADS.setRetryCount(0); ADS.setAdShowing(false);
        host = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // A first run's own config fetch ends before the test sets the stand-in server's ids.
        until(8000, () -> config() != null && config().getNativeCustom() != null);
        // The new config holds only these five ids; every other field keeps the value a new
        // RemoteConfigModel has.
        RemoteConfigModel ids = new RemoteConfigModel();
        ids.setAdInterstitialAdId1(ID + "1033173712"); ids.setInterstitialCustom(ID + "1033173712");
        ids.setAdNativeAdId1(ID + "2247696110"); ids.setNativeCustom(ID + "2247696110"); ids.setAdRewardAdId1(ID + "5224354917");
        MyApplication.Companion.setRemoteConfig(ids);
    }

    @Test
    public void interstitialShowsOnEverySixthCallOrWhenForcedThenReloads() throws Exception {
        ADS.loadTvInterstitial(host);
        assertTrue(until(3000, () -> AppState.interstitialAd != null));
        InterstitialAd first = AppState.interstitialAd;
        // With interstitialShowCount at 0, the first five non-forced calls skip the ad and run the
        // callback at once, so n[0] reaches 5 and no dialog exists yet.
        for (int i = 0; i < 5; i++) ADS.showInterstitial(host, false, () -> n[0]++);
        assertEquals("skipped calls go on at once", 5, n[0]);
        assertNull(ShadowDialog.getLatestDialog());
        // The sixth call shows the ad: a loading dialog opens first, the callback has not run yet,
        // and the count is already back to 0.
        ADS.showInterstitial(host, false, () -> n[0]++);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue("loading dialog first", loading.isShowing() && n[0] == 5 && AppState.interstitialShowCount == 0);
        // Dismissing the ad runs the callback (n[0] becomes 6) and closes the loading dialog.
        assertTrue(until(5000, () -> n[0] == 6 && !loading.isShowing()));
        // After a show, a new interstitial object replaces the first one in AppState.
        assertTrue("reloaded", until(3000, () -> AppState.interstitialAd != null && AppState.interstitialAd != first));
        InterstitialAd second = AppState.interstitialAd;
        // forced=true shows at once whatever the count, with its own loading dialog, then reloads
        // again; the count stays 0.
        ADS.showInterstitial(host, true, () -> n[0]++);
        assertTrue("forced", ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(until(5000, () -> n[0] == 7 && AppState.interstitialAd != null && AppState.interstitialAd != second));
        assertEquals(0, AppState.interstitialShowCount);
    }

    @Test
    public void nativeAdReachesPermissionScreen() throws Exception {
        // The permission screen's native slot: the template must become visible and the shimmer
        // placeholder must leave VISIBLE within 5 s.
        View template = host.findViewById(R.id.myTemplate);
        View shimmer = host.findViewById(R.id.shimmerLayout);
        assertTrue(until(5000, () -> template.getVisibility() == View.VISIBLE && shimmer.getVisibility() != View.VISIBLE));
    }

    @Test
    public void rewardedEarnedDismissedAndFailed() throws Exception {
        // With no rewarded ad loaded, showRewarded reports failure synchronously, so n[2] is 1
        // without any wait.
        ADS.showRewarded(host, rewards());
        assertEquals("nothing loaded: failed", 1, n[2]);
        ADS.loadTvRewarded(host);
        assertTrue(until(3000, () -> AppState.rewardedAd != null));
        ADS.showRewarded(host, rewards());
        // Showing consumes the ad, and AppState.rewardedAd goes back to null.
        assertTrue(until(3000, () -> AppState.rewardedAd == null));
        // An until that is never true works as a plain 300 ms wait that keeps the main looper
        // running so late callbacks can arrive.
        until(300, () -> false);
        assertEquals("earned only", "0 1 1", n[0] + " " + n[1] + " " + n[2]);
        // The next ad, closed before its reward: dismissed; unable to show: failed.
        ADS.loadTvRewarded(host);
        assertTrue(until(3000, () -> AppState.rewardedAd != null));
        RewardedAd ad = AppState.rewardedAd;
        ADS.showRewarded(host, rewards());
        // The ad's private fullScreenContentCallback field is read by reflection so the test can
        // fire the SDK's show events directly.
        Field field = RewardedAd.class.getDeclaredField("fullScreenContentCallback");
        field.setAccessible(true);
        FullScreenContentCallback sdk = (FullScreenContentCallback) field.get(ad);
        // A show failure raises failed to 2 and clears AppState.rewardedAd.
        sdk.onAdFailedToShowFullScreenContent(new AdError(0, "cannot show"));
        assertNull("the ad that failed is dropped", AppState.rewardedAd);
        // A dismissal without a reward raises dismissed to 1, so the counts end at 1 dismissed, 1
        // earned and 2 failed.
        sdk.onAdDismissedFullScreenContent();
        assertEquals("1 1 2", n[0] + " " + n[1] + " " + n[2]);
    }

    @Test
    public void idsFallBackToCustomThenLocalAndMissingOnesFail() throws Exception {
        RemoteConfigModel ids = config();
        // Blank, empty and null: each of the three must count as no primary id.
        ids.setAdInterstitialAdId1(" ");
        ids.setAdRewardAdId1("");
        ids.setAdNativeAdId1(null);
        AdManager.AdsController.NativeAdCallback nativeAds = nativeAds();
        // A count of 5 makes the next non-forced call a showing turn, as in the first test.
        AppState.interstitialShowCount = 5;
        // Neither call finds a loaded interstitial, so each only runs its callback and n[0]
        // becomes 2.
        ADS.showInterstitial(host, false, () -> n[0]++);
        ADS.showInterstitial(host, true, () -> n[0]++);
        ADS.loadTvRewarded(host);
        // With a null native id the load fails synchronously, so n[4] is already 1 at the next
        // assertion.
        ADS.loadTvNative(host, nativeAds);
        assertEquals("no ad ready or no id: callers go on", "2 1", n[0] + " " + n[4]);
        until(500, () -> false);
        // Nothing loads from the missing ids, and the showing turn still reset the count to 0.
        assertTrue(AppState.interstitialAd == null && AppState.rewardedAd == null && AppState.interstitialShowCount == 0);
        // interstitialCustom and nativeCustom still hold setUp's ids, so the custom loaders
        // succeed.
        ADS.loadCustomInterstitial(host);
        ADS.loadCustomNative(host, nativeAds);
        assertTrue("custom ids", until(3000, () -> AppState.interstitialAd != null && n[3] == 1));

        // With no config at all, the primary loaders have no ids: the interstitial stays null and
        // native failures reach 2.
        MyApplication.Companion.setRemoteConfig(null);
        AppState.interstitialAd = null;
        ADS.loadTvInterstitial(host);
        ADS.loadTvNative(host, nativeAds);
        until(500, () -> false);
        assertTrue(AppState.interstitialAd == null && n[4] == 2);
        // With useLocalAdIds set, all three loaders succeed without any config.
        AppState.useLocalAdIds = true;
        ADS.loadTvInterstitial(host);
        ADS.loadTvRewarded(host);
        ADS.loadTvNative(host, nativeAds);
        assertTrue("local ids", until(3000, () -> AppState.interstitialAd != null && AppState.rewardedAd != null && n[3] == 2));
        // The flag is static, so it is reset to keep it out of later tests.
        AppState.useLocalAdIds = false;
    }

    @Test
    public void appOpenAdShowsWhenAppReturnsOverNonSplashScreen() throws Exception {
        // Rebuilds the process lifecycle so AppOpenManager sees a real background and foreground
        // cycle in this JVM.
        freshProcess();
        ActivityController<PermissionActivity> screen = Robolectric.buildActivity(PermissionActivity.class).setup();
        until(1000, () -> false);
        // Stopping the only started screen sends the app to the background. ProcessLifecycleOwner
        // sends its pause and stop after a short delay, which the 1 s wait covers.
        screen.pause().stop();
        until(1000, () -> false);
        // Back over the splash screen, the loaded ad waits.
        int before = ShadowDialog.getShownDialogs().size();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        until(1500, () -> false);
        // Only dialogs shown after the splash screen started are checked; none may contain the
        // loading animation view.
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            assertNull("none over splash", d.findViewById(R.id.animationView));
        }
        splash.pause().stop();
        until(1000, () -> false);
        // Back over another screen, it shows.
        screen.start().resume();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing() && loading.findViewById(R.id.animationView) != null);
        assertTrue("ad shown and dismissed", until(4000, () -> !loading.isShowing()));
    }

    /** Android makes the lifecycle provider at process start, Robolectric on demand and one lifecycle per JVM: set up as MyApplication does. */
    private static void freshProcess() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // The fields are reset to their not-started values: counters to boxed 0, the two Sent
        // flags to true, and mRegistry to a new LifecycleRegistry for the same owner.
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent", "mRegistry"}) {
            Field f = ProcessLifecycleOwner.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, name.endsWith("Counter") ? (Object) 0 : name.endsWith("Sent") ? (Object) true : new LifecycleRegistry(owner));
        }
        // Running the initializer provider attaches the owner to the application, as process start
        // would.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.tv.casting.samsung.screenmirroring.lifecycle-process");
        // Built after the reset so it observes the new lifecycle.
        new AppOpenManager((MyApplication) RuntimeEnvironment.getApplication());
    }

    private static RemoteConfigModel config() { return MyApplication.Companion.getRemoteConfig(); }

    private AdManager.AdsController.RewardedShowCallback rewards() {
        return new AdManager.AdsController.RewardedShowCallback() {
            public void onRewardDismissed() { n[0]++; }
            public void onRewardEarned() { n[1]++; }
            public void onRewardShowFailed() { n[2]++; }
        };
    }

    private AdManager.AdsController.NativeAdCallback nativeAds() {
        return new AdManager.AdsController.NativeAdCallback() {
            public void onNativeLoaded(com.google.android.gms.ads.nativead.NativeAd ad) { n[3]++; }
            public void onNativeFailed() { n[4]++; }
        };
    }

    /**
     * Polls until done is true or millis of wall time have passed. Each round runs main-looper
     * tasks due in the next 100 ms of looper time, then sleeps 20 ms of real time so background
     * threads can progress. It returns a final check, so a condition met in the last round still
     * counts.
     */
    private static boolean until(long millis, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
