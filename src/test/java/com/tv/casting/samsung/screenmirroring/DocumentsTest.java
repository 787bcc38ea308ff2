/*
 * Covers the Documents screen: a picked file is converted, copied into app storage, recorded in
 * DeviceRepository, listed, and cast page by page to the LG TV reported by StandInTv. fresh()
 * resets the event bus, the DeviceRepository singleton, AppState and the sort preference, and
 * binds a new ConnectionService. documents() must run next: it launches MainActivity, waits for
 * remote config, optionally connects the TV through an EventBus event, and opens the Documents
 * tile. pick() then delivers a file as an activity result to the DocumentFragment.
 */
package com.tv.casting.samsung.screenmirroring;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.standin.StandInTv;
import com.tv.casting.samsung.screenmirroring.activities.ImagePlayerActivity;
import com.tv.casting.samsung.screenmirroring.activities.MainActivity;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.ConnectionDeviceEvent;
import com.tv.casting.samsung.screenmirroring.service.ConnectionService;
import com.tv.casting.samsung.screenmirroring.utils.AppState;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

import app.contents.DocumentFragment;
import database.DeviceRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Documents picked, converted by the stand-in service, saved, listed and cast page by page. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Address of the TV that documents(true) connects and that the PDF test reads back through
     * StandInTv.forAddress.
     */
    private static final String LG = "127.0.0.2";
    private AppRun run;
    private MediaActivity media;
    /**
     * Set by documents(); pick() sends results straight to this fragment.
     */
    private DocumentFragment fragment;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void fresh() throws Exception {
        AppRun.freshEventBus();
        // Earlier tests' database stays open; start afresh.
        java.lang.reflect.Field db = DeviceRepository.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        AppState.connectedDevice = null;
        AppState.isCasting = false;
        AppState.interstitialShowCount = 0;
        // The stored sort type is reset, so each test starts with the default list order.
        MyApplication.Companion.getApplication().getPreferenceStore().setDocumentSortingType(3);
        AppRun.wifiUp();
        Application app = RuntimeEnvironment.getApplication();
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        // The ConnectionService binder is registered, so the app's binds to that component reach
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ConnectionService.class),
                service.onBind(new Intent(app, ConnectionService.class)));
    }

    @Test
    public void pickedPdfIsConvertedSavedListedAndCastPageByPage() throws Exception {
        documents(true);
        pick(pdf("report.pdf", 3));
        // Conversion and copying can take a while; the player opening marks that they are done.
        assertTrue(run.until(30000, () -> run.current instanceof ImagePlayerActivity));
        File folder = new File(media.getExternalFilesDirs(null)[0], "TV Cast");
        assertTrue(new File(folder, "report.pdf").isFile());
        File[] pages = new File(folder, "report_pdf").listFiles();
        // One image file per PDF page, in a folder named from the file name with the dot replaced.
        assertEquals(3, pages.length);
        assertEquals("report.pdf", DeviceRepository.get(media).getAll().get(0).getMedia_name());
        assertEquals(Arrays.asList("report.pdf"), MediaBrowseTest.titles(run, media));
        StandInTv tv = StandInTv.forAddress(LG);
        Activity player = run.current;
        for (int page = 1; page <= 3; page++) {
            String name = String.format("page_%03d.png", page);
            // For page 1 the name is page_001.png; the wait ends when the TV's last URL ends with
            // it and it reports an image showing.
            assertTrue(name + " " + tv.mediaUrl, run.until(10000, () -> tv.mediaUrl != null && tv.mediaUrl.endsWith(name) && tv.showingImage));
            // The byte count the TV received must equal the stored page file, so the whole file
            // was served.
            assertEquals(new File(folder, "report_pdf/" + name).length(), tv.mediaBytes);
            player.findViewById(R.id.btn_next).performClick();
        }
        // A saved document opens its stored pages again, unconverted.
        for (File f : pages) assertTrue(f.setLastModified(1000000L));
        player.finish();
        // run.current is set by hand after the finish, so the helpers act on the Documents screen.
        run.current = media;
        // Each return to the list reloads it: two while the database is busy still show the document once.
        DeviceRepository.get(media).getWritableDatabase().beginTransaction();
        run.step();
        run.leaveAndReturn();
        // Ending the transaction without marking it successful commits nothing, so the list must
        // come only from the saved entry.
        DeviceRepository.get(media).getWritableDatabase().endTransaction();
        assertEquals(Arrays.asList("report.pdf"), MediaBrowseTest.titles(run, media));
        ((RecyclerView) media.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // A new player instance must open, not the finished one.
        assertTrue(run.until(10000, () -> run.current != player && run.current instanceof ImagePlayerActivity));
        for (int page = 1; page <= 3; page++) {
            // AppState.mediaList must hold the stored pages in page order.
            assertTrue(AppState.mediaList.get(page - 1).getMedia_path().endsWith(String.format("page_%03d.png", page)));
        }
        for (File f : pages) assertEquals(1000000L, f.lastModified());
        // Reopening must not add a second database entry.
        assertEquals(1, DeviceRepository.get(media).getAll().size());
    }

    @Test
    public void unconvertibleFileEndsProgressOpensNothingAndListSorts() throws Exception {
        documents(true);
        for (String name : new String[]{"zeta.txt", "alpha.txt"}) {
            pick(text(name));
            // The progress dialog shown on pick must close even though conversion fails.
            assertTrue(run.until(15000, () -> !ShadowDialog.getLatestDialog().isShowing()));
            run.settle(300, 1000);
            // After the settle the app must still be on MediaActivity, so no player was opened for
            // a failed file.
            assertTrue(run.current instanceof MediaActivity);
        }
        // Newest first by default, then oldest first, by name, newest first.
        assertEquals(Arrays.asList("alpha.txt", "zeta.txt"), MediaBrowseTest.titles(run, media));
        MediaBrowseTest.sort(run, media, R.id.radio_date);
        assertEquals(Arrays.asList("zeta.txt", "alpha.txt"), MediaBrowseTest.titles(run, media));
        MediaBrowseTest.sort(run, media, R.id.radio_name);
        assertEquals(Arrays.asList("alpha.txt", "zeta.txt"), MediaBrowseTest.titles(run, media));
        MediaBrowseTest.sort(run, media, R.id.radio_date);
        MediaBrowseTest.sort(run, media, R.id.radio_date_desc);
        assertEquals(Arrays.asList("alpha.txt", "zeta.txt"), MediaBrowseTest.titles(run, media));
    }

    /** MainActivity (with the stand-in TV connected through its event path, if asked), then the Documents tile. */
    private void documents(boolean tv) {
        run = AppRun.launch(MainActivity.class);
        // Waits until MyApplication's remote config and its external primary API are both set
        // before going on.
        run.settle(300, 3000);
        assertTrue(run.until(10000, () -> MyApplication.Companion.getRemoteConfig() != null
                && MyApplication.Companion.getRemoteConfig().getExternalPrimaryAPI() != null));
        if (tv) {
            ConnectableDevice device = ConnectableDevice.createFromConfigString(LG, "LG Bedroom TV", null, null);
            // The device is posted as a ConnectionDeviceEvent, the same path the app uses, and the
            // wait checks that AppState holds this exact instance and that it is connected.
            EventBus.getDefault().post(new ConnectionDeviceEvent(device, false));
            assertTrue(run.until(5000, () -> AppState.connectedDevice == device && device.isConnected()));
        }
        media = MediaBrowseTest.tile(run, 3);
        fragment = (DocumentFragment) media.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        run.settle(300, 2000);
    }

    private void pick(File file) {
        // The pick is delivered straight to the fragment, with the file's URI as the result data.
        fragment.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A progress dialog must be showing as soon as the result is handled.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static File pdf(String name, int pages) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (PDDocument doc = new PDDocument()) {
            // PDFBox adds blank pages, so the page count alone sets how many images conversion
            // should produce.
            for (int i = 0; i < pages; i++) doc.addPage(new PDPage());
            doc.save(f);
        }
        return f;
    }

    private static File text(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Plain text content, so the file cannot be converted as a PDF.
        java.nio.file.Files.write(f.toPath(), "not a PDF".getBytes());
        return f;
    }
}
