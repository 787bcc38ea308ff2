package com.tv.casting.samsung.screenmirroring;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.standin.StandInTv;
import com.tv.casting.samsung.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.samsung.screenmirroring.activities.MainActivity;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.activities.RemotePlayerActivity;
import com.tv.casting.samsung.screenmirroring.model.ConnectionDeviceEvent;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.samsung.screenmirroring.service.ConnectionService;
import com.tv.casting.samsung.screenmirroring.utils.AppState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Casting images, videos and audio from MediaStore to the stand-in TV through MediaActivity's
 * fragments, ImagePlayerActivity, RemotePlayerActivity and ConnectionService. The TV is connected the way
 * the device sheet's pick does it (ConnectionDeviceEvent to MainActivity, then its PIN dialog); discovery
 * itself is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The TV the app casts to. Its fields (mediaUrl, playing, mediaBytes) are read after looper
     * steps to see what the app sent.
     */
    private final StandInTv tv = StandInTv.forAddress("127.0.0.1");
    private AppRun run;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void setUp() throws IOException {
        AppRun.wifiUp();
        // AppState fields are static and outlive a test in this process, so each test starts
        // disconnected, not casting, and at navigation state 0.
        AppState.connectedDevice = null;
        AppState.isCasting = false;
        AppState.navState = 0;
        tv.close();
        Rows.all.clear();
        File dir = app.getFilesDir();
        // Each pass adds three images to Camera and three videos to Movies. The images are 601,
        // 602 and 603 bytes, so the byte count the TV receives identifies a single file.
        for (int i = 1; i <= 3; i++) {
            Rows.add("images", file(dir, "pic" + i + ".png", 600 + i), "image/png", "Camera");
            // Each video is 160000 bytes, which Rows turns into a DURATION of 10000 ms; the player
            // later shows this as 00:10.
            Rows.add("video", file(dir, "clip" + i + ".mp4", 160000), "video/mp4", "Movies");
        }
        Rows.add("audio", file(dir, "song1.mp3", 160000), "audio/mpeg", "Music");
        Rows.add("audio", file(dir, "song2.mp3", 160000), "audio/mpeg", "Music");
        // Registering under MediaStore.AUTHORITY sends the app's MediaStore queries to Rows.
        Robolectric.setupContentProvider(Rows.class, MediaStore.AUTHORITY);
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        // bindService calls for either service will connect to the binder of an instance created
        // here.
        bind(ConnectionService.class, service.onBind(null));
        bind(CastDeviceSearchServices.class, Robolectric.buildService(CastDeviceSearchServices.class).create().get().onBind(null));
        run = AppRun.launch(MainActivity.class);
        // Waits until MainActivity's screens stop changing for 1.5 s, for at most 10 s.
        run.settle(1500, 10000);
    }

    @Test
    public void imageCastNavigationAndStop() {
        // The numbers are the navState values the folder list (5) and the item list (2) report.
        // Position 1 is the second image in the list's sorted order.
        openPlayer("Images", 5, 2, 1, false);
        // The TV received the whole file: its byte count equals the chosen image's size.
        assertEquals(new File(AppState.mediaList.get(1).getMedia_path()).length(), tv.mediaBytes);
        assertTrue(tv.showingImage);
        ImagePlayerActivity player = (ImagePlayerActivity) run.current;
        click(R.id.btn_next);
        assertTrue(run.until(10000, () -> tvShows(2)));
        // At position 2, the last of three images, the right arrow only raises a toast.
        click(R.id.btn_right_arrow);
        assertTrue(run.until(3000, () -> "No next image".equals(ShadowToast.getTextOfLatestToast())));
        click(R.id.btn_left_arrow);
        assertTrue(run.until(10000, () -> tvShows(1)));
        click(R.id.btn_prev);
        assertTrue(run.until(10000, () -> tvShows(0)));
        RecyclerView thumbs = player.findViewById(R.id.image_recyclerview);
        // The thumbnail row must be laid out before it can be clicked.
        assertTrue(run.until(5000, () -> thumbs.findViewHolderForAdapterPosition(2) != null));
        thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(run.until(10000, () -> tvShows(2)));

        // Back opens a stop dialog. Its Yes ends the cast, so the player finishes and the TV
        // clears its media URL.
        player.onBackPressed();
        Dialog stop = ShadowDialog.getLatestDialog();
        stop.findViewById(R.id.btnYes).performClick();
        assertTrue(run.until(10000, () -> player.isFinishing() && tv.mediaUrl == null));
        assertFalse(AppState.isCasting);
    }

    @Test
    public void slideshowAdvancesByTheChosenDurationAndEnds() {
        // A duration of 8 s is expected at spinner index 1. Choosing index 2 must save 10 s.
        MyApplication.Companion.getApplication().getPreferenceStore().setImageSlideShowDuration(8);
        openPlayer("Images", 5, 2, 0, false);
        ImagePlayerActivity player = (ImagePlayerActivity) run.current;
        player.getPanelController().settingsButton.performClick();
        assertTrue(run.until(5000, () -> dialogWith(R.id.timer_spinner_array)));
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("the saved 8 s", 1, ((Spinner) settings.findViewById(R.id.timer_spinner_array)).getSelectedItemPosition());
        ((Spinner) settings.findViewById(R.id.timer_spinner_array)).setSelection(2);
        // One step lets the looper deliver the spinner's selection before Submit reads it.
        run.step();
        settings.findViewById(R.id.btnSubmit).performClick();
        assertEquals(10, MyApplication.Companion.getApplication().getPreferenceStore().getImageSlideShowDuration());

        click(R.id.btn_play);
        // fine() moves the clock in 10 ms slices, so the slideshow timer fires close to its due
        // time.
        assertTrue(fine(() -> player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE));
        long start = SystemClock.uptimeMillis();
        for (int next = 1; next <= 2; next++) {
            // The clock is idled to 9.9 s after the last change, and the next image must not be on
            // the TV yet. It must then appear before 14 s. start advances 10 s per image; for
            // example, next=1 waits for start+9900 and requires that tvShows(1) is still false.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 9900 - SystemClock.uptimeMillis()));
            assertFalse(tvShows(next));
            int shown = next;
            assertTrue(fine(() -> tvShows(shown)));
            assertTrue(SystemClock.uptimeMillis() - start < 14000);
            start += 10000;
        }
        // After the last image (index 2 of 3), another 10 s ends the show: play is visible again
        // and the TV still shows image 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(fine(() -> player.findViewById(R.id.btn_play).getVisibility() == View.VISIBLE));
        assertTrue(tvShows(2));
    }

    @Test
    public void videoPlaysWithControlsAndStops() {
        // For videos, the folder list reports navState 7 and the item list 1. A long tap on
        // position 1 casts that video.
        openPlayer("Videos", 7, 1, 1, true);
        RemotePlayerActivity player = (RemotePlayerActivity) run.current;
        assertTrue(tv.playing);
        TextView duration = player.findViewById(R.id.txt_duration);
        TextView position = player.findViewById(R.id.txt_position);
        // 00:10 comes from Rows' DURATION of 160000 / 16 = 10000 ms. The position must have moved
        // past 00:00.
        assertTrue(run.until(5000, () -> "00:10".equals(duration.getText().toString())
                && position.getText().toString().matches("00:0[1-9]")));

        click(R.id.btn_pause);
        assertTrue(run.until(5000, () -> !tv.playing && player.findViewById(R.id.btn_play).getVisibility() == View.VISIBLE));
        click(R.id.btn_play);
        assertTrue(run.until(5000, () -> tv.playing && player.findViewById(R.id.btn_pause).getVisibility() == View.VISIBLE));
        SeekBar bar = player.findViewById(R.id.seek_bar);
        // The progress is set and the stop-tracking callback is invoked by hand, as when a drag
        // ends. A value of 7000 must show as 00:07 and bring the TV to at least 7000 ms.
        bar.setProgress(7000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(run.until(5000, () -> position.getText().toString().equals("00:07")));
        assertTrue(tv.getPositionMs() >= 7000);

        // From position 1, next reaches the last video (2). A second next only raises a toast.
        click(R.id.btn_next);
        assertTrue(run.until(10000, () -> tvShows(2) && tv.playing));
        click(R.id.btn_next);
        assertTrue(run.until(3000, () -> "No next video".equals(ShadowToast.getTextOfLatestToast())));
        // Two steps back from 2 reach 0, where a further prev only raises a toast.
        click(R.id.btn_prev);
        click(R.id.btn_prev);
        assertTrue(run.until(10000, () -> tvShows(0) && !player.isFinishing()));
        click(R.id.btn_prev);
        assertTrue(run.until(3000, () -> "No previous video".equals(ShadowToast.getTextOfLatestToast())));

        player.getPanelController().stopButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(run.until(10000, () -> player.isFinishing() && tv.mediaUrl == null));
        // Stopping also unbinds the player's own service connection.
        assertTrue(run.until(3000, () -> !shadowOf(app).getBoundServiceConnections().contains(player.startServiceConnection)));

        // Back in the folder, a search leaves one video, and a long tap casts that one.
        assertTrue(run.until(5000, () -> run.current instanceof MediaActivity));
        ((TextView) run.current.findViewById(R.id.panel_search_input)).setText("clip3");
        // navState 1 is the filtered item list; position 0 is its only match.
        tap(1, 0, true);
        assertTrue(run.until(10000, () -> tv.mediaUrl != null && tv.mediaUrl.endsWith("/clip3.mp4")));

        // Stopped, then Grid shows the whole folder again, and a long tap casts the row tapped.
        RemotePlayerActivity third = (RemotePlayerActivity) run.current;
        third.getPanelController().stopButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(run.until(10000, () -> run.current instanceof MediaActivity && tv.mediaUrl == null));
        click(R.id.panel_previous);
        RecyclerView grid = run.current.findViewById(R.id.recyclerView);
        assertTrue(run.until(5000, () -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null));
        // The name is read from the row itself, because the list's order follows the sort setting.
        String last = ((TextView) grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_media_title)).getText().toString();
        tap(1, 2, true);
        assertTrue(run.until(10000, () -> tv.mediaUrl != null && tv.mediaUrl.endsWith("/" + last)));
    }

    @Test
    public void audioPlaysAndDisconnectEndsTheCast() {
        // Audio opens straight into the item list (navState 3), so there is no folder tap.
        openPlayer("Audios", 0, 3, 0, true);
        RemotePlayerActivity player = (RemotePlayerActivity) run.current;
        ConnectableDevice device = AppState.connectedDevice;
        assertTrue(tv.playing);
        assertTrue(tv.mediaMimeType.startsWith("audio/"));
        // castOnButton asks to disconnect. Its Yes finishes the player, clears connectedDevice and
        // leaves the device object from before disconnected.
        player.getPanelController().castOnButton.performClick();
        assertTrue(run.until(5000, () -> dialogWith(R.id.dialogYes)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogYes).performClick();
        assertTrue(run.until(10000, () -> player.isFinishing() && tv.mediaUrl == null));
        assertNull(AppState.connectedDevice);
        assertFalse(device.isConnected());
    }

    @Test
    public void lostTvDialogLeavesAWorkingScreen() {
        openPlayer("Videos", 7, 1, 0, true);
        RemotePlayerActivity player = (RemotePlayerActivity) run.current;
        // Disconnecting on the device side makes the app show a dialog with Yes and No. No keeps
        // the player open and shows castOffButton.
        AppState.connectedDevice.disconnect();
        assertTrue(run.until(5000, () -> dialogWith(R.id.btnYes)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        run.settle(300, 2000);
        assertFalse(player.isFinishing());
        assertNull(AppState.connectedDevice);
        assertEquals(View.VISIBLE, player.getPanelController().castOffButton.getVisibility());
        // Its Connect shows the device sheet over the player; MediaActivity lies stopped below.
        player.getPanelController().castOffButton.performClick();
        assertTrue(run.until(5000, () -> {
            // If the connection dialog comes first, its search button is pressed to reach the
            // sheet. The lambda repeats this on every step until the sheet is visible.
            if (dialogWith(R.id.btnSearchDevice)) ShadowDialog.getLatestDialog().findViewById(R.id.btnSearchDevice).performClick();
            return player.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof MediaActivity.DeviceSheetFragment && f.isVisible());
        }));

        // Again, answered Yes: the player closes onto the MediaActivity below it.
        MediaActivity media = MediaActivity.getInstance();
        // Set by hand because the sheet was shown over the player, and connectTv and tap need
        // MediaActivity's views.
        run.current = media;
        connectTv();
        tap(1, 0, true);
        assertTrue(run.until(10000, () -> run.current != player && run.current instanceof RemotePlayerActivity
                && tvShows(0)));
        RemotePlayerActivity second = (RemotePlayerActivity) run.current;
        AppState.connectedDevice.disconnect();
        assertTrue(fine(() -> dialogWith(R.id.btnYes)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Yes starts MediaActivity with CLEAR_TOP|SINGLE_TOP and finishes the player. fine() does
        // not take started intents, so the intent is still queued here.
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertTrue(second.isFinishing());
        assertFalse(media.isFinishing());
    }

    @Test
    public void withoutTvTheConnectionDialogLeadsToTheDeviceSheet() {
        open("Images");
        // With no TV connected, opening an item brings up the connection dialog instead of a
        // player.
        tap(5, 0, false);
        tap(2, 0, false);
        assertTrue(run.until(5000, () -> dialogWith(R.id.btnSearchDevice)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearchDevice).performClick();
        MediaActivity media = (MediaActivity) run.current;
        assertTrue(run.until(5000, () -> media.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MediaActivity.DeviceSheetFragment && f.isVisible())));
        // The sheet's search lists the Samsung TV it finds.
        RecyclerView found = media.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MediaActivity.DeviceSheetFragment).findFirst().get().requireView().findViewById(R.id.rvDeviceList);
        // Exactly one device is listed: of the two TVs in AppRun.TVS, the app filters one out by
        // name.
        assertTrue(run.until(5000, () -> found.getVisibility() == View.VISIBLE && found.getAdapter() != null
                && found.getAdapter().getItemCount() == 1));
    }

    /** The TV as the device sheet picks it: MainActivity connects it and the PIN dialog pairs it. */
    private void connectTv() {
        // The device is posted on the default EventBus with true, and MainActivity reacts by
        // showing the PIN dialog.
        ConnectableDevice device = ConnectableDevice.createFromConfigString("127.0.0.1", tv.name, null, null);
        EventBus.getDefault().post(new ConnectionDeviceEvent(device, true));
        assertTrue(run.until(10000, () -> dialogWith(R.id.edt_passcode)));
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.edt_passcode)).setText(tv.pairingCode);
        pin.findViewById(R.id.btnOk).performClick();
        // This is an identity check: the app must keep this very device object as connectedDevice.
        assertTrue(run.until(10000, () -> AppState.connectedDevice == device && device.isConnected()));
    }

    /** Connects the TV, opens the type's first folder and taps (or long-taps) an item, which the TV then shows. */
    private void openPlayer(String type, int folders, int items, int position, boolean longTap) {
        connectTv();
        open(type);
        if (folders > 0) tap(folders, 0, false);
        tap(items, position, longTap);
        // Done once the front activity is no longer MediaActivity and the TV shows the item at the
        // tapped position.
        assertTrue(run.until(10000, () -> !(run.current instanceof MediaActivity) && tvShows(position)));
    }

    private void bind(Class<?> service, android.os.IBinder binder) {
        // An intent for this service class is answered with the given binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
                new ComponentName(app, service), binder);
    }

    /**
     * Only the latest dialog is checked, so an older dialog beneath a newer one never matches.
     */
    private boolean dialogWith(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(id) != null;
    }

    /** Turns the looper in 10 ms steps of its clock (real time passing too) until done. */
    private boolean fine(java.util.function.BooleanSupplier done) {
        // Unlike AppRun.step(), this neither starts queued activities nor records dialogs, so
        // intents started meanwhile stay queued for later checks.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return false;
    }

    private void open(String type) {
        // The type is passed as both arguments. The next AppRun step picks up and builds the
        // started intent.
        run.current.startActivity(MediaActivity.createIntent(run.current, type, type));
        assertTrue(run.until(10000, () -> run.current instanceof MediaActivity));
    }

    /** Taps (or long-taps) a row of the fragment's list once the list shows it. */
    private void tap(int navState, int position, boolean longTap) {
        RecyclerView list = run.current.findViewById(R.id.recyclerView);
        // navState tells which list the fragment shows. Waiting for it avoids tapping a row of the
        // previous list.
        assertTrue(run.until(10000, () -> AppState.navState == navState
                && list.findViewHolderForAdapterPosition(position) != null));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        if (longTap) row.performLongClick(); else row.performClick();
    }

    private void click(int id) {
        run.current.findViewById(id).performClick();
    }


    /** Whether the TV shows the list's item at this position (the list's order follows the sort setting). */
    private boolean tvShows(int position) {
        // Matches by URL suffix against the file name of the item at that position in
        // AppState.mediaList.
        return tv.mediaUrl != null && tv.mediaUrl.endsWith("/" + AppState.mediaList.get(position).getMedia_name());
    }

    private static File file(File dir, String name, int bytes) throws IOException {
        // Writes a file of the given number of zero bytes. Only its path, name and length reach
        // the provider's columns.
        return Files.write(new File(dir, name).toPath(), new byte[bytes]).toFile();
    }

    /** MediaStore rows of the media files (images, video, audio), as the media provider lists them. */
    public static class Rows extends ContentProvider {
        /**
         * Static, so setUp can fill it before Robolectric creates the provider. It is cleared at
         * every setUp.
         */
        static final List<Object[]> all = new ArrayList<>();
        /**
         * "kind" is an extra first column that query uses to pick rows by URI.
         */
        static final String[] COLUMNS = {"kind", MediaColumns._ID, MediaColumns.DATA, MediaColumns.DISPLAY_NAME,
                MediaColumns.MIME_TYPE, MediaColumns.BUCKET_ID, MediaColumns.BUCKET_DISPLAY_NAME, MediaColumns.DATE_ADDED,
                MediaColumns.DATE_TAKEN, MediaColumns.DURATION, MediaColumns.SIZE, MediaColumns.WIDTH,
                MediaColumns.HEIGHT, MediaColumns.ARTIST};

        static void add(String kind, File f, String mime, String folder) {
            // _ID counts from 1, and the two date columns fall by one with each later row.
            // BUCKET_ID is the folder name's hashCode, so all rows of a folder share it. DURATION
            // is size / 16; for example, 160000 bytes gives 10000.
            long n = all.size() + 1;
            all.add(new Object[]{kind, n, f.getPath(), f.getName(), mime, folder.hashCode(), folder,
                    1700000000 - n, 1700000000000L - n, f.length() / 16, f.length(), 640, 480, "Artist"});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : all) {
                // A row matches when the URI path contains "/kind/", for example "/images/". With
                // selection args, the first arg must equal the row's BUCKET_ID, so a folder query
                // returns only that folder's files. Projection, selection text and sort order are
                // ignored.
                if (uri.getPath().contains("/" + row[0] + "/") && (args == null || args[0].equals(String.valueOf(row[5])))) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        /**
         * Only query does real work: insert returns null, and delete and update report zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
