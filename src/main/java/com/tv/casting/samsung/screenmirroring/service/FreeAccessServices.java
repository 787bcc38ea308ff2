/*
 * Turns the stored reward time, a wall-clock instant, into an uptime deadline in onStartCommand,
 * then runs a main-looper tick that broadcasts the time left to this package until it reaches
 * zero. Each start recomputes the deadline and restarts the one tick, and onDestroy cancels it.
 */
package com.tv.casting.samsung.screenmirroring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.utils.PrefsManager;

/**
 * Counts down to the stored reward time and broadcasts BROADCAST_ACTION each second with the
 * remaining milliseconds in the long extra "Time"; at the end it sends 0 and stops itself.
 */
public class FreeAccessServices extends Service {
    public static final String BROADCAST_ACTION =
            "com.tv.casting.samsung.screenmirroring.service.FreeAccessServices";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endAt;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = Math.max(0L, endAt - SystemClock.uptimeMillis());
            Intent intent = new Intent(BROADCAST_ACTION).setPackage(getPackageName());
            intent.putExtra("Time", remaining);
            sendBroadcast(intent);
            if (remaining > 0) {
                // Waits at most a second, and less at the end, so the final 0 arrives on time:
                // with 300 ms left it waits 300.
                handler.postDelayed(this, Math.min(1000L, remaining));
            } else {
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyApplication application = MyApplication.Companion.getApplication();
        PrefsManager prefs = application == null ? null : application.getPreferenceStore();
        long rewardTime = prefs == null ? 0L : prefs.getRewardTime();
        // Adds the wall-clock time left to uptime: a reward 60000 ms from now puts endAt 60000 ms
        // ahead, while a missing preference store gives rewardTime 0, so the first tick sends 0
        // and stops.
        endAt = SystemClock.uptimeMillis() + (rewardTime - System.currentTimeMillis());
        // Dropping any pending tick keeps repeated starts from running two countdowns at once.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
