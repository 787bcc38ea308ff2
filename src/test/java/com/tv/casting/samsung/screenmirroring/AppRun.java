/*
 * Drives the app's activities under Robolectric for a whole run. servers() and wifiUp() prepare
 * the process, launch() builds the first activity, and until(), settle() and step() then turn the
 * main looper in 100 ms slices. Each step destroys finished activities and resumes the one they
 * uncover, builds any activity the app started in its own package, and records each newly shown
 * dialog. As a result, screens holds one line of visible texts per screen, in the order the
 * screens appeared. The stack and current belong to one AppRun, while base and the system
 * properties are process-wide.
 */
package com.tv.casting.samsung.screenmirroring;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app the way Android does under Robolectric: the stand-in servers on this machine,
 * Wi-Fi up, the main looper turning in real time, and each started activity launched in turn.
 * Shared by the start command (StartApp) and the tests.
 */
public final class AppRun {

    /** Two stand-in TVs on this machine: one that asks for a PIN, one whose name the app filters out. */
    public static final String TVS = "Samsung Living TV|127.0.0.1|PIN_CODE|1234;LG Bedroom TV|127.0.0.2|NONE|";

    /**
     * Base URL from StandInServer.start(). It stays null until the first servers() call, and the
     * synchronized method makes sure the server starts once per process.
     */
    private static String base;

    /**
     * One entry per shown screen or dialog, written as "Name [text, text]", plus "intent action
     * data" lines for intents aimed at other packages. settle() watches its size to tell when the
     * app has gone quiet.
     */
    public final List<String> screens = new ArrayList<>();
    /**
     * The front activity. start() updates it, and step() updates it when a finished front activity
     * uncovers the one below. Tests may also assign it directly.
     */
    public Activity current;
    /** The activities started, the front one last; those it covers are paused and stopped, as Android does. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The dialog recorded last. step() compares the latest shown dialog with it by identity, so
     * each dialog is recorded once.
     */
    private Dialog lastDialog;

    private AppRun() {
    }

    /** Starts the stand-in server once and points the app's settings at it and at the stand-in TVs. */
    public static synchronized String servers() throws java.io.IOException {
        if (base == null) {
            base = StandInServer.start();
            // The properties are set only on the first call. Later calls return the cached base
            // without touching them.
            System.setProperty("config.url", base + "/api.php?id=39");
            System.setProperty("config.cdn.url", base + "/api.php?id=39");
            System.setProperty("castsdk.tvs", TVS);
        }
        return base;
    }

    /** Wi-Fi connected, as on a phone in the TV's network. */
    public static void wifiUp() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // Robolectric's ConnectivityManager shadow now reports an active network of type Wi-Fi,
        // marked available and CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // Wi-Fi is also switched on in WifiManager, so code that checks either service sees it up.
        wifi.setWifiEnabled(true);
    }

    /** An empty EventBus: activities of earlier tests in this sandbox stay subscribed to the old one. */
    public static void freshEventBus() throws ReflectiveOperationException {
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // Clearing the static field makes the next EventBus.getDefault() build a new bus, which
        // drops subscribers left over from earlier runs.
        bus.set(null, null);
    }

    /** Launches an activity and records what it shows. */
    public static AppRun launch(Class<? extends Activity> activity) {
        AppRun run = new AppRun();
        // start() builds the activity through setup(), so it is created, started and resumed, and
        // its first screen is recorded, before launch returns.
        run.start(new Intent(RuntimeEnvironment.getApplication(), activity));
        return run;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // The class comes from the intent's component name, so only explicit intents can be
            // started here. An unknown class name becomes an IllegalStateException.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            // The covered activity is paused before the new one is set up and stopped only after
            // it. This keeps Android's order, where the old activity's onPause runs before the new
            // one's onResume.
            if (below != null) below.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (below != null) below.stop();
            stack.add(controller);
            current = controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        record(current.getClass().getSimpleName(), current.getWindow().getDecorView());
    }

    /** The user leaves the app and comes back: the front activity is paused and stopped, then restarted and resumed. */
    public void leaveAndReturn() {
        // Only the front controller goes through this cycle; the activities below it are left as
        // they are.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
    }

    /** Turns the main looper for up to the given time, launching started activities and noting dialogs, until done says so. */
    public boolean until(long millis, BooleanSupplier done) {
        // The deadline is wall-clock time. Each step sleeps 20 ms, so 10000 ms allows at most
        // about 500 steps. When millis is zero or less, done is never checked and the result is
        // false.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** Turns the looper until nothing new has shown for quiet ms, or the limit passes. */
    public void settle(long quiet, long limit) {
        long end = System.currentTimeMillis() + limit;
        int seen = screens.size();
        long lastChange = System.currentTimeMillis();
        // The loop ends at the limit, or once quiet ms pass with no new entry in screens; each new
        // screen resets the quiet timer. For example, with settle(1500, 10000), screens that keep
        // appearing every second run it up to the 10 s limit.
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastChange < quiet) {
            step();
            if (screens.size() != seen) {
                seen = screens.size();
                lastChange = System.currentTimeMillis();
            }
        }
    }

    public void step() {
        // Advances the looper's clock by 100 ms and runs every task due by then. The real sleep
        // gives other threads time to post work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A finished activity is destroyed; the one it uncovers comes to the front again.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> done = stack.get(i);
            if (!done.get().isFinishing()) continue;
            stack.remove(i);
            // Walking from the top down keeps lower indexes valid after a removal. When i equals
            // the new size, the finished activity was the front one: it is paused, the one below
            // is restarted and resumed as current, and only then is the finished one stopped.
            if (i == stack.size()) {
                done.pause();
                if (i > 0) current = stack.get(i - 1).restart().resume().get();
                done.stop();
            }
            // A covered activity that finishes was already stopped when it was covered, so it is
            // only destroyed.
            done.destroy();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Only one started intent is taken per step. Intents for this package become activities on
        // the stack; others are only recorded as text.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            start(next);
        } else if (next != null) {
            screens.add("intent " + next.getAction() + " " + next.getData());
            System.out.println("[start] opens " + next.getAction() + " " + next.getData());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric hands back only the latest dialog, so a dialog replaced by another between
        // two steps is never recorded.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            record("dialog on " + current.getClass().getSimpleName(), dialog.getWindow().getDecorView());
        }
    }

    /**
     * Collects the visible texts depth-first in child order, prints the line and adds it to
     * screens.
     */
    private void record(String where, View root) {
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        String screen = where + " " + texts;
        screens.add(screen);
        System.out.println("[start] " + screen);
    }

    private static void texts(View view, List<String> out) {
        // An invisible or gone view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    /**
     * Null until some dialog has been recorded.
     */
    public Dialog dialog() {
        return lastDialog;
    }
}
