/*
 * Hosts one media-browsing fragment, picked by the type in the launching intent, under a panel of
 * sort, search, next/previous, back and cast controls; most clicks go to the registered
 * MediaListener, many only after an interstitial ad is dismissed. Devices are picked in a bottom
 * sheet that reads the static devices list and, when that list is empty, starts and binds
 * CastDeviceSearchServices. Each device discovery reports goes through updateDeviceList, which
 * filters it, appends it to that list and refreshes the sheet's adapter and views. Cast state is
 * kept in AppState and mirrored on the cast buttons by refreshCastState, which runs on resume, on
 * connection events and after a disconnect. The sheet reaches this activity through the static
 * instance set in onCreate, so it relies on onCreate having run first.
 */
package com.tv.casting.samsung.screenmirroring.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.command.ServiceCommandError;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.microsoft.appcenter.analytics.Analytics;
import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.ConnectionDeviceEvent;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.samsung.screenmirroring.service.CastDeviceSearchServices;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;
import com.tv.casting.samsung.screenmirroring.utils.CustomDialogs;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;

import app.contents.AudioFragment;
import app.contents.DocumentFragment;
import app.contents.ImageFragment;
import app.contents.VideoFragment;

import java.util.ArrayList;
import java.util.Objects;

import interfaces.AudioListener;

import ads.AdStyles;

import adapters.DeviceAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaActivity extends BaseActivity implements AudioListener {

    public static final String TAG = "MediaActivity";
    String mediaTitle = "", mediaType = "";
    /**
     * Shared by the sheet's adapter, updateDeviceList and the cast-off button; reassigned to
     * MyApplication's getDevices() in onCreate, in the sheet's onCreateView and after a
     * disconnect, and cleared whenever a search starts or stops.
     */
    public static ArrayList<ConnectableDevice> devices = new ArrayList<>();
    /**
     * Every device from onDeviceAdded is added here before filtering; updateDeviceList only checks
     * whether it is empty.
     */
    public static ArrayList<ConnectableDevice> tempDevices = new ArrayList<>();
    /**
     * Set in onCreate and read through getInstance by the sheet fragment, which has no other path
     * to this activity's fields.
     */
    private static MediaActivity instance;
    DeviceAdapter deviceAdapter;
    RecyclerView deviceList;
    /**
     * Starts as this activity and is overwritten with the host activity in the sheet's onAttach;
     * service start, bind and unbind all go through it.
     */
    Context context;
    DialogManager dialogHelper;
    LottieAnimationView animationView;
    LinearLayout noDevicesLayout;
    MediaListener listener;
    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; stopSearchService and
     * onDestroy act on it only while serviceBound is true.
     */
    CastDeviceSearchServices searchService = null;
    /**
     * The sheet last shown, kept so showDeviceSheet can dismiss it before showing a new one.
     */
    BottomSheetDialogFragment bottomSheet;
    boolean serviceBound = false;
    private CustomDialogs castDialogHelper;

    private TemplateView adView;
    private ShimmerFrameLayout loadingShimmer;
    /**
     * Read from the "fromFirst" extra, which defaults to true, so intents from createIntent take
     * the delayed native-ad path.
     */
    private boolean fromFirst = false;

    /**
     * On confirm, the connected device is disconnected only if it reports connected, AppState cast
     * fields are cleared, and an interstitial follows; on cancel only the dialog closes. Nothing
     * happens if castDialogHelper hasn't been created in onCreate.
     */
    private void showCastDialog() {
        if (castDialogHelper != null) {
            castDialogHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                        AppState.connectedDevice.disconnect();
                    }
                    refreshCastState();
                    // Reloads the shared list from the application after the disconnect.
                    devices = MyApplication.Companion.getApplication().getDevices();
                    AppState.isCasting = false;
                    AppState.castSession = null;
                    dialog.dismiss();
                    AdManager.Companion.showInterstitial(MediaActivity.this, true, new AdManager.AdsController.InterstitialShowCallback() {
                        @Override
                        public void onInterstitialDismissed() {
                        }
                    });
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Receives the panel's actions; only one listener is held, and each later setListener call
     * replaces the previous one.
     */
    public interface MediaListener {
        void onNext();

        void onPrevious();

        void onBack();

        void showSortDialog();

        void filterResults(ArrayList<MediaModel> mediaModelArrayList);
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null until the first onCreate has run; the sheet fragment dereferences the result
     * without a check.
     */
    public static synchronized MediaActivity getInstance() {
        return instance;
    }

    /**
     * Writes its list, empty-state layout and animation views into the activity's fields, so
     * updateDeviceList can change them while discovery keeps running after the sheet is shown.
     */
    public static class DeviceSheetFragment extends BottomSheetDialogFragment {

        FloatingActionButton refreshButton;

        @Override
        public void onAttach(@NonNull Context context) {
            // From here on the activity's service calls use the sheet's host activity as their
            // context.
            MediaActivity.getInstance().context = (FragmentActivity) context;
            super.onAttach(context);
        }


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.device_bottom_sheet_dialog, container, false);

            // Reloads the shared list, so the adapter below shows whatever the application
            // currently holds.
            devices = MyApplication.Companion.getApplication().getDevices();

            MediaActivity.getInstance().deviceList = view.findViewById(R.id.rvDeviceList);
            MediaActivity.getInstance().noDevicesLayout = view.findViewById(R.id.layout_device_not_found);
            MediaActivity.getInstance().animationView = view.findViewById(R.id.animationView);
            refreshButton = view.findViewById(R.id.refresh);
            // A refresh stops any search this activity has bound, which also clears devices, shows
            // the list and the loading animation, and then starts a fresh search only if the
            // service is no longer running.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Spins the button once over one second as feedback.
                    refreshButton.animate().rotationBy(360f).setDuration(1000);

                    MediaActivity.getInstance().stopSearchService();
                    MediaActivity.getInstance().noDevicesLayout.setVisibility(View.GONE);
                    MediaActivity.getInstance().deviceList.setVisibility(View.VISIBLE);
                    MediaActivity.getInstance().animationView.setVisibility(View.VISIBLE);
                    MediaActivity.getInstance().animationView.playAnimation();

                    if (!AppUtils.isServiceRunning(MediaActivity.getInstance().context, CastDeviceSearchServices.class)) {
                        devices.clear();
                        MediaActivity.getInstance().startSearchService();
                        // The Handler takes the main looper of the calling thread; after 1500 ms,
                        // if nothing was discovered, the empty-state layout replaces the list, and
                        // the animation is hidden either way.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (devices.isEmpty()) {
                                    MediaActivity.getInstance().deviceList.setVisibility(View.GONE);
                                    MediaActivity.getInstance().noDevicesLayout.setVisibility(View.VISIBLE);
                                }
                                MediaActivity.getInstance().animationView.setVisibility(View.GONE);
                            }
                        }, 1500);
                    }
                }
            });

            // The adapter is built over the shared devices list either way, so devices a search
            // finds show in it. With known devices no search is started.
            MediaActivity.getInstance().deviceList.setLayoutManager(new LinearLayoutManager(MediaActivity.getInstance().context, RecyclerView.VERTICAL, false));
            MediaActivity.getInstance().deviceAdapter = new DeviceAdapter(MediaActivity.getInstance().context, devices, AppState.deviceSelectListener);
            MediaActivity.getInstance().deviceList.setAdapter(MediaActivity.getInstance().deviceAdapter);
            // Choosing a device posts a ConnectionDeviceEvent with true and closes the sheet;
            // onConnectableDeviceEvent here refreshes the cast buttons once that device reports
            // connected.
            MediaActivity.getInstance().deviceAdapter.setSelectListener((device, pos) -> {
                EventBus.getDefault().post(new ConnectionDeviceEvent(device, true));
                dismiss();
            });
            if (devices != null && !devices.isEmpty()) {
                MediaActivity.getInstance().noDevicesLayout.setVisibility(View.GONE);
                MediaActivity.getInstance().deviceList.setVisibility(View.VISIBLE);
                MediaActivity.getInstance().animationView.setVisibility(View.GONE);
            } else {
                // An empty list triggers a search only when the service isn't already running; a
                // running service keeps feeding updateDeviceList through the existing binding.
                if (!AppUtils.isServiceRunning(MediaActivity.getInstance().context, CastDeviceSearchServices.class)) {
                    devices.clear();
                    MediaActivity.getInstance().startSearchService();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (devices.isEmpty()) {
                                MediaActivity.getInstance().deviceList.setVisibility(View.GONE);
                                MediaActivity.getInstance().noDevicesLayout.setVisibility(View.VISIBLE);
                            }
                            MediaActivity.getInstance().animationView.setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            }

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing MediaActivity in the task and removes the
     * activities above it instead of stacking another copy; no fromFirst extra is set.
     */
    public static Intent createIntent(Context mCtx, String mediaTitle, String mediaType) {
        Intent in = new Intent(mCtx, MediaActivity.class);
        in.putExtra(AppState.EXTRA_MEDIA_TITLE, mediaTitle);
        in.putExtra(AppState.EXTRA_MEDIA_TYPE, mediaType);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return in;
    }

    /**
     * startService keeps the service alive on its own, then bindService with flags 0 attaches
     * without auto-creating it; binding is skipped when already bound. Discovery begins only once
     * onServiceConnected arrives, and any exception is printed and swallowed.
     */
    private void startSearchService() {
        try {
            Intent intent = new Intent(context, CastDeviceSearchServices.class);
            context.startService(intent);
            if (!serviceBound) {
                context.bindService(intent, serviceConnection, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The shared list is always cleared, but discovery is stopped and the service unbound and
     * stopped only when this activity holds a binding; serviceBound is reset even if unbinding
     * throws.
     */
    private void stopSearchService() {
        if (!devices.isEmpty())
            devices.clear();
        if (searchService != null && serviceBound) {
            searchService.stopDiscovery();

            try {
                context.unbindService(serviceConnection);

                Intent intent = new Intent(context, CastDeviceSearchServices.class);
                context.stopService(intent);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                serviceBound = false;
            }
        }
    }

    /**
     * Binding is asynchronous: the service reference, the discovery listener and discovery itself
     * are all set up here, never in startSearchService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppUtils.log("castnet12345_" + "onServiceConnected", "onServiceConnected");
            CastDeviceSearchServices.ServiceBinder binder = (CastDeviceSearchServices.ServiceBinder) service;

            searchService = binder.getService();
            // Clears again so results from an earlier search don't mix with this one.
            if (!devices.isEmpty())
                devices.clear();
            searchService.addDiscoveryListener(discoveryListener);
            searchService.startDiscovery();

            // Set only after discovery has started, so stopSearchService won't act on a
            // half-set-up binding.
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called when the service's process dies; the next startSearchService will bind again.
            serviceBound = false;
            searchService = null;
        }
    };

    private void onSortClicked() {
        if (listener != null) {
            listener.showSortDialog();
        }
    }

    /**
     * Only onDeviceAdded changes state; removals, updates and failures are logged only, so a
     * removed device stays listed until the next search clears the list.
     */
    DiscoveryManagerListener discoveryListener = new DiscoveryManagerListener() {

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {

            AppUtils.log(TAG, "onDeviceRemoved:" + device.toString());

        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            AppUtils.log(TAG, "onDeviceUpdated:" + device.toString());

        }

        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {

            tempDevices.add(device);

            updateDeviceList(device);
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
            AppUtils.log(TAG, "onDiscoveryFailed: " + error.getMessage());
        }
    };

    /**
     * A device is accepted only when it is non-null, has non-empty service names and a friendly
     * name containing "samsung" or "Samsung"; the match is case-sensitive, so "Living Room Samsung
     * TV" passes but "SAMSUNG TV" does not. Accepted devices are appended to devices, and the
     * views are then toggled from the list's state.
     */
    private void updateDeviceList(ConnectableDevice device) {

        if ((device != null) && !TextUtils.isEmpty(device.getConnectedServiceNames()) && (device.getFriendlyName().contains("samsung") || (device.getFriendlyName().contains("Samsung")))) {

            // onDeviceAdded fills tempDevices before calling here, so during discovery this branch
            // is the one taken.
            if (!tempDevices.isEmpty()) {
                if (!devices.isEmpty()) {
                    // Entries are unique by address: a device already listed is not added again.
                    if (devices.stream().noneMatch(listed -> listed.getIpAddress().equals(device.getIpAddress()))) {
                        Log.e(TAG, "updateTVList: ${device.ipAddress}");
                        devices.add(device);
                    }
                } else {
                    Log.e(TAG, "updateTVList device empty...");
                    devices.add(device);
                }
            } else {
                Log.e(TAG, "updateTVList device temp empty...");
                devices.add(device);
            }
        }

        // Runs even when the device was rejected: with a sheet adapter present and a non-empty
        // list, the list is shown and pushed to the adapter; otherwise the empty-state layout
        // shows. Null checks cover the case where no sheet has been created yet.
        if (deviceAdapter != null && !devices.isEmpty()) {
            if (deviceList != null)
                deviceList.setVisibility(View.VISIBLE);

            if (noDevicesLayout != null)
                noDevicesLayout.setVisibility(View.GONE);

            deviceAdapter.updateDevices(devices);
        } else {
            if (deviceList != null)
                deviceList.setVisibility(View.GONE);

            if (noDevicesLayout != null)
                noDevicesLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCastButtons() {
        getPanelController().castOffButton.setVisibility(View.GONE);
        getPanelController().castOnButton.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String text) {
        getPanelController().titleText.setText(text);
    }

    /**
     * Sort direction is applied only after the interstitial is dismissed; clearing the search sets
     * the text to "" and so goes through the empty-query branch of the watcher below.
     */
    public void setupClickListeners() {
        getPanelController().ascendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.Companion.showInterstitial(MediaActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        getPanelController().setAscending(true);
                    }
                });
            }
        });

        getPanelController().descendingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdManager.Companion.showInterstitial(MediaActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        getPanelController().setAscending(false);
                    }
                });
            }
        });

        getPanelController().clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPanelController().searchInput.setText("");
            }
        });

        getPanelController().searchInput.addTextChangedListener(new TextWatcher() {

            // Replaced on every keystroke, so each result list handed to the listener is a new
            // object.
            ArrayList<MediaModel> filteredMedia = new ArrayList<MediaModel>();
            // The list shown when the search began; fragments replace AppState.mediaList with each
            // result, so later keystrokes and an emptied query start again from this one.
            ArrayList<MediaModel> searchBase;

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("NotifyDataSetChanged")
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the whole base again rather than narrowing the last result,
                // so deleting characters widens the matches correctly.
                filteredMedia = new ArrayList<MediaModel>();
                if (s.length() > 0) {
                    getPanelController().clearSearchButton.setVisibility(View.VISIBLE);
                    // The base is captured on the first non-empty query and kept until the query
                    // is emptied again.
                    if (searchBase == null) {
                        searchBase = AppState.mediaList;
                    }
                    for (int i = 0; i < searchBase.size(); i++) {
                        if (searchBase.get(i) != null) {
                            MediaModel model = searchBase.get(i);
                            // Matching is a case-insensitive substring test: the query "cat"
                            // matches "My_CAT.jpg" and "concatenate.pdf" but not "c-a-t.png";
                            // items with a null name are skipped.
                            if (model != null && model.getMedia_name() != null && model.getMedia_name().toLowerCase().contains(s.toString().toLowerCase())) {
                                filteredMedia.add(searchBase.get(i));
                            }
                        }
                    }
                    // An empty result is still sent to the listener, so the list goes blank, and a
                    // toast reports that nothing matched.
                    if (filteredMedia.size() > 0) {
                        if (listener != null) {
                            listener.filterResults(filteredMedia);
                        }
                    } else {
                        listener.filterResults(filteredMedia);
                        Toast.makeText(getApplicationContext(), "No Match found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (listener != null) {
                        // An empty query hands back the list shown before the search.
                        listener.filterResults(searchBase != null ? searchBase : AppState.mediaList);
                    }
                    // Reset, so the next search captures whatever list is showing at that time.
                    searchBase = null;
                    getPanelController().clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onViewModeChanged(int viewMode) {
        updateButtonVisibility(viewMode);
    }

    @Override
    public void setSearchVisible(boolean visible) {
        // Throws NullPointerException at once if the panel controller is missing, rather than
        // failing later on a field access.
        Objects.requireNonNull(getPanelController()).setSearchVisible(visible);
    }

    @Override
    public void updateCastState() {
        refreshCastState();
    }

    @Override
    public void onDeviceSheetRequested() {
        showDeviceSheet(MediaActivity.this);
    }

    /**
     * Shows the sheet over host, the activity in front. A visible earlier sheet is dismissed
     * first. A new fragment is created each time, so onCreateView reruns the list-or-search logic.
     */
    public void showDeviceSheet(FragmentActivity host) {
        if (bottomSheet != null) {
            if (bottomSheet.isVisible()) {
                bottomSheet.dismiss();
            }
        }
        // A new fragment each time; a sheet that was added but isn't visible yet is not dismissed
        // and is simply replaced here.
        bottomSheet = new DeviceSheetFragment();
        bottomSheet.setCancelable(true);
        bottomSheet.show(host.getSupportFragmentManager(), bottomSheet.getTag());
    }

    @Override
    public void setProgressVisible(boolean visible) {
        Objects.requireNonNull(getPanelController()).setProgressVisible(visible);
    }

    @Override
    public void setDrawerVisible(boolean visible) {
        Objects.requireNonNull(getPanelController()).setDrawerVisible(visible);
    }

    /**
     * Type strings must match exactly and are case-sensitive: "Images", "Audios", "Documents" or
     * "Videos". A null type makes the switch throw NullPointerException, and any other string
     * throws IllegalStateException. Each call replaces the container's fragment and adds a
     * back-stack entry.
     */
    public void showMediaFragment(String title, String mediaType) {
        Fragment contentFragment;
        switch (mediaType) {
            case "Images":
                contentFragment = new ImageFragment().newInstance();
                break;
            case "Audios":
                contentFragment = new AudioFragment().newInstance();
                break;
            case "Documents":
                contentFragment = new DocumentFragment().Instance();
                break;
            case "Videos":
                contentFragment = new VideoFragment().newInstance();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + mediaType);
        }
        // Concatenation turns a null title into the text "null" instead of throwing.
        getPanelController().titleText.setText("" + title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, contentFragment);
        // Back-stack entry without a name, so pressing back through the fragment manager returns
        // to the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void setAdVisible(boolean visible) {
        Objects.requireNonNull(getPanelController()).setAdVisible(visible);
    }

    /**
     * Only 101 and 102 change anything: 102 hides previous and shows next, and 101 does the
     * reverse. The ascending button is touched only while AppState.navState is 2, hidden with 102
     * and shown with 101.
     */
    public void updateButtonVisibility(int btstate) {
        if (btstate == 102) {
            if (AppState.navState == 2) {
                Objects.requireNonNull(getPanelController()).ascendingButton.setVisibility(View.GONE);
            }
            Objects.requireNonNull(getPanelController()).previousButton.setVisibility(View.GONE);
            Objects.requireNonNull(getPanelController()).nextButton.setVisibility(View.VISIBLE);
        } else if (btstate == 101) {
            if (AppState.navState == 2) {
                Objects.requireNonNull(getPanelController()).ascendingButton.setVisibility(View.VISIBLE);
            }
            Objects.requireNonNull(getPanelController()).previousButton.setVisibility(View.VISIBLE);
            Objects.requireNonNull(getPanelController()).nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setBackVisible(boolean visible) {
        getPanelController().backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        refreshCastState();
    }

    /**
     * Posted to the UI thread, so it can be called from discovery or service callbacks. Since &&
     * binds tighter than ||, the "on" button shows when the connected device reports connected or
     * when AppState.isCasting is set; for example, isCasting true with no connected device still
     * shows "on".
     */
    void refreshCastState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected() || AppState.isCasting) {
                    getPanelController().castOffButton.setVisibility(View.GONE);
                    getPanelController().castOnButton.setVisibility(View.VISIBLE);
                } else {
                    getPanelController().castOffButton.setVisibility(View.VISIBLE);
                    getPanelController().castOnButton.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * For navState 3, 4, 5 or 7 the activity finishes; every other state goes to the listener's
     * onBack. super.onBackPressed is never called, so with no listener, back does nothing in those
     * states.
     */
    @Override
    public void onBackPressed() {
        Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_back_clicked));
        if (AppState.navState == 5 || AppState.navState == 7
                || AppState.navState == 3 || AppState.navState == 4) {
            finish();
        } else {
            if (listener != null) {
                listener.onBack();
            }
        }
    }

    /**
     * Delivered on the main thread; events whose device isn't connected are ignored, so the
     * buttons aren't switched off by them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectableDeviceEvent(ConnectionDeviceEvent event) {
        if (event != null && event.device.isConnected()) {
            refreshCastState();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        AppUtils.init(this);
        // The static instance and context are set before any other setup, because the sheet and
        // the service calls depend on both.
        MediaActivity.instance = this;
        context = this;
        // The guard avoids EventBus throwing on a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        fromFirst = getIntent().getBooleanExtra("fromFirst", true);

        adView = findViewById(R.id.myTemplate);
        loadingShimmer = findViewById(R.id.shimmerAndroid);



        mediaTitle = getIntent().getStringExtra(AppState.EXTRA_MEDIA_TITLE);
        mediaType = getIntent().getStringExtra(AppState.EXTRA_MEDIA_TYPE);
        // Takes the application's current list so the cast-off button can decide between the sheet
        // and the connection dialog.
        devices = MyApplication.Companion.getApplication().getDevices();
        castDialogHelper = new CustomDialogs(MediaActivity.this);
        // The content fragment is shown before ads load, so ad loading never delays the media
        // list.
        showMediaFragment(mediaTitle, mediaType);
        AdManager.Companion.loadTvInterstitial(MediaActivity.this);

        // After a 1500 ms delay the native ad is requested while a shimmer placeholder shows; on
        // failure both views are left invisible, and on success the ad replaces the shimmer.
        if (fromFirst) {
            loadingShimmer.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdManager.Companion.loadTvNative(MediaActivity.this, new AdManager.AdsController.NativeAdCallback() {
                        @Override
                        public void onNativeFailed() {
                            loadingShimmer.setVisibility(View.INVISIBLE);
                            adView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onNativeLoaded(NativeAd ad) {
                            adView.setVisibility(View.VISIBLE);
                            loadingShimmer.setVisibility(View.INVISIBLE);
                            AdStyles styles = new AdStyles.AdStylesBuilder().build();
                            adView.setStyles(styles);
                            adView.setNativeAd(ad);
                        }
                    });
                }
            }, 1500);
        } else {
            // Without the delayed load, the ad view is simply made visible and the shimmer hidden.
            loadingShimmer.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.VISIBLE);
        }

        // Content is shown and the progress view hidden before any listener is set up.
        getPanelController().contentView.setVisibility(View.VISIBLE);
        getPanelController().progressView.setVisibility(View.GONE);
        dialogHelper = new DialogManager(context);
        getPanelController().backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After the interstitial, a known device list opens the device sheet at once; an empty
        // list first shows a connection dialog, whose search action opens the sheet and whose
        // cancel does nothing.
        getPanelController().castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_cast_off_clicked));
                AdManager.Companion.showInterstitial(MediaActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        if (devices != null && !devices.isEmpty()) {
                            showDeviceSheet(MediaActivity.this);
                        } else {
                            dialogHelper.showConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }

                                @Override
                                public void onSearch(Dialog dialog) {
                                    showDeviceSheet(MediaActivity.this);
                                }
                            });
                        }
                    }
                });

            }
        });
        // Connect-state button: after the interstitial it opens the stop-cast dialog, which
        // handles the disconnect.
        getPanelController().castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_cast_on_clicked));
                AdManager.Companion.showInterstitial(MediaActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        showCastDialog();
                    }
                });
            }
        });
        setupClickListeners();
        // Starts in the 101 state, previous visible and next hidden, until onViewModeChanged
        // reports otherwise.
        updateButtonVisibility(101);
        // Syncs the cast buttons with any connection that existed before this activity opened.
        refreshCastState();
        getPanelController().sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_sorting_clicked));
                AdManager.Companion.showInterstitial(MediaActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        onSortClicked();
                    }
                });
            }
        });
        // Next and previous act only when a listener has been set; there is no ad gate on these.
        getPanelController().nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNext();
                }
            }
        });
        getPanelController().previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPrevious();
            }
        });
    }

    /**
     * Unregisters from EventBus, closes dialogs and lets go of the search service: its discovery
     * listener is removed and the binding released. The service itself, which MainActivity shares,
     * and the static instance are left as they are.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (searchService != null && serviceBound) {
            searchService.removeDiscoveryListener(discoveryListener);
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                serviceBound = false;
            }
        }
        if (dialogHelper != null)
            dialogHelper.dismissCurrentDialog();
        if (castDialogHelper != null)
            castDialogHelper.dismiss();
    }

    /**
     * Refreshes the cast buttons on return, because the connection may have changed while the
     * activity was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCastState();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
