/*
 * Holds process-wide mutable state in static fields that screens, fragments, services and ad
 * callbacks read and write directly, with no synchronization and no lifecycle of its own. One
 * component sets the connection, media and ad fields and another reads them later, so readers must
 * cope with null or stale values, since the class itself never clears anything.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import com.castsdk.core.AppInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.sessions.LaunchSession;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.tv.casting.samsung.screenmirroring.BuildConfig;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.model.ReceivedMediaData;

import java.util.ArrayList;
import java.util.List;

import adapters.DeviceAdapter;
import adapters.DeviceAdapter2;

/**
 * Process-wide state shared by the screens, fragments, services and ad callbacks.
 */
public class AppState {

    /**
     * Intent extra keys; sender and receiver must both use these constants for the title and type
     * to arrive under the same name.
     */
    public static final String EXTRA_MEDIA_TITLE = "EXTRA_MEDIA_TITLE";
    public static final String EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE";

    /** The TV the app is connected to, or null. */
    public static ConnectableDevice connectedDevice;
    /** True while a cast session runs on the TV. */
    public static boolean isCasting;
    /** The launch session of the running cast, or null. */
    public static LaunchSession castSession;

    /** Ads. */
    public static InterstitialAd interstitialAd;
    public static RewardedAd rewardedAd;
    /**
     * Starts at 0 on each process start, because statics are rebuilt when the process is created
     * again.
     */
    public static int interstitialShowCount = 0;
    public static boolean useLocalAdIds = false;
    /**
     * Read from the generated build config when the class loads, so it follows the build type of
     * this APK.
     */
    public static boolean isDebug = BuildConfig.DEBUG;
    public static boolean isRemoteAdsEnabled = true;
    public static boolean isDefaultAdAppId = false;

    /** Remote key presses since the last ad. */
    public static int clickCount = 0;

    /** The list the players index by "position" and the search filters. */
    public static ArrayList<MediaModel> mediaList = new ArrayList<>();
    /** The item now playing. */
    public static MediaModel currentMedia;
    /** The media last reported by the player. */
    public static ReceivedMediaData receivedMedia;
    /** Full-list slots written by the fragments. */
    public static ArrayList<MediaModel> allMedia = new ArrayList<>();
    /**
     * Each slot is its own ArrayList and all start empty, so filling one leaves the others
     * unchanged.
     */
    public static ArrayList<MediaModel> allMediaList = new ArrayList<>();
    public static ArrayList<MediaModel> cachedMedia = new ArrayList<>();
    public static ArrayList<MediaModel> savedMedia = new ArrayList<>();

    /** The media type/layout the media screen shows (see MediaModel media_type). */
    public static int navState;
    /** Seconds between slides. */
    public static int slideshowDuration = 5;

    /** The TV's app list. */
    public static List<AppInfo> appList = new ArrayList<>();

    /**
     * These listeners are held in static fields, so whatever object they belong to stays reachable
     * until the field is set to something else.
     */
    public static DeviceAdapter.DeviceSelectListener deviceSelectListener;
    public static DeviceAdapter2.ItemListener savedDeviceListener;
}
