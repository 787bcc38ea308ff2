/*
 * Checks that PrefsManager keeps values and defaults, and that DialogManager and CustomDialogs
 * dialogs show stored values and route button taps to their listeners. setUp builds a
 * PermissionActivity as the dialog host and takes the application's shared PrefsManager. Values a
 * test stores there are therefore what the dialogs read. click() asserts a dialog is showing
 * before the tap and gone after it, so each button is also checked to close its dialog. idle()
 * advances the main looper 600 ms so delayed UI work runs.
 */
package com.tv.casting.samsung.screenmirroring;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tv.casting.samsung.screenmirroring.activities.PermissionActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.utils.CustomDialogs;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;
import com.tv.casting.samsung.screenmirroring.utils.PrefsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PrefsManager, and the DialogManager and CustomDialogs dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    private Activity host;
    private PrefsManager store;
    /**
     * Listener callbacks in the order they fire; the tests compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The dialogs show values written through this instance, as the sort and slideshow tests
        // assert.
        store = MyApplication.Companion.getApplication().getPreferenceStore();
    }

    @Test
    public void prefsKeepValuesAndDefaults() {
        // A second PrefsManager built later reads back these writes, so values live in the backing
        // preferences and not in instance fields.
        PrefsManager p = new PrefsManager(RuntimeEnvironment.getApplication());
        // Defaults: all four sort types 3, slideshow 5, count 0, reward time 0, the four flags
        // false, first install true.
        assertEquals("3 3 3 3 5 0 0 false false false false true", all(p));
        p.setAudioSortingType(1); p.setVideoSortingType(2); p.setImageSortingType(1); p.setDocumentSortingType(2);
        p.setImageSlideShowDuration(15); p.setCount(7); p.setRewardTime(123456789012L); p.setAutoPlayOn(true);
        p.setMediaPlaying(true); p.setServiceStartedFromImage(true); p.setTermsAccepted(true); p.setRemoteConfig("{}");
        PrefsManager again = new PrefsManager(RuntimeEnvironment.getApplication());
        // 123456789012 is beyond int range, so a reward time that round-trips intact shows it is
        // kept as a long.
        assertEquals("1 2 1 2 15 7 123456789012 true true true true true {}", all(again) + " " + again.getRemoteConfig());
    }

    @Test
    public void sortDialogPreselectsStoredOrderAndReportsPick() {
        // With distinct stored values, sortBy 1 reads video (3, date desc), 2 reads image (1,
        // name) and 3 reads audio (2, date). So 1 = name, 2 = date, 3 = date desc.
        store.setVideoSortingType(3);
        store.setImageSortingType(1);
        store.setAudioSortingType(2);
        DialogManager.SortListener listener = new DialogManager.SortListener() {
            public void onNameSort(Dialog d) { calls.add("name"); }
            public void onDateDescSort(Dialog d) { calls.add("date desc"); }
            public void onDateSort(Dialog d) { calls.add("date"); }
        };
        String[] expected = {"", "date desc", "name", "date"};
        Dialog last = null;
        for (int sortBy = 1; sortBy <= 3; sortBy++) {
            new DialogManager(host).showSortByDialog(host, sortBy, listener);
            // A fresh DialogManager is built each round, yet the earlier sort dialog is no longer
            // showing when the next appears.
            if (last != null) assertFalse("one at a time", last.isShowing());
            last = ShadowDialog.getLatestDialog();
            String checked = "";
            if (((RadioButton) last.findViewById(R.id.radio_name)).isChecked()) checked += "name";
            if (((RadioButton) last.findViewById(R.id.radio_date_desc)).isChecked()) checked += "date desc";
            if (((RadioButton) last.findViewById(R.id.radio_date)).isChecked()) checked += "date";
            assertEquals(expected[sortBy], checked);
        }
        // Picking date desc calls only onDateDescSort and closes the dialog.
        click(last, R.id.radio_date_desc);
        assertEquals("[date desc]", calls.toString());
    }

    @Test
    public void slideshowDialogShowsStoredDurationAndSavesPick() {
        store.setImageSlideShowDuration(10);
        CustomDialogs dialogs = new CustomDialogs(host);
        // Each step is {duration shown, spinner position to pick, button, duration stored after}.
        // With 10 stored, position 3 plus Submit stores 15; then position 0 plus Cancel leaves 15.
        for (int[] step : new int[][] {{10, 3, R.id.btnSubmit, 15}, {15, 0, R.id.btnCancel, 15}}) {
            dialogs.showSlideShowSettingsDialog(host);
            Dialog d = ShadowDialog.getLatestDialog();
            Spinner spinner = d.findViewById(R.id.timer_spinner_array);
            // Lets posted work on the main looper run before the spinner's selection is read.
            idle();
            assertEquals("stored duration shown", step[0] + "s", spinner.getSelectedItem());
            spinner.setSelection(step[1]);
            // Lets the new selection settle before the button reads it.
            idle();
            click(d, step[2]);
            assertEquals(step[3], store.getImageSlideShowDuration());
        }
    }

    @Test
    public void dialogsReportTheirButtons() {
        DialogManager dialogs = new DialogManager(host);
        dialogs.showRewardsDialog(host, d -> calls.add("watch"));
        Dialog rewards = ShadowDialog.getLatestDialog();
        View close = rewards.findViewById(R.id.txtCloseDialog);
        // The close link starts hidden and must appear within the 600 ms that idle() advances.
        assertEquals("close hidden at first", View.GONE, close.getVisibility());
        idle();
        assertEquals(View.VISIBLE, close.getVisibility());
        click(rewards, R.id.dialogWatchNowBtn);
        dialogs.showWifiDisconnectedDialog(host, d -> calls.add("settings"));
        click(ShadowDialog.getLatestDialog(), R.id.dialogTextGoToSettings);
        dialogs.showExitDialog(host, new DialogManager.ExitListener() {
            public void onYes(Dialog d) { calls.add("exit"); }
            public void onNo(Dialog d) { calls.add("stay"); }
        });
        click(ShadowDialog.getLatestDialog(), R.id.dialogYes);
        dialogs.showDeviceDisconnectedDialog(host, new DialogManager.DisconnectListener() {
            public void onYes(Dialog d) { calls.add("reconnect"); }
            public void onNo(Dialog d) { calls.add("disconnect"); }
        });
        click(ShadowDialog.getLatestDialog(), R.id.btnNo);
        dialogs.showConnectionDialog(host, "Connect to your TV", new DialogManager.ConnectionListener() {
            public void onCancel(Dialog d) { calls.add("cancel"); }
            public void onSearch(Dialog d) { calls.add("search"); }
        });
        Dialog connection = ShadowDialog.getLatestDialog();
        assertEquals("Connect to your TV", ((TextView) connection.findViewById(R.id.txtMessage)).getText().toString());
        click(connection, R.id.btnSearchDevice);
        CustomDialogs custom = new CustomDialogs(host);
        custom.showStopCastDialog(host, new CustomDialogs.StopCastListener() {
            public void onCancel(Dialog d) { calls.add("keep casting"); }
            public void onConfirm(Dialog d) { calls.add("stop casting"); }
        });
        Dialog stop = ShadowDialog.getLatestDialog();
        stop.findViewById(R.id.dialogYes).performClick();
        // Unlike the other dialogs, Yes here records "stop casting" but leaves the dialog open.
        // Closing it is up to the caller, through custom.dismiss().
        assertTrue("the listener closes it", stop.isShowing());
        custom.dismiss();
        assertFalse(stop.isShowing());
        // Only the button tapped in each dialog fires, so no cancel, stay, reconnect or
        // keep-casting callback appears.
        assertEquals("[watch, settings, exit, disconnect, search, stop casting]", calls.toString());
    }

    /**
     * Order and spacing must match the literals in prefsKeepValuesAndDefaults exactly.
     */
    private static String all(PrefsManager p) {
        return p.getAudioSortingType() + " " + p.getVideoSortingType() + " " + p.getImageSortingType() + " " + p.getDocumentSortingType()
                + " " + p.getImageSlideShowDuration() + " " + p.getCount() + " " + p.getRewardTime() + " " + p.isAutoPlayOn()
                + " " + p.isMediaPlaying() + " " + p.isServiceStartedFromImage() + " " + p.isTermsAccepted() + " " + p.isFirstInstall();
    }

    private static void click(Dialog dialog, int id) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
