/*
 * Exercises TV discovery, PIN pairing, saved-device management and Wi-Fi handling end to end
 * through MainActivity and MediaActivity under Robolectric. setUp resets the TV list property,
 * AppState and MainActivity's bound flag, then creates a CastDeviceSearchServices whose binder is
 * registered with the shadow application, so the app's bindService calls reach this one instance.
 * Each test launches an activity through AppRun and drives it by clicks, polling with run.until
 * for asynchronous results such as discovery, connection and database writes. The private helpers
 * find the device sheet, force RecyclerView rows into existence and answer the PIN dialog, so the
 * tests read as user steps.
 */
package com.tv.casting.samsung.screenmirroring;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.PopupWindow;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.standin.StandInTv;
import com.tv.casting.samsung.screenmirroring.activities.MainActivity;
import com.tv.casting.samsung.screenmirroring.activities.MediaActivity;
import com.tv.casting.samsung.screenmirroring.activities.WifiStateReceiver;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import database.DeviceRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TVs are discovered, connected and paired, and saved, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * Address the tests expect for the Samsung TV: discovery lists it as "Samsung Living TV", and
     * it is the TV that connect() pairs with.
     */
    private static final String SAMSUNG = "127.0.0.1";
    /**
     * Created fresh in every setUp and destroyed in tearDown; its binder is what the app gets when
     * it binds the search service.
     */
    private ServiceController<CastDeviceSearchServices> search;
    private Application app;
    /**
     * Kept so tearDown can destroy the activity each test launched; it stays null if a test never
     * assigns it.
     */
    private MainActivity main;

    @BeforeClass
    public static void servers() throws Exception {
        AppRun.servers();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted before launch so the activity starts without a runtime
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppRun.wifiUp();
        // Static state outlives a Robolectric test as it never outlives an Android process: fresh TVs, no link.
        System.setProperty(StandInTv.TVS_PROPERTY, "");
        // all() runs while the property is cleared and the full AppRun.TVS list is set back right
        // after, so lookups during the test see the normal TVs.
        StandInTv.all();
        System.setProperty(StandInTv.TVS_PROPERTY, AppRun.TVS);
        AppState.connectedDevice = null;
        // MainActivity keeps its bound flag in static state, so it is reset here; the Wi-Fi test
        // asserts that this flag goes false again.
        MainActivity.Companion.setMBound(false);
        search = Robolectric.buildService(CastDeviceSearchServices.class).create();
        // onBind(null) is called once and the same binder is handed to every bindService for this
        // component, so MainActivity and MediaActivity share one search service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CastDeviceSearchServices.class), search.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Test 1 clears the property and test 4 adds a TV, so it is restored even when a test
        // fails partway.
        System.setProperty(StandInTv.TVS_PROPERTY, AppRun.TVS);
        // As Android ends the activity and the service with the test's process.
        if (main != null) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        search.destroy();
    }

    @Test
    public void discoveryListsOnlySamsungTvsOrNotFound() {
        AppRun run = AppRun.launch(MainActivity.class);
        main = (MainActivity) run.current;
        main.findViewById(R.id.fabAdd).performClick();
        // Tapping the add button must start the search service before any list is checked.
        assertEquals(CastDeviceSearchServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // sheetList waits up to 15 s for the sheet's adapter, which covers the discovery wait.
        RecyclerView list = sheetList(run);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Samsung Living TV", text(row(list, 0), R.id.item_device_name));
        // The discovered TV must also land first in MyApplication's device list, not only in the
        // sheet.
        assertEquals(SAMSUNG, MyApplication.Companion.getApplication().getDevices().get(0).getIpAddress());

        // With the property cleared, the next refresh finds no TVs, which is the not-found case
        // checked below.
        System.setProperty(StandInTv.TVS_PROPERTY, "");
        sheet(run).getView().findViewById(R.id.refresh).performClick();
        View notFound = sheet(run).getView().findViewById(R.id.layout_device_not_found);
        // Same 15 s budget as sheetList, since the not-found layout only appears once the search
        // wait ends.
        assertTrue(run.until(15000, () -> notFound.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, sheet(run).getView().findViewById(R.id.rvDeviceList).getVisibility());
    }

    @Test
    public void connectPairsWithPinSavesAndDisconnects() {
        AppRun run = AppRun.launch(MainActivity.class);
        main = (MainActivity) run.current;
        // The sheet opened at launch: its refresh discovers; a wrong code fails.
        connect(run, "0000");
        // The PIN dialog closing is taken as the end of the failed attempt before the state is
        // checked.
        assertTrue(run.until(3000, () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(AppState.connectedDevice);
        // The discovered entry stays in the list but is not marked connected.
        assertFalse(MainActivity.Companion.getMDeviceList().get(0).isConnected());
        assertEquals(app.getString(R.string.str_device_not_connected), label(run));

        // This time the interstitial shows before connect().
        AppState.interstitialShowCount = AdManager.Companion.getMaxRetry();
        connect(run, "1234");
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null));
        assertEquals(SAMSUNG, AppState.connectedDevice.getIpAddress());
        // After a first connect the label shows the Living Room string, not the TV's discovered
        // name.
        assertEquals(app.getString(R.string.str_living_room), label(run));
        assertEquals(app.getString(R.string.str_device_connected_successfully), ShadowToast.getTextOfLatestToast());
        // The save to DeviceRepository runs after the connect, so it is polled rather than
        // asserted at once.
        assertTrue(run.until(3000, () -> repo().getDeviceDetail(SAMSUNG) != null));

        // Lost connection.
        AppState.connectedDevice.disconnect();
        assertTrue(run.until(3000, () -> AppState.connectedDevice == null));
        assertEquals(app.getString(R.string.str_device_not_connected), label(run));
    }

    @Test
    public void savedDevicesRenameDisconnectConnectAndResume() throws InterruptedException {
        AppRun run = AppRun.launch(MainActivity.class);
        main = (MainActivity) run.current;
        connect(run, "1234");
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null));
        // SaveDeviceTask ends by reloading an open list, which would drop edit mode: let it finish first.
        CountDownLatch saved0 = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countDown runs only after
        // every AsyncTask queued before it, the save included.
        AsyncTask.SERIAL_EXECUTOR.execute(saved0::countDown);
        assertTrue(saved0.await(5, TimeUnit.SECONDS));
        // One more step runs what the finished task posted to the main thread, before the list is
        // opened.
        run.step();
        main.findViewById(R.id.tv_connected_device_name).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_custom).getVisibility());
        RecyclerView saved = main.findViewById(R.id.rvDevice);
        assertTrue(run.until(3000, () -> saved.getAdapter() != null));
        // Adapter rows are matched to repository entries by index (see savedPosition), so the
        // counts must agree.
        assertEquals(repo().getDeviceModel().size(), saved.getAdapter().getItemCount());
        int at = savedPosition(SAMSUNG);
        // The detail line is the discovered name, two spaces, then the IP address.
        assertEquals("Samsung Living TV  " + SAMSUNG, text(row(saved, at), R.id.item_saved_device_detail));

        // Edit mode, then a preset name and a custom one (an empty entry is refused).
        main.findViewById(R.id.tvEdit).performClick();
        // Rename buttons appear only in edit mode; their visibility marks that the edit click has
        // taken effect.
        assertTrue(run.until(5000, () -> row(saved, at).findViewById(R.id.item_saved_device_rename).getVisibility() == View.VISIBLE));
        rename(run, saved, at, app.getString(R.string.str_bed_room));
        assertEquals("Bed Room", text(row(saved, at), R.id.item_saved_device_name));
        // Each rename must reach the database, checked by reading the entry back by IP.
        assertTrue(run.until(3000, () -> "Bed Room".equals(repo().getDeviceDetail(SAMSUNG).getDeviceName())));
        rename(run, saved, at, app.getString(R.string.str_custom_name));
        Dialog custom = ShadowDialog.getLatestDialog();
        EditText name = custom.findViewById(R.id.edt_device_name);
        custom.findViewById(R.id.btnOk).performClick();
        // An empty name sets this error on the field and leaves the dialog open instead of saving.
        assertEquals("Enter Device Name.", String.valueOf(name.getError()));
        assertTrue(custom.isShowing());
        name.setText("Den TV");
        custom.findViewById(R.id.btnOk).performClick();
        assertFalse(custom.isShowing());
        assertTrue(run.until(3000, () -> "Den TV".equals(repo().getDeviceDetail(SAMSUNG).getDeviceName())));
        row(saved, at).findViewById(R.id.item_saved_device_done).performClick();
        // Done leaves edit mode, hiding the rename button again.
        assertEquals(View.GONE, row(saved, at).findViewById(R.id.item_saved_device_rename).getVisibility());

        // Disconnect, then connect again from the list.
        View button = row(saved, at).findViewById(R.id.item_saved_device_connect);
        assertEquals(app.getString(R.string.adapter_disconnect), ((TextView) button).getText().toString());
        // The disconnect is checked right after the click, without polling, so it must take effect
        // at once.
        button.performClick();
        assertNull(AppState.connectedDevice);
        assertEquals(app.getString(R.string.str_device_not_connected), label(run));
        // The row is looked up again after the disconnect, so the label is read from the row as it
        // is bound now.
        button = row(saved, at).findViewById(R.id.item_saved_device_connect);
        assertEquals(app.getString(R.string.adapter_connect), ((TextView) button).getText().toString());
        button.performClick();
        answerPin(run, "1234");
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null));
        // A connect started from the saved list must still go through the PIN dialog, and must
        // leave the list layout showing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_list).getVisibility());

        // On resume the saved name of the connected TV is shown, and the Wi-Fi receiver is registered once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // On resume the label must change from the default Living Room name to the name saved for
        // this TV.
        assertTrue(run.until(3000, () -> "Den TV".equals(label(run))));
        // Exactly one WifiStateReceiver must be registered after the pause and resume.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof WifiStateReceiver).count());
    }

    @Test
    public void savedTvConnectsWhereverFoundElseHintsSameWifi() {
        String den = "127.0.0.3";
        // A second TV is added to the normal list; entries are separated by ';' and fields by '|'.
        System.setProperty(StandInTv.TVS_PROPERTY, AppRun.TVS + ";Samsung Den TV|" + den + "|NONE|");
        AppRun run = AppRun.launch(MainActivity.class);
        main = (MainActivity) run.current;
        sheet(run).getView().findViewById(R.id.refresh).performClick();
        // Row 1 is the second TV found; no PIN is answered for it, and the test waits for it to be
        // both connected and saved.
        row(sheetList(run), 1).performClick();
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null && repo().getDeviceDetail(den) != null));

        // The second TV found is connected again from the saved list (after Disconnect there).
        tapSaved(run, den);
        // The first tap on the connected TV's row is Disconnect, and it takes effect at once.
        assertNull(AppState.connectedDevice);
        tapSaved(run, den);
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null && den.equals(AppState.connectedDevice.getIpAddress())));

        // Off Wi-Fi nothing is found: the saved TV is not reached and the hint shows.
        app.sendBroadcast(wifi(NetworkInfo.State.DISCONNECTED));
        // Losing Wi-Fi must empty MainActivity's device list, so the saved TV cannot be matched to
        // a found device.
        assertTrue(run.until(2000, () -> MainActivity.Companion.getMDeviceList().isEmpty()));
        tapSaved(run, den);
        // Two taps cover both button states; either way the run must end with nothing connected
        // and the same-Wi-Fi hint as the latest toast.
        tapSaved(run, den);
        run.step();
        assertNull(AppState.connectedDevice);
        assertEquals(app.getString(R.string.str_hint_make_sure_your_phone_and_tvs_are_connected_to_the_same_wifi_network),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiBroadcastsStopAndRestartDiscovery() {
        AppRun run = AppRun.launch(MainActivity.class);
        main = (MainActivity) run.current;
        connect(run, "1234");
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null));
        app.sendBroadcast(wifi(NetworkInfo.State.DISCONNECTED));
        // A disconnected broadcast must unbind from the search service, clear the list and stop
        // the service.
        assertTrue(run.until(2000, () -> !MainActivity.Companion.getMBound()));
        assertTrue(MainActivity.Companion.getMDeviceList().isEmpty());
        assertEquals(CastDeviceSearchServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Back on Wi-Fi, discovery finds the TV again and reconnects the current one.
        int toasts = ShadowToast.shownToastCount();
        app.sendBroadcast(wifi(NetworkInfo.State.CONNECTED));
        // Discovery restarts on its own once Wi-Fi returns, with no click.
        assertTrue(run.until(5000, () -> MainActivity.Companion.getMDeviceList().size() == 1));
        assertTrue(run.until(3000, () -> ShadowToast.shownToastCount() > toasts));
        assertEquals(app.getString(R.string.str_device_connected_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaSheetConnectsThroughMainActivity() {
        AppRun run = AppRun.launch(MainActivity.class);
        main = (MainActivity) run.current;
        // Discovery runs once in MainActivity and the sheet is closed, so MediaActivity starts
        // with TVs already found.
        sheet(run).getView().findViewById(R.id.refresh).performClick();
        sheetList(run);
        sheet(run).dismiss();
        main.startActivity(MediaActivity.createIntent(main, "Images", "Images"));
        assertTrue(run.until(5000, () -> run.current instanceof MediaActivity));
        MediaActivity media = (MediaActivity) run.current;
        media.getPanelController().castOffButton.performClick();
        // Each poll clicks the search-device button if its dialog is showing, until
        // MediaActivity's device sheet exists and has a view.
        assertTrue(run.until(5000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.btnSearchDevice) != null) d.findViewById(R.id.btnSearchDevice).performClick();
            return mediaSheet(media) != null && mediaSheet(media).getView() != null;
        }));
        RecyclerView list = mediaSheet(media).getView().findViewById(R.id.rvDeviceList);
        assertEquals(1, list.getAdapter().getItemCount());
        // Each refresh searches again and still lists the TV once.
        View searching = mediaSheet(media).getView().findViewById(R.id.animationView);
        // Two refreshes in a row check that searching again does not duplicate the TV in the list.
        for (int i = 0; i < 2; i++) {
            mediaSheet(media).getView().findViewById(R.id.refresh).performClick();
            // The refresh counts as done when the searching animation is gone and the list holds
            // at least one row.
            assertTrue(run.until(5000, () -> searching.getVisibility() == View.GONE && list.getAdapter().getItemCount() > 0));
            // settle lets late discovery results arrive; a duplicate added now would make the
            // count 2.
            run.settle(300, 1000);
            assertEquals(1, list.getAdapter().getItemCount());
        }
        row(list, 0).performClick();
        answerPin(run, "1234");
        assertTrue(run.until(5000, () -> AppState.connectedDevice != null));
        assertEquals(SAMSUNG, AppState.connectedDevice.getIpAddress());
        // The panel switches to its cast-on button once the TV is connected.
        assertTrue(run.until(3000, () -> media.getPanelController().castOnButton.getVisibility() == View.VISIBLE));
        // The screen's end releases its binding to the search service.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(media);
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
    }

    // ---- helpers ----

    /** Opens discovery through the sheet's refresh, taps the Samsung TV and answers the PIN dialog with code. */
    private void connect(AppRun run, String code) {
        DialogFragment sheet = sheet(run);
        // The sheet is opened only when it is missing or no longer added, as after a dismiss;
        // otherwise the one from launch is used.
        if (sheet == null || !sheet.isAdded()) {
            ((MainActivity) run.current).showDeviceDialog();
            // step runs the fragment transaction, so the sheet's view exists before refresh is
            // clicked.
            run.step();
        }
        sheet(run).getView().findViewById(R.id.refresh).performClick();
        // Row 0 is taken to be the Samsung TV, which is the only row in the default discovery (see
        // the first test).
        row(sheetList(run), 0).performClick();
        answerPin(run, code);
    }

    private static void answerPin(AppRun run, String code) {
        // The PIN dialog can appear late, after an interstitial or a slow pairing start, hence the
        // 8 s wait.
        assertTrue(run.until(8000, () -> pinDialog() != null));
        Dialog pin = pinDialog();
        ((EditText) pin.findViewById(R.id.edt_passcode)).setText(code);
        pin.findViewById(R.id.btnOk).performClick();
    }

    /** Taps Rename on a saved row and picks the popup entry with this name. */
    private static void rename(AppRun run, RecyclerView saved, int at, String entry) {
        row(saved, at).findViewById(R.id.item_saved_device_rename).performClick();
        // The rename menu is a PopupWindow, found through the shadow application's latest popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView menu = popup.getContentView().findViewById(R.id.recycler_popup);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View item = row(menu, i);
            // Every row is checked, and only the one whose title equals entry is clicked; if none
            // match, the popup stays open and the next assertion fails.
            if (entry.equals(text(item, R.id.item_popup_menu_title))) item.performClick();
        }
        // Picking an entry must close the popup.
        assertFalse(popup.isShowing());
        run.step();
    }

    private static Intent wifi(NetworkInfo.State state) {
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static DialogFragment mediaSheet(MediaActivity media) {
        // Returns the first DeviceSheetFragment among the current fragments, or null before it is
        // added, so callers poll it.
        for (Fragment f : media.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaActivity.DeviceSheetFragment) return (DialogFragment) f;
        }
        return null;
    }

    /** Opens the saved list if needed and taps the Connect/Disconnect button of the TV at ip. */
    private void tapSaved(AppRun run, String ip) {
        // The saved list is opened by tapping the connected-device label, only when its layout is
        // not already showing, since a second tap could close it.
        if (main.findViewById(R.id.layout_custom).getVisibility() != View.VISIBLE) {
            main.findViewById(R.id.tv_connected_device_name).performClick();
        }
        RecyclerView saved = main.findViewById(R.id.rvDevice);
        // Waits until the adapter has a row at the repository position of ip, so the row lookup
        // below does not fail.
        assertTrue(run.until(3000, () -> saved.getAdapter() != null && saved.getAdapter().getItemCount() > savedPosition(ip)));
        row(saved, savedPosition(ip)).findViewById(R.id.item_saved_device_connect).performClick();
    }

    /**
     * Linear search of the saved entries, in repository order; ip must already be saved, and the
     * saved list must show entries in this order for the index to fit.
     */
    private int savedPosition(String ip) {
        int at = 0;
        while (!ip.equals(repo().getDeviceModel().get(at).getIpAddress())) at++;
        return at;
    }

    private DeviceRepository repo() { return DeviceRepository.get(app); }

    private static Dialog pinDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog with a passcode field counts, so other dialogs such as the
        // interstitial or the custom-name dialog are ignored.
        return d != null && d.isShowing() && d.findViewById(R.id.edt_passcode) != null ? d : null;
    }

    private static DialogFragment sheet(AppRun run) {
        // Casts run.current, so it is only valid while MainActivity is the current activity.
        return (DialogFragment) ((MainActivity) run.current).getSupportFragmentManager().findFragmentByTag("DeviceDialog");
    }

    /** The sheet's device list once the discovery wait has passed. */
    private static RecyclerView sheetList(AppRun run) {
        assertTrue(run.until(15000, () -> {
            // Each poll reads the sheet again, since it may not be added yet or may have been
            // replaced.
            View v = sheet(run) == null ? null : sheet(run).getView();
            return v != null && ((RecyclerView) v.findViewById(R.id.rvDeviceList)).getAdapter() != null;
        }));
        return sheet(run).getView().findViewById(R.id.rvDeviceList);
    }

    private static View row(RecyclerView list, int position) {
        // Forces a measure and layout at a fixed width, with height capped, so view holders exist
        // for the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // .itemView then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String label(AppRun run) {
        // Reads the label from the current activity's decor view, so it works for whichever
        // activity is in front.
        return text(run.current.getWindow().getDecorView(), R.id.tv_connected_device_name);
    }
}
