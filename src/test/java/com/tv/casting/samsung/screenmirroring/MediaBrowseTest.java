/*
 * Exercises MainActivity's Cast tab and MediaActivity over a MediaStore answered by FakeMedia,
 * which is registered under the "media" authority. Before each test, media() writes real 2048-byte
 * files into the cache directory, adds one row per file to ROWS, and resets the stored sort
 * orders. FakeMedia.query then serves those rows, filtered by bucket when asked. Helpers open a
 * media type from its grid tile, tap list items, pick sort radio buttons in the dialog, and read
 * the titles the RecyclerView shows after forcing a layout. Every expected order comes from the
 * date offsets in media(): in Camera, beach 300, dog 200, cat 100.
 */
package com.tv.casting.samsung.screenmirroring;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tv.casting.samsung.screenmirroring.activities.MainActivity;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.PrefsManager;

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
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.contents.AudioFragment;
import app.contents.DocumentFragment;
import app.contents.ImageFragment;
import app.contents.ScreenMirrorFragment;
import app.contents.VideoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the phone's media from the Cast tab, over a MediaStore served by a fake "media" provider. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowseTest {

    /**
     * Row layout: [0] table name ("images", "video", "audio"), [1] id, [2] bucket_id, [3] bucket
     * name, [4] File, [5] date, [6] duration. The list is static so the provider instance
     * Robolectric creates can read it, and media() clears it before each test.
     */
    static final List<Object[]> ROWS = new ArrayList<>();

    /** The system's MediaStore: a table's rows (real files), newest first, filtered by bucket_id when asked. */
    public static class FakeMedia extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "_display_name", "_data",
                    "date_added", "datetaken", "duration", "_size", "mime_type", "artist", "width", "height"});
            // Any selection is treated as a bucket filter on args[0], compared with bucket_id as a
            // string. The projection and sort argument are ignored, and rows always come back
            // newest first by r[5].
            ROWS.stream().filter(r -> r[0].equals(uri.getPathSegments().get(1)) && (sel == null || r[2].equals(args[0])))
                    .sorted((a, b) -> Long.compare((Long) b[5], (Long) a[5]))
                    .forEach(r -> c.addRow(new Object[]{r[1], r[2], r[3], ((File) r[4]).getName(), r[4], r[5], r[5], r[6], 2048, "x/y", "A", 64, 48}));
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void media() throws Exception {
        ROWS.clear();
        // One counter runs across all three tables, so ids are unique over every type.
        long id = 1;
        for (String t : new String[]{"images", "video", "audio"}) {
            String ext = t.equals("images") ? ".jpg" : t.equals("video") ? ".mp4" : ".mp3";
            String[][] files = {{"100", "Camera", "beach", "300"}, {"100", "Camera", "cat", "100"}, {"100", "Camera", "dog", "200"},
                    {"200", "Downloads", "alpha", "250"}, {"200", "Downloads", "silent", "400"}};
            for (String[] f : files) {
                // "silent" exists only as audio, with duration 0. The audio test never sees
                // silent.mp3, so a zero-duration audio row is expected to be left out.
                if (f[2].equals("silent") && !t.equals("audio")) continue;
                // Each row's _data points at a real file, such as cacheDir/Camera/beach.jpg, with
                // 2048 bytes written to it.
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), f[1] + "/" + f[2] + ext);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[2048]);
                }
                // Dates are 1700000000 plus the offset. Newest first, the audio rows therefore run
                // silent 400, beach 300, alpha 250, dog 200, cat 100.
                ROWS.add(new Object[]{t, id++, f[0], f[1], file, 1700000000L + Long.parseLong(f[3]), f[2].equals("silent") ? 0L : 65000L});
            }
        }
        // Registers FakeMedia under "media", the authority that MediaStore URIs use.
        Robolectric.buildContentProvider(FakeMedia.class).create("media");
        AppRun.wifiUp();
        AppState.interstitialShowCount = 0;
        // The app keeps one PrefsManager for the whole sandbox: start from the default order (newest first).
        PrefsManager prefs = MyApplication.Companion.getApplication().getPreferenceStore();
        // 3 is the default that PrefsManager reports and the newest-first order.
        // sortChoiceReordersTheListAndIsKeptPerType stores a name sort for images, so without this
        // reset that choice would leak into the next test.
        prefs.setImageSortingType(3);
        prefs.setVideoSortingType(3);
        prefs.setAudioSortingType(3);
    }

    @Test
    public void castTabTilesOpenTheirMediaScreens() {
        AppRun run = AppRun.launch(MainActivity.class);
        run.settle(300, 3000);
        Activity main = run.current;
        // The Cast tab's grid has four tiles: Images, Videos, Audios, Documents.
        assertEquals(4, ((GridView) main.findViewById(R.id.gridView)).getCount());
        String[] types = {"Images", "Videos", "Audios", "Documents"};
        Class<?>[] fragments = {ImageFragment.class, VideoFragment.class, AudioFragment.class, DocumentFragment.class};
        for (int i = 0; i < 4; i++) {
            MediaActivity media = tile(run, i);
            assertEquals(types[i], ((TextView) media.findViewById(R.id.panel_title)).getText().toString());
            assertTrue(fragments[i].isInstance(media.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
            media.finish();
            // Setting current back to main makes the next tile() look up the grid on the Cast tab
            // and not on the finished MediaActivity.
            run.current = main;
        }
    }

    @Test
    public void imagesAndVideosShowFoldersThenFilesAndBackCloses() {
        for (int type = 0; type < 2; type++) {
            AppRun run = open(type);
            Activity media = run.current;
            List<String> folders = titles(run, media);
            // Comparing TreeSets ignores the order of the folders.
            assertEquals(new java.util.TreeSet<>(Arrays.asList("Camera", "Downloads")), new java.util.TreeSet<>(folders));
            // Tapping Camera opens its three files, and the panel title becomes the folder name.
            tap(media, folders.indexOf("Camera"));
            assertTrue(run.until(5000, () -> titles(run, media).size() == 3));
            assertEquals("Camera", ((TextView) media.findViewById(R.id.panel_title)).getText().toString());
            // Grid (Previous) shows the folder's files as a grid, List (Next) as a list again.
            TextView grid = media.findViewById(R.id.panel_previous);
            assertEquals("Grid", grid.getText().toString());
            grid.performClick();
            // In grid mode the span count is above 1; in list mode it is exactly 1.
            assertTrue(run.until(3000, () -> spans(media) > 1));
            TextView list = media.findViewById(R.id.panel_next);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals("List", list.getText().toString());
            list.performClick();
            assertTrue(run.until(3000, () -> spans(media) == 1));
            // The first back goes from files to the two folders without finishing; the second back
            // finishes the screen.
            media.onBackPressed();
            assertTrue(run.until(5000, () -> titles(run, media).size() == 2));
            assertFalse(media.isFinishing());
            media.onBackPressed();
            assertTrue(media.isFinishing());
        }
    }

    @Test
    public void audioListsPlayableFilesAndSearchFiltersThem() {
        AppRun run = open(2);
        Activity media = run.current;
        List<String> all = Arrays.asList("beach.mp3", "alpha.mp3", "dog.mp3", "cat.mp3");
        // Audio lists files directly, with no folders, newest first: beach 300, alpha 250, dog
        // 200, cat 100.
        assertEquals(all, titles(run, media));
        TextView search = media.findViewById(R.id.panel_search_input);
        search.setText("ca");
        assertEquals(Arrays.asList("cat.mp3"), titles(run, media));
        search.setText("a"); // a wider query finds again what a narrower one dropped
        assertEquals(Arrays.asList("beach.mp3", "alpha.mp3", "cat.mp3"), titles(run, media));
        sort(run, media, R.id.radio_name); // sorts the matches shown
        assertEquals(Arrays.asList("alpha.mp3", "beach.mp3", "cat.mp3"), titles(run, media));
        search.setText("zzz");
        // An empty result leaves no rows and shows a "No Match found" toast.
        assertEquals(0, titles(run, media).size());
        assertEquals("No Match found", ShadowToast.getTextOfLatestToast());
        search.setText("");
        // Clearing the search shows all four files in the name order chosen during the search, so
        // the sort outlives the filter.
        assertEquals(Arrays.asList("alpha.mp3", "beach.mp3", "cat.mp3", "dog.mp3"), titles(run, media));
    }

    @Test
    public void sortChoiceReordersTheListAndIsKeptPerType() {
        AppRun run = open(0);
        Activity media = run.current;
        tap(media, titles(run, media).indexOf("Camera"));
        assertTrue(run.until(5000, () -> titles(run, media).size() == 3));
        // By default the list is newest first. radio_date gives oldest first (cat, dog, beach),
        // radio_date_desc newest first again, and radio_name alphabetical.
        assertEquals(Arrays.asList("beach.jpg", "dog.jpg", "cat.jpg"), titles(run, media));
        sort(run, media, R.id.radio_date);
        assertEquals(Arrays.asList("cat.jpg", "dog.jpg", "beach.jpg"), titles(run, media));
        sort(run, media, R.id.radio_date_desc);
        assertEquals(Arrays.asList("beach.jpg", "dog.jpg", "cat.jpg"), titles(run, media));
        sort(run, media, R.id.radio_name);
        assertEquals(Arrays.asList("beach.jpg", "cat.jpg", "dog.jpg"), titles(run, media));
        media.finish();
        AppRun audio = open(2);
        // Audio is still newest first, so the name sort chosen for images did not change the audio
        // order.
        assertEquals(Arrays.asList("beach.mp3", "alpha.mp3", "dog.mp3", "cat.mp3"), titles(audio, audio.current));
        audio.current.finish();
        AppRun images = open(0);
        tap(images.current, titles(images, images.current).indexOf("Camera"));
        // Reopened images come back in name order, because the sort choice is stored per type.
        assertTrue(images.until(5000, () -> titles(images, images.current).equals(Arrays.asList("beach.jpg", "cat.jpg", "dog.jpg"))));
    }

    @Test
    public void screenMirrorTabOpensCastSettingsOrSaysNotSupported() {
        AppRun run = AppRun.launch(MainActivity.class);
        run.settle(300, 3000);
        View layout = null;
        // layout stays null if no ScreenMirrorFragment is attached, and the click that follows
        // would then throw.
        for (Fragment f : ((FragmentActivity) run.current).getSupportFragmentManager().getFragments()) {
            if (f instanceof ScreenMirrorFragment) layout = f.requireView().findViewById(R.id.screenMirrorLayout);
        }
        layout.performClick();
        // The first tap starts a CAST_SETTINGS intent, which run.screens records.
        assertTrue(run.until(3000, () -> run.screens.contains("intent android.settings.CAST_SETTINGS null")));
        // With checkActivities(true), starting an activity that nothing resolves throws, so the
        // second tap reaches the "Device not supported" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        layout.performClick();
        assertTrue(run.until(3000, () -> "Device not supported".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** MediaActivity for the type at this tile, opened from the Cast tab. */
    private static AppRun open(int tile) {
        AppRun run = AppRun.launch(MainActivity.class);
        run.settle(300, 3000);
        tile(run, tile);
        return run;
    }

    static MediaActivity tile(AppRun run, int i) {
        GridView grid = run.current.findViewById(R.id.gridView);
        // The GridView creates children only after measure and layout; without this, getChildAt(i)
        // returns null.
        layout(grid);
        grid.getChildAt(i).performClick();
        assertTrue(run.until(5000, () -> run.current instanceof MediaActivity));
        return (MediaActivity) run.current;
    }

    /**
     * Opens the sort dialog from panel_sort, waits until the latest dialog is showing and contains
     * the radio, taps it, then steps once so the reorder is applied before titles are read.
     */
    static void sort(AppRun run, Activity media, int radio) {
        media.findViewById(R.id.panel_sort).performClick();
        assertTrue(run.until(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(radio) != null));
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
        run.step();
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out. Callers first
     * call titles(), which forces that layout.
     */
    private static void tap(Activity media, int position) {
        ((RecyclerView) media.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Assumes the list uses a GridLayoutManager in both modes, with list mode as span 1.
     */
    private static int spans(Activity media) {
        return ((GridLayoutManager) ((RecyclerView) media.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount();
    }

    private static void layout(View v) {
        // An exact 1080x4000 size is tall enough that every row in these lists becomes a child.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The titles the list shows, once a list has loaded. */
    static List<String> titles(AppRun run, Activity media) {
        RecyclerView rv = media.findViewById(R.id.recyclerView);
        // The wait's result is not asserted, so on timeout whatever is on screen is read. A hidden
        // list yields an empty result, which is what the "zzz" search expects.
        run.until(10000, () -> rv.getAdapter() != null || rv.getVisibility() != View.VISIBLE);
        run.step();
        layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; rv.getVisibility() == View.VISIBLE && i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_media_title)).getText().toString());
        }
        return out;
    }
}
