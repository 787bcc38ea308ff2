/*
 * Drives the app's start-up under Robolectric and checks each path the launcher can take: the
 * terms sheet, the update dialogs, the config fetch and its fallback, and the storage permission.
 * All tests share the servers that AppRun.servers() starts once, and the base URL it returns; the
 * expected URLs, such as base + "/privacy" and base + "/download", are built from it. Most tests
 * launch SplashActivity through AppRun and poll with until() for the next activity or dialog. The
 * helpers read Robolectric's shadows of dialogs and permission requests. restore() puts back the
 * static prefs store, the config override and the config URL, so every test starts from the same
 * state.
 */
package com.tv.casting.samsung.screenmirroring;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.tv.casting.samsung.screenmirroring.activities.MainActivity;
import com.tv.casting.samsung.screenmirroring.activities.PermissionActivity;
import com.tv.casting.samsung.screenmirroring.activities.SplashActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up from the launcher (MyApplication, SplashActivity, terms, update dialogs, PermissionActivity). */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    /**
     * The one permission PermissionActivity is expected to ask for; answerPermission asserts it is
     * the first requested permission.
     */
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static String base;

    @BeforeClass
    public static void servers() throws Exception {
        // Set once per class; every test builds its expected URLs from this root.
        base = AppRun.servers();
        // Also run before the first test, so that test starts without a stored instance, as the
        // later ones do after restore().
        freshPrefs();
    }

    /** MyApplication keeps its PrefsManager in a static, which would carry one test's prefs into the next. */
    @After
    public void restore() throws Exception {
        freshPrefs();
        // The update tests install an edited config; resetting it here keeps that config from
        // reaching the next test.
        StandInServer.setConfigOverride(null);
        // failedFetchTriesOneFallbackThenSavedConfig repoints this property at other servers; this
        // puts back the base server's config URL for the following tests.
        System.setProperty("config.cdn.url", base + "/api.php?id=39");
    }

    /** The job: launcher -> terms (checkbox rule) -> interstitial -> PermissionActivity (native ad, grant) -> MainActivity. */
    @Test
    public void launcherReachesMainThroughTermsAdAndPermission() {
        AppRun.wifiUp();
        AppRun run = AppRun.launch(SplashActivity.class);
        // The first dialog is the terms sheet, which is why acceptLayout is looked up in it below.
        assertTrue(run.until(10000, () -> run.dialog() != null));
        MyApplication app = MyApplication.Companion.getApplication();
        // MyApplication's own record of the current activity must agree with the one AppRun is
        // tracking.
        assertSame(run.current, app.getCurrentActivity());
        // saved() parses the config stored in the prefs, so this shows that the base server's
        // config was fetched and saved before the sheet appeared.
        assertEquals(base + "/privacy", saved().getPrivacyPolicy());

        Dialog sheet = run.dialog();
        View accept = sheet.findViewById(R.id.acceptLayout);
        // The checkbox is still unchecked, so this click must only show a toast and leave the
        // sheet open.
        accept.performClick();
        assertEquals("Please accept our privacy policy", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        ((CheckBox) sheet.findViewById(R.id.checkbox)).setChecked(true);
        // With the checkbox now checked, the same click must move on.
        accept.performClick();
        assertTrue(run.until(10000, () -> run.current instanceof PermissionActivity));
        // The interstitial is only seen passing by, as a "Loading ad" entry in the screens AppRun
        // recorded.
        assertTrue(run.screens.toString().contains("Loading ad"));
        // The acceptance must also be persisted in the preference store.
        assertTrue(app.getPreferenceStore().isTermsAccepted());

        Activity perm = run.current;
        // The native ad template has to become visible before the permission button is used.
        assertTrue(run.until(5000, () -> perm.findViewById(R.id.myTemplate).getVisibility() == View.VISIBLE));
        perm.findViewById(R.id.permissionButton).performClick();
        // Granting through answerPermission is what leads on to MainActivity.
        answerPermission(perm, true);
        assertTrue(run.until(10000, () -> run.current instanceof MainActivity));
    }

    /** MyApplication's first-run fetch with a forced update shows its own dialog on the current activity; Update opens the download URL. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void forcedUpdateFromFirstRunFetchShowsDialog() throws Exception {
        // With LazyApplication ON, Robolectric creates MyApplication only when it is first used,
        // so this override is in place before the application's first-run fetch. Here
        // versionForceUpdate is switched from false to true, and the message is replaced.
        StandInServer.setConfigOverride(config("\"versionForceUpdate\": false", "\"versionForceUpdate\": true",
                "A new version is available.", "Please update now"));
        AppRun.wifiUp();
        AppRun run = AppRun.launch(SplashActivity.class);
        // The update dialog is recognised by its btnLater view.
        assertTrue(run.until(10000, () -> shown(R.id.btnLater) != null));
        Dialog dialog = shown(R.id.btnLater);
        // The dialog's context wraps the current activity, so the dialog belongs to the splash
        // screen and not to the application.
        assertSame(run.current, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // A forced update disables Later.
        assertFalse(dialog.findViewById(R.id.btnLater).isEnabled());
        // The text shown is the replacement message from the edited config.
        assertEquals("Please update now", ((TextView) dialog.findViewById(R.id.txtUpdateMessage)).getText().toString());
        dialog.findViewById(R.id.btnUpdate).performClick();
        // Update must start a VIEW intent for the download URL, which AppRun records in screens.
        assertTrue(run.until(3000, () -> run.screens.contains("intent android.intent.action.VIEW " + base + "/download")));
        assertFalse(dialog.isShowing());
    }

    /**
     * A newer (not forced) version: MyApplication's dialog on the splash screen, whose Later only closes it; after the
     * terms, SplashActivity's own dialog, whose Later leads to PermissionActivity and whose Update (next launch) opens the URL.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void newerVersionShowsUpdateDialogs() throws Exception {
        // Three replacements: versionCheck is turned on, versionCode goes from 1 to 99, and
        // versionName from "1.0" to "1.10.1". versionForceUpdate keeps its value from config.json,
        // which is why Later is enabled below.
        StandInServer.setConfigOverride(config("\"versionCheck\": false", "\"versionCheck\": true",
                "\"versionCode\": 1,", "\"versionCode\": 99,", "\"versionName\": \"1.0\"", "\"versionName\": \"1.10.1\""));
        AppRun.wifiUp();
        AppRun run = AppRun.launch(SplashActivity.class);
        // Both dialogs are showing at once: the application's update dialog and the terms sheet
        // underneath it.
        assertTrue(run.until(10000, () -> shown(R.id.btnLater) != null && shown(R.id.acceptLayout) != null));
        Dialog appDialog = shown(R.id.btnLater);
        assertTrue(appDialog.findViewById(R.id.btnLater).isEnabled());
        appDialog.findViewById(R.id.btnLater).performClick();
        assertFalse(appDialog.isShowing());
        // Later only closes the dialog; the app stays on the splash screen.
        assertTrue(run.current instanceof SplashActivity);

        Dialog sheet = shown(R.id.acceptLayout);
        ((CheckBox) sheet.findViewById(R.id.checkbox)).setChecked(true);
        sheet.findViewById(R.id.acceptLayout).performClick();
        // Accepting the terms brings up a second update dialog, the one that SplashActivity shows
        // itself.
        assertTrue(run.until(10000, () -> shown(R.id.btnLater) != null));
        shown(R.id.btnLater).findViewById(R.id.btnLater).performClick();
        assertTrue(run.until(3000, () -> run.current instanceof PermissionActivity));

        // This second launch comes within the same test, so the prefs (including the accepted
        // terms) carry over; this time the update dialog's Update button is the one used.
        AppRun again = AppRun.launch(SplashActivity.class);
        assertTrue(again.until(10000, () -> shown(R.id.btnUpdate) != null));
        shown(R.id.btnUpdate).findViewById(R.id.btnUpdate).performClick();
        assertTrue(again.until(3000, () -> again.screens.contains("intent android.intent.action.VIEW " + base + "/download")));
        assertTrue(again.current instanceof SplashActivity);
        // Back from the download page without updating: the dialog again.
        assertNull(shown(R.id.btnUpdate));
        // Robolectric delivers a cancelled result for the VIEW intent, as if the user came back
        // without updating.
        shadowOf(again.current).receiveResult(new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/download")), Activity.RESULT_CANCELED, null);
        assertTrue(again.until(3000, () -> shown(R.id.btnUpdate) != null));
    }

    /** Terms sheet: the privacy link opens the configured URL; Exit closes the app. */
    @Test
    public void termsPrivacyLinkAndExit() {
        AppRun.wifiUp();
        AppRun run = AppRun.launch(SplashActivity.class);
        assertTrue(run.until(10000, () -> run.dialog() != null));
        // The privacy link must start a VIEW intent for the configured privacy URL.
        run.dialog().findViewById(R.id.privacyText).performClick();
        assertTrue(run.until(2000, () -> run.screens.contains("intent android.intent.action.VIEW " + base + "/privacy")));
        run.dialog().findViewById(R.id.exitButton).performClick();
        // Exit must finish the splash activity.
        assertTrue(run.current.isFinishing());
    }

    /** A failed fetch makes exactly one fallback request (host without "cdn.") and goes on with the saved config, or without one to PermissionActivity. */
    @Test
    public void failedFetchTriesOneFallbackThenSavedConfig() throws Exception {
        AppRun.wifiUp();
        // Without LazyApplication the application already exists here; it is taken before any
        // activity is launched.
        MyApplication app = MyApplication.Companion.getApplication();
        // Waits until the first-run fetch has saved a config, so there is a saved copy for the
        // failing launch to fall back on.
        waitFor(() -> !app.getPreferenceStore().getRemoteConfig().isEmpty());
        // Synchronized because the HttpServer handler adds paths on its own threads while the test
        // reads the list.
        List<String> hits = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            // Status 500 with length -1 sends no body, so every request fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            // The fallback removes "cdn." from the URL, so on this server /cdn.api.php is followed
            // by /api.php, as the list asserted below shows.
            System.setProperty("config.cdn.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/cdn.api.php?id=39");
            // Clearing the in-memory config means the privacy URL checked below can come only from
            // the saved prefs copy.
            MyApplication.Companion.setRemoteConfig(null);
            AppRun run = AppRun.launch(SplashActivity.class);
            assertTrue(run.until(10000, () -> hits.size() == 2 && run.dialog() != null));
            // Settling after both hits gives any third request time to arrive, so the next
            // assertion proves there were exactly two.
            run.settle(1500, 3000);
            assertEquals(List.of("/cdn.api.php", "/api.php"), hits);
            // The failing fetch still leads to the terms sheet, built from the saved config.
            assertNotNull(run.dialog().findViewById(R.id.acceptLayout));
            assertEquals(base + "/privacy", MyApplication.Companion.getRemoteConfig().getPrivacyPolicy());

            // With nothing saved either, the launch has no config at all.
            app.getPreferenceStore().setRemoteConfig("");
            AppRun bare = AppRun.launch(SplashActivity.class);
            assertTrue(bare.until(5000, () -> bare.current instanceof PermissionActivity && hits.size() >= 4));
            // Exactly two more requests, and the app went straight to PermissionActivity without
            // the terms sheet.
            assertEquals(4, hits.size());

            // A failed first request whose fallback succeeds goes on with the fallback's config alone.
            app.getPreferenceStore().setRemoteConfig("");
            // Points the first request at the base server under the cdn path; here only the
            // fallback request succeeds.
            System.setProperty("config.cdn.url", base + "/cdn.api.php?id=39");
            AppRun fallback = AppRun.launch(SplashActivity.class);
            SplashActivity splash = (SplashActivity) fallback.current;
            // The DeviceDialog fragment showing is the sign that the app went on with the
            // fallback's config.
            assertTrue(fallback.until(10000, () -> splash.getSupportFragmentManager().findFragmentByTag("DeviceDialog") != null));
            fallback.settle(1500, 3000);
            // After settling, the app is still on the same splash activity, and it is not
            // finishing.
            assertSame(splash, fallback.current);
            assertFalse(splash.isFinishing());
        } finally {
            // Stopped in finally so the server's port is released even if an assertion fails.
            failing.stop(0);
        }
    }

    /** PermissionActivity: a denial shows the dialog that asks again; a permission already granted goes straight to MainActivity. */
    @Test
    public void permissionDeniedAsksAgainGrantedGoesOn() {
        AppRun.wifiUp();
        // Built directly with Robolectric rather than through AppRun; setup() takes the activity
        // through create, start and resume.
        Activity perm = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        perm.findViewById(R.id.permissionButton).performClick();
        answerPermission(perm, false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(perm.getString(R.string.str_required_permission_msg), shadowOf(dialog).getMessage().toString());
        // The request is kept so that the assertion below can show that the positive button made a
        // new request.
        Object asked = shadowOf(perm).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotSame(asked, shadowOf(perm).getLastRequestedPermission());
        assertFalse(perm.isFinishing());

        // When the permission is granted before the activity starts, setup() alone must start
        // MainActivity and finish PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity granted = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(granted.isFinishing());
    }

    /**
     * Robolectric only records permission requests, so the result is delivered here by hand. The
     * grant is written into the shadow application first, so the activity's own permission check
     * agrees with the result array passed in.
     */
    private static void answerPermission(Activity perm, boolean grant) {
        var request = shadowOf(perm).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        perm.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /**
     * Reflection on the static field storeInstance; set(null, null) uses null as the receiver, as
     * the field is static, and null as the new value.
     */
    private static void freshPrefs() throws Exception {
        Field store = MyApplication.class.getDeclaredField("storeInstance");
        store.setAccessible(true);
        store.set(null, null);
    }

    /**
     * Reads the config JSON that MyApplication saved in the preference store into a
     * RemoteConfigModel, for checks such as its privacy URL.
     */
    private static RemoteConfigModel saved() {
        return new Gson().fromJson(MyApplication.Companion.getApplication().getPreferenceStore().getRemoteConfig(), RemoteConfigModel.class);
    }

    /** The showing dialog that holds this view (update dialog: btnLater, terms sheet: acceptLayout). */
    private static Dialog shown(int viewId) {
        // getShownDialogs also keeps dialogs that have since been dismissed, hence the isShowing
        // check; the first match in show order is returned, or null if none matches.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) return d;
        }
        return null;
    }

    /** The stand-in's config.json with each (from, to) pair replaced. */
    private static String config(String... pairs) throws Exception {
        // Pairs are taken two at a time, so an even count is needed. Each "from" string must occur
        // in the file, and replace changes every occurrence; the trailing comma in a pattern like
        // "versionCode": 1, keeps it from also matching a longer number such as 12.
        try (InputStream in = StandInServer.class.getResourceAsStream("config.json")) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; i < pairs.length; i += 2) {
                assertTrue(json.contains(pairs[i]));
                json = json.replace(pairs[i], pairs[i + 1]);
            }
            return json;
        }
    }

    /**
     * Used where no AppRun is available. It polls for up to 10 seconds of wall time; each pass
     * moves the main looper clock on by 100 ms and sleeps 20 ms, so that background fetch threads
     * can finish. The final assertion fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
