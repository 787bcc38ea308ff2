/*
 * Provides static helpers for connectivity checks, toasts, running-service lookup, MediaStore row
 * counts and the formatting of durations, versions and sizes. Helpers that take a Context fall
 * back to the application context stored by init when they are passed null, so init must run
 * before any of them is called with null; countItems has no such fallback and needs a real
 * context.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tv.casting.samsung.screenmirroring.app.MyApplication;

import java.util.Locale;

/**
 * Small static helpers shared by the screens.
 */
public class AppUtils {

    /** Ad-free minutes granted by a rewarded ad. */
    public static int rewardMinutes = 2;

    /**
     * Set by init to the application context rather than the activity, so it does not keep that
     * activity alive.
     */
    private static Context appContext;

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** Keeps the activity's application context for the helpers. */
    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    /**
     * Returns the caller's context when one is given; for null it returns appContext, which stays
     * null until init has run.
     */
    private static Context context(Context context) {
        return context != null ? context : appContext;
    }

    public static boolean isWifiConnected(Context context) {
        Context ctx = context(context);
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When Wi-Fi is switched off this returns early, without inspecting the active network.
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi can be switched on while the active network is mobile data; the type check rejects
        // that case.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        Context ctx = context(context);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context(context).startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        Context ctx = context(context);
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the system reports and compares fully qualified class names.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True once the stored reward time has passed, i.e. no ad-free window is running. */
    public static boolean isRewardActive() {
        // Compares wall-clock time, so changing the device clock moves the end of the ad-free
        // window.
        return System.currentTimeMillis() >= MyApplication.Companion.getApplication().getPreferenceStore().getRewardTime();
    }

    public static String twoDigit(long value) {
        return String.format(Locale.US, "%02d", value);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context(context), message, Toast.LENGTH_SHORT).show();
    }

    /** Number of rows of the MediaStore table at uri that match selection with arg. */
    public static int countItems(Context context, Uri uri, String selection, String arg) {
        // A null cursor counts as zero rows, and the finally block closes the cursor even if
        // getCount throws.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{arg}, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long ms) {
        // Integer division drops leftover milliseconds: 3,725,999 ms is 3725 s, which gives 1 h, 2
        // min and 5 s and prints "1:02:05", while 65,000 ms prints "01:05".
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Whether version is newer than other, their dot-separated parts compared as numbers: "1.10"
     * is newer than "1.9", "1.2.3" than "1.2". A part counts by its leading digits, 0 without any.
     */
    public static boolean isNewerVersion(String version, String other) {
        // Both strings are split on literal dots, and versionPart treats missing parts as 0, so
        // "1.2" against "1.2.0" compares equal and returns false.
        String[] parts = version.trim().split("\\."), otherParts = other.trim().split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = versionPart(parts, i), otherPart = versionPart(otherParts, i);
            // The first part that differs decides: "1.10" against "1.9" stops at index 1, where 10
            // > 9.
            if (part != otherPart) return part > otherPart;
        }
        return false;
    }

    private static long versionPart(String[] parts, int i) {
        // The regex removes everything from the first non-digit onward, so "3-beta" gives "3" and
        // "rc1" gives an empty string, which counts as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** "512 B", "1.5 KB", "3.2 MB", "1.1 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        // Starts at -1 because bytes is at least 1024 here, so the loop runs at least once and
        // unit ends at 0 or more.
        int unit = -1;
        // Divides until the value drops below 1024 or TB is reached, so anything larger stays in
        // TB; 1,572,864 bytes is divided twice to 1.5 and prints "1.5 MB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
