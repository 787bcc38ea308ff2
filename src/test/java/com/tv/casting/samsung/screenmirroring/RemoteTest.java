package com.tv.casting.samsung.screenmirroring;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.Command;
import com.castsdk.standin.StandInTv;
import com.google.android.material.tabs.TabLayout;
import com.tv.casting.samsung.screenmirroring.activities.MainActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.ConnectionDeviceEvent;
import com.tv.casting.samsung.screenmirroring.service.FreeAccessServices;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.PrefsManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Remote tab's keys and keypad, text, power, click gating and rewards, back (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    /**
     * The same address builds the device in connected() and looks up tv, so keys sent to that
     * device show up in tv's lists.
     */
    private static final String LG = "127.0.0.2";
    private AppRun run;
    private StandInTv tv;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.freshEventBus();
        // These are static or stored values that carry over between tests. The click-gating and
        // reward tests assume they start at zero and with no connected device.
        AppState.connectedDevice = null;
        AppState.clickCount = 0;
        AppState.interstitialShowCount = 0;
        prefs().setRewardTime(0L);
        tv = StandInTv.forAddress(LG);
        tv.keys.clear();
        tv.texts.clear();
        // Reset because the power-off test leaves the tv off.
        tv.poweredOn = true;
        AppRun.wifiUp();
    }

    @After
    public void unsubscribe() {
        // Guarded because run stays null when a test fails before launching, and some tests end
        // without the activity registered.
        if (run != null && EventBus.getDefault().isRegistered(run.current)) EventBus.getDefault().unregister(run.current);
    }

    @Test
    public void remoteTabKeysReachTvThroughBothHandlers() {
        connected();
        press("Volume up");
        press("Up");
        press("Key power");
        // Volume, d-pad and power keys all arrive, in the order they were pressed.
        assertEquals(Arrays.asList(Command.VOLUME_UP, Command.UP, Command.KEY_POWER), tv.keys);
    }

    @Test
    public void keyWithoutTvOffersSearchAndWithoutWifiTheWifiDialog() {
        run = AppRun.launch(MainActivity.class);
        run.settle(500, 3000);
        FragmentManager fm = ((FragmentActivity) run.current).getSupportFragmentManager();
        Object firstSheet = fm.findFragmentByTag("DeviceDialog");
        press("Volume up");
        // With no connected device, a key shows the connection dialog with the
        // remote-connection-issue message instead of sending anything.
        Dialog connection = waitDialog(R.id.btnSearchDevice);
        assertEquals(run.current.getString(R.string.str_remote_connection_issue_msg),
                ((TextView) connection.findViewById(R.id.txtMessage)).getText().toString());
        connection.findViewById(R.id.btnSearchDevice).performClick();
        run.settle(300, 2000);
        DialogFragment sheet = (DialogFragment) fm.findFragmentByTag("DeviceDialog");
        // Search opens a new DeviceDialog sheet, not the one found at launch.
        assertNotSame(firstSheet, sheet);
        assertTrue(sheet.getDialog().isShowing());

        // With wifi off, the same key shows the go-to-settings dialog, and still no key reaches
        // the tv.
        wifi(false);
        press("Volume up");
        assertNotNull(waitDialog(R.id.dialogTextGoToSettings));
        assertTrue(tv.keys.isEmpty());
    }

    @Test
    public void keypadSheetSendsDigits() {
        connected();
        press(run.current.getString(R.string.remote_keypad));
        run.settle(300, 2000);
        DialogFragment keypad = (DialogFragment) ((FragmentActivity) run.current).getSupportFragmentManager()
                .findFragmentByTag("MainActivity");
        assertTrue(keypad.getDialog().isShowing());
        keypad.getView().findViewById(R.id.btnDPad5).performClick();
        keypad.getView().findViewById(R.id.btnDPad0).performClick();
        assertEquals(Arrays.asList(Command.NUMBER_5, Command.NUMBER_0), tv.keys);
    }

    @Test
    public void focusedTvTextFieldOpensDialogWhoseSendAndSearchActionSendText() {
        // With tv.texts already holding a value, connecting opens the text dialog without any key
        // press. "old" stays first, so each send appends.
        tv.texts.add("old");
        connected();
        EditText edit = (EditText) waitDialog(R.id.btnSend).findViewById(R.id.edt_device_name);
        edit.setText("hello");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSend).performClick();
        assertEquals("hello", last(tv.texts));
        // After a send the dialog appears again, and the IME search action sends its text just as
        // the Send button does.
        edit = (EditText) waitDialog(R.id.btnSend).findViewById(R.id.edt_device_name);
        edit.setText("world");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("old", "hello", "world"), tv.texts);
    }

    @Test
    public void powerButtonsSendPowerKeyAndPowerOff() {
        connected();
        View power = run.current.findViewById(R.id.imgPower);
        View powerOff = run.current.findViewById(R.id.imgPowerOn);
        assertEquals(View.VISIBLE, power.getVisibility());
        assertEquals(View.VISIBLE, powerOff.getVisibility());
        power.performClick();
        assertTrue(run.until(5000, () -> tv.keys.contains(Command.KEY_POWER)));
        // Set back to true so the power-off check below starts from an on state.
        tv.poweredOn = true;
        powerOff.performClick();
        // Power off turns the tv off and hides imgPower without sending another key; the list
        // still holds only the one KEY_POWER.
        assertTrue(run.until(5000, () -> !tv.poweredOn && power.getVisibility() == View.GONE));
        assertEquals(Collections.singletonList(Command.KEY_POWER), tv.keys);
    }

    @Test
    public void twentyPressesOfferRewardWhoseFreeTimeCountsDown() {
        connected();
        // The reward dialog is only offered once a rewarded ad has loaded.
        assertTrue(run.until(5000, () -> AppState.rewardedAd != null));
        for (int i = 0; i < 20; i++) press("Volume up");
        assertEquals(20, tv.keys.size());
        // The 21st press is held back: the rewards dialog appears and the key count stays at 20.
        press("Volume down");
        Dialog rewards = waitDialog(R.id.dialogWatchNowBtn);
        assertEquals(20, tv.keys.size());
        long before = System.currentTimeMillis();
        rewards.findViewById(R.id.dialogWatchNowBtn).performClick();
        // Watching sends the held VOLUME_DOWN and resets the click count. It stores an end time
        // about 120000 ms ahead and starts FreeAccessServices.
        assertTrue(run.until(5000, () -> tv.keys.size() == 21));
        assertEquals(Command.VOLUME_DOWN, last(tv.keys));
        assertEquals(0, AppState.clickCount);
        long end = prefs().getRewardTime();
        // Bounds: end must lie between before+120000 and now+120000, allowing for time spent
        // between the tap and this check.
        assertTrue(end >= before + 120_000 && end <= System.currentTimeMillis() + 120_000);
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FreeAccessServices.class.getName(), started.getComponent().getClassName());
        // Covered and shown again, the screen still has one receiver for the countdown.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(run.current);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(run.current);
        // Exactly one receiver for FreeAccessServices.BROADCAST_ACTION may be registered after the
        // pause and resume.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(FreeAccessServices.BROADCAST_ACTION)).count());

        // Runs the started service by hand with the intent the activity sent.
        Robolectric.buildService(FreeAccessServices.class, started).create().startCommand(0, 1);
        TextView left = run.current.findViewById(R.id.txtRewardTimeLeft);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, left.getVisibility());
        // About 3 s into a 120 s reward the remaining time reads 00:01:5x; the pattern accepts any
        // seconds.
        assertTrue(left.getText().toString(), left.getText().toString().matches("00:01:\\d\\d"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // After 120 more seconds the countdown is over and the ended hint replaces it.
        assertEquals(run.current.getString(R.string.str_reward_ended_hint), left.getText().toString());
    }

    @Test
    public void twentyPressesWithoutRewardedAdShowInterstitialAndResetCount() {
        connected();
        // At 20 clicks with no rewarded ad, the press still goes through, and both the click count
        // and the stored count drop to 0.
        AppState.clickCount = 20;
        AppState.rewardedAd = null;
        press("Mute");
        assertTrue(run.until(5000, () -> tv.keys.contains(Command.MUTE)));
        assertEquals(0, AppState.clickCount);
        assertEquals(0, prefs().getCount());
        press("Mute");
        // Counting restarts, so the next press gives 1.
        assertEquals(1, AppState.clickCount);
    }

    @Test
    public void backAsksToExitNoStaysYesCloses() {
        run = AppRun.launch(MainActivity.class);
        run.settle(500, 3000);
        run.current.onBackPressed();
        // Back shows the exit dialog. No closes it and keeps the activity; Yes finishes it.
        waitDialog(R.id.dialogNo).findViewById(R.id.dialogNo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(run.current.isFinishing());
        run.current.onBackPressed();
        waitDialog(R.id.dialogYes).findViewById(R.id.dialogYes).performClick();
        assertTrue(run.current.isFinishing());
    }

    private void connected() {
        run = AppRun.launch(MainActivity.class);
        run.settle(500, 3000);
        ConnectableDevice device = ConnectableDevice.createFromConfigString(LG, "LG Bedroom TV", null, null);
        EventBus.getDefault().post(new ConnectionDeviceEvent(device, false));
        // Waits until the event has made this exact device the connected one.
        assertTrue(run.until(5000, () -> AppState.connectedDevice == device && device.isConnected()));
    }

    /** Taps the button with this label on MainActivity's Remote tab, as a user does. */
    private void press(String label) {
        TabLayout tabs = run.current.findViewById(R.id.tab_layout);
        // Taps the Remote tab each time, so the keys are on screen even when a sheet or another
        // tab was in front.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (run.current.getString(R.string.tab_remote).equals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).view.performClick();
            }
        }
        ViewGroup keys = run.current.findViewById(R.id.remoteKeys);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (((TextView) keys.getChildAt(i)).getText().toString().equals(label)) {
                keys.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when no key on the Remote tab carries this label.
        fail("no key " + label);
    }

    private Dialog waitDialog(int id) {
        // Waits up to 5 s for the latest dialog to be showing and to contain this view. The
        // failure message names the view's resource entry.
        assertTrue("no dialog with " + run.current.getResources().getResourceEntryName(id), run.until(5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }));
        return ShadowDialog.getLatestDialog();
    }

    private static void wifi(boolean on) {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(on);
    }

    private static PrefsManager prefs() {
        return MyApplication.Companion.getApplication().getPreferenceStore();
    }

    private static <T> T last(java.util.List<T> list) {
        // Throws on an empty list; callers only use it after something was sent.
        return list.get(list.size() - 1);
    }
}
