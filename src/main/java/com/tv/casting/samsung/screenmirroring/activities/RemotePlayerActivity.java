/*
 * Runs a remote-control screen for media cast to a TV. It binds to ConnectionService and hands it
 * the connected device, its MediaPlayer capability and the playlist. It then sends numbered
 * commands through a Messenger, and a PlayerHandler applies the status replies to the play/pause
 * buttons, seek bar and time labels. Two ServiceConnections share the connectionService,
 * serviceMessenger and isBound state: startServiceConnection is used when this screen starts the
 * service and asks it to play, and reconnectServiceConnection attaches to a running service and
 * adopts its playlist and position. Previous, next, stop and cast actions first pass through an
 * interstitial ad callback, and AppState holds the device, list and current item shared with other
 * screens.
 */
package com.tv.casting.samsung.screenmirroring.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import ads.AdStyles;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaPlayer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.nativead.NativeAd;
import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.nativeTemplate.TemplateView;
import com.tv.casting.samsung.screenmirroring.service.ConnectionService;
import com.tv.casting.samsung.screenmirroring.utils.CustomDialogs;
import com.tv.casting.samsung.screenmirroring.utils.AdManager;
import com.tv.casting.samsung.screenmirroring.utils.DialogManager;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class RemotePlayerActivity extends BaseActivity {

    /**
     * Set while the user drags the seek bar and cleared on release; the progress updates in
     * PlayerHandler case 17 do not check it.
     */
    private boolean isSeeking;

    /**
     * Holds this activity itself, assigned in onCreate; dialogs, toasts, intents and bind/unbind
     * calls all go through it.
     */
    Context context;
    private DialogManager dialogManager;
    private com.tv.casting.samsung.screenmirroring.utils.CustomDialogs disconnectDialog;
    /**
     * The runtime simple class name, used as the log tag.
     */
    String tag = getClass().getSimpleName();
    ProgressBar progressFrame;
    TextView tvAudioMsg;
    private Dialog stopDialog;

    TemplateView nativeAdView;
    ShimmerFrameLayout shimmerLayout;

    /**
     * True once either ServiceConnection has connected; it stops startConnectionService and
     * onCreate from binding a second time, and playCast uses it to choose between starting the
     * service and sending a play command.
     */
    private boolean isBound = false;
    /**
     * The service's inbound Messenger, taken from the binder on connect and nulled on disconnect;
     * sendCommand sends nothing while it is null.
     */
    public Messenger serviceMessenger;
    private boolean isPlaying = false;
    /**
     * Created in onCreate before any bind so that both connections can hand it to attachDevice as
     * the target for status messages.
     */
    private Messenger handlerMessenger;
    /**
     * Holds the most recently built command; it is replaced on every sendCommand call.
     */
    Message pendingMessage;
    /**
     * Set only in onCreate when the service is not yet running, or in reconnectServiceConnection;
     * playCast, stopCastAndFinish and the rewind/forward buttons do nothing while it is null.
     */
    private ConnectableDevice device;
    private MediaPlayer mediaPlayer;

    AppCompatSeekBar seekBar;
    TextView btnPlay;
    TextView btnPause;
    TextView btnNext;

    TextView btnPrev;
    TextView btnRew;
    TextView btnForward;

    /**
     * Last duration received in case 16. Seek bar max and progress use the same integer units the
     * service sends, so a released drag position can go back to it unchanged.
     */
    Integer durationMs;
    /**
     * Drags are sent as one command on release rather than on every progress change, so the TV
     * seeks once per gesture.
     */
    public SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isSeeking = true;
                    // The secondary progress marks where the drag began, so the old position stays
                    // visible while the thumb moves.
                    seekBar.setSecondaryProgress(seekBar.getProgress());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isSeeking = false;
                    seekBar.setSecondaryProgress(0);
                    // Sends code 15 with the released progress as an int under the "model" key.
                    sendCommand(15, seekBar.getProgress());
                }
            };

    /**
     * Used when this screen started the service itself. On connect it passes the device, player
     * and reply Messenger, then the playlist, and only after that sends code 7 with currentMedia,
     * so the service already has the list when it receives the command.
     */
    public ServiceConnection startServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            AppUtils.log("serviceStatus1234_service_connection", "service_connection");
            // The cast works because ConnectionService returns its own binder from onBind; a
            // binder of another type would throw ClassCastException here.
            ConnectionService.ConnectionServiceBinder connectionServiceBinder =
                    (ConnectionService.ConnectionServiceBinder) iBinder;
            connectionService = connectionServiceBinder.getService();
            serviceMessenger = connectionService.getMessenger();
            isBound = true;
            // device is non-null on this path, because playCast only reaches
            // startConnectionService after checking it.
            connectionService.attachDevice(device, mediaPlayer, handlerMessenger);
            connectionService.setPlaylist(currentMedia, mediaList, position);
            AppUtils.log("serviceStatus1234_mService", String.valueOf(connectionService.toString()));
            sendCommand(7, currentMedia);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppUtils.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            isBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * Sends code 1 with no payload; the buttons change only when the service replies through
     * PlayerHandler.
     */
    public View.OnClickListener playClickListener =
            view -> {
                AppUtils.log("click1224_local_btn_pause", "playListener1111");
                sendCommand(1, null);
            };

    /**
     * Sends code 2 with no payload; as with play, the button swap waits for the reply.
     */
    public View.OnClickListener pauseClickListener =
            view -> sendCommand(2, null);

    // Sends a command to ConnectionService; replies come back to PlayerHandler
    public void sendCommand(int what, Object payload) {
        AppUtils.log("test12341231_playclicked", "clickaks");
        AppUtils.log("test12341231_playclicked", String.valueOf(what));
        pendingMessage = Message.obtain(null, what);
        // Replies go to a new PlayerHandler wrapped in a new Messenger for each command, separate
        // from handlerMessenger. Both run on the looper of the thread that builds them, the main
        // thread for UI callbacks.
        pendingMessage.replyTo = new Messenger(new PlayerHandler());
        Bundle args = null;
        // With a null payload no Bundle is attached. A MediaModel is stored as a Serializable and
        // an Integer as an int, both under "model". Any other type produces an empty Bundle.
        if (payload != null) {
            args = new Bundle();
            if (payload instanceof MediaModel) {
                args.putSerializable("model", (MediaModel) payload);
            } else {
                if (payload instanceof Integer) {
                    args.putInt("model", (Integer) payload);
                }
            }

            pendingMessage.setData(args);
        }
        AppUtils.log("test12341231_playclicked", java.lang.String.valueOf(connectionService));
        AppUtils.log("test12341231_playclicked", String.valueOf(serviceMessenger));
        // If the service is not bound yet, the message is built but not sent.
        if (connectionService != null) {
            if (serviceMessenger != null) {
                try {
                    serviceMessenger.send(pendingMessage);
                } catch (RemoteException e) {
                    AppUtils.log("test1234123_eeeee", String.valueOf(e));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stop in the header and its text button both open the confirmation dialog instead of stopping
     * at once.
     */
    public View.OnClickListener stopClickListener = view -> showStopDialog();
    /**
     * The previous track is played only after the interstitial callback reports dismissal, so the
     * ad is dealt with before the TV changes media.
     */
    public View.OnClickListener prevClickListener = view -> AdManager.Companion.showInterstitial(RemotePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
        @Override
        public void onInterstitialDismissed() {
            playPrevious();
        }
    });
    /**
     * The playlist, first taken from AppState.mediaList and replaced by the service's list on
     * reconnect; position indexes into it.
     */
    private List<MediaModel> mediaList;
    private MediaModel currentMedia;
    private String mediaName;
    private int position;
    /**
     * Mirrors prevClickListener: the next track waits for the interstitial to be dismissed.
     */
    public View.OnClickListener nextClickListener = view -> AdManager.Companion.showInterstitial(RemotePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
        @Override
        public void onInterstitialDismissed() {
            playNext();
        }
    });
    /**
     * Steps back one item. For example, at position 3 it becomes 2 and mediaList.get(2) becomes
     * the current item both here and in AppState. At position 0 a toast is shown instead; media
     * type 1 picks the video wording, and any other type the audio wording.
     */
    private void playPrevious() {

        if (position > 0) {
            position = position - 1;
            AppUtils.log("position12345_btn_swipe_left1111", String.valueOf(position));
            MediaModel model =
                    mediaList.get(position);
            currentMedia = model;
            AppState.currentMedia =
                    currentMedia;
            // Names that are null, empty or the literal text "null" leave the title label showing
            // the previous name.
            if (currentMedia != null) {
                if (currentMedia.getMedia_name() != null) {
                    if (!currentMedia.getMedia_name().equalsIgnoreCase("null") && !currentMedia.getMedia_name().isEmpty()) {
                        getPanelController().mediaNameText.setText("" + currentMedia.getMedia_name());
                    }
                }
            }
            // Casting is attempted only while a connected device is recorded in AppState; playCast
            // also needs the local device field.
            if (com.tv.casting.samsung.screenmirroring.utils.AppState.connectedDevice != null) {
                if (com.tv.casting.samsung.screenmirroring.utils.AppState.connectedDevice.isConnected()) {
                    playCast(currentMedia, mediaList, position);
                }
            }
        } else {
            if (currentMedia.getMedia_type() == 1) {
                Toast.makeText(context, getResources().getString(R.string.str_no_prev_video), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getResources().getString(R.string.str_no_prev_audio), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the shimmer placeholder and keeps the ad view INVISIBLE, so it still holds its space,
     * then asks for a native ad 1500 ms later. It runs from onCreate and again on every onResume.
     */
    private void loadNativeAd() {
        shimmerLayout.setVisibility(View.VISIBLE);
        nativeAdView.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load the native ad here
                AdManager.Companion.loadTvNative(RemotePlayerActivity.this, new AdManager.AdsController.NativeAdCallback() {
                    @Override
                    public void onNativeFailed() {
                        // On failure the ad view becomes GONE, so the layout closes the space it
                        // held.
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        nativeAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNativeLoaded(NativeAd ad) {
                        // The ad is shown with default AdStyles before the NativeAd is bound to
                        // the template.
                        nativeAdView.setVisibility(View.VISIBLE);
                        shimmerLayout.setVisibility(View.INVISIBLE);
                        AdStyles styles = new AdStyles.AdStylesBuilder().build();
                        nativeAdView.setStyles(styles);
                        nativeAdView.setNativeAd(ad);
                    }
                });
            }
        }, 1500);
    }


    /**
     * Does nothing when device is null. Otherwise it stores the list, index and item. With no
     * service bound it starts and binds one, and startServiceConnection then sends the play
     * command. With a bound service it updates the playlist and sends code 7 with the item.
     */
    public void playCast(MediaModel model, List<MediaModel> songs, int position) {
        if (device != null) {
            this.mediaList = songs;
            this.position = position;
            this.currentMedia = model;
            AppUtils.log("serviceStatus1234_playCast", "playCast");
            // Records in preferences whether the item is media type 2 before the service is
            // started or told to play.
            MyApplication.Companion.getApplication().getPreferenceStore().setServiceStartedFromImage((model.getMedia_type() == 2));
            // Both conditions must hold to start a new service; if either a reference or the bound
            // flag is present, the existing service is used.
            if (connectionService == null && !isBound) {
                AppUtils.log("serviceStatus1234_mService", "mService");
                startConnectionService();
            } else {
                AppUtils.log("serviceStatus1234_else", "else");
                connectionService.setPlaylist(currentMedia, songs, this.position);
                sendCommand(7, model);
            }
        }
    }
    private ConnectionService connectionService;

    // Handles status messages sent back by ConnectionService
    @SuppressLint("HandlerLeak")
    class PlayerHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            Serializable extraData;
            String errorText;
            switch (message.what) {
                // Case 7 sets isPlaying when the echoed item is not media type 2, but does not
                // refresh the buttons; a later status message does that.
                case 7: {
                    AppUtils.log("test1234123_baseDataBase", "play");
                    extraData = message.getData().getSerializable("extra");
                    if (extraData instanceof MediaModel) {
                        if (((MediaModel) extraData).getMedia_type() != 2) {
                            isPlaying = true;
                        }
                    }
                    AppUtils.log("PREPARED1234", "6666");
                    break;
                }
                // Besides marking playing, hides the progress frame that case 13 shows.
                case 1: {
                    isPlaying = true;
                    progressFrame.setVisibility(View.GONE);
                    AppUtils.log("PREPARED1234", "77777");
                    togglePlayPause();
                    break;
                }
                case 2: {
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "8888888");
                    togglePlayPause();
                    break;
                }
                // Marks stopped, then stopCastAndFinish sends code 3 back when the device is still
                // connected, and finishes the activity.
                case 3: {
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "999999");
                    togglePlayPause();
                    stopCastAndFinish();
                    break;
                }
                case 8: {
                    isPlaying = false;
                    // The extra is cast to String; any other non-null type would throw
                    // ClassCastException before the screen closes.
                    errorText = (String) message.getData().getSerializable("extra");
                    stopCastAndFinish();
                    break;
                }
                case 4: {
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "101010");
                    togglePlayPause();
                    break;
                }
                // Shows the progress frame until case 1 hides it.
                case 13:
                    progressFrame.setVisibility(View.VISIBLE);

                    break;
                case 5: {
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "121212");
                    togglePlayPause();
                    break;
                }
                // Reads the extra and takes no other action.
                case 6: {
                    message.getData().getSerializable("extra");
                    break;
                }
                case 9: {
                    isPlaying = true;
                    AppUtils.log("PREPARED1234", "131313");
                    togglePlayPause();
                    break;
                }
                case 10: {
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "141414");
                    togglePlayPause();
                    break;
                }
                case 11: {
                    extraData = message.getData().getSerializable("extra");
                    if (extraData instanceof MediaModel) {
                        AppUtils.log("current53445_getMedia_type", String.valueOf(((MediaModel) extraData).getMedia_type()));
                    }
                    break;
                }
                // The Integer cast throws if the service sends another type. A null value leaves
                // the seek bar max and duration label unchanged.
                case 16: {
                    extraData = message.getData().getSerializable("extra");
                    durationMs = (Integer) extraData;
                    if (durationMs != null) {
                        seekBar.setMax(durationMs);
                        durationText.setText(AppUtils.formatDuration(durationMs));
                    }
                    break;
                }
                // Moves the position label and seek bar together, so both show the same playback
                // point.
                case 17: {
                    extraData = message.getData().getSerializable("extra");
                    if (extraData instanceof Integer) {
                        positionText.setText(AppUtils.formatDuration((Integer) extraData));
                        AppUtils.log(tag, "handleMessage: " + positionText.getText().toString() + " ===  Duration " + durationText.getText().toString());
                        seekBar.setProgress((Integer) extraData);
                    }
                    break;
                }
                // Shows the device-disconnected dialog. "No" stays on this screen with local
                // service references, the shared device and the service cleared, and the cast
                // buttons switched to off. "Yes" stops the service and returns to MediaActivity.
                case 18: {
                    dialogManager.showDeviceDisconnectedDialog(context, new DialogManager.DisconnectListener() {
                        @Override
                        public void onNo(Dialog dialogInterface) {
                            try {
                                isPlaying = false;
                                connectionService = null;
                                isBound = false;
                                AppState.connectedDevice = null;
                                Intent intent = new Intent(context, ConnectionService.class);
                                context.stopService(intent);
                                updateConnectionViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onYes(Dialog dialogInterface) {
                            try {
                                Intent intent = new Intent(context, ConnectionService.class);
                                context.stopService(intent);
                                Intent activityIntent = new Intent(context, MediaActivity.class);
                                // CLEAR_TOP with SINGLE_TOP brings an existing MediaActivity
                                // forward, removing the activities above it, instead of stacking a
                                // new one; this screen then finishes.
                                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                context.startActivity(activityIntent);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    break;
                }
            }
        }
    }

    private void handleConnectionIssue() {
        updateConnectionViews();
        // If devices are already known, the MediaActivity instance's picker sheet opens over this
        // player directly. Otherwise a dialog is shown first, and its search button opens the same
        // sheet.
        if (MyApplication.Companion.getApplication().getDevices() != null && !MyApplication.Companion.getApplication().getDevices().isEmpty()) {
            MediaActivity.getInstance().showDeviceSheet(RemotePlayerActivity.this);
        } else {
            dialogManager.showConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
                @Override
                public void onCancel(Dialog dialogInterface) {

                }

                @Override
                public void onSearch(Dialog dialogInterface) {
                    MediaActivity.getInstance().showDeviceSheet(RemotePlayerActivity.this);
                }
            });
        }

    }

    /**
     * The cast-on button is shown when AppState has a connected device, or when AppState.isCasting
     * is set even with no device; otherwise the cast-off button is shown.
     */
    private void updateConnectionViews() {
        if ((AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) || AppState.isCasting) {
            getPanelController().castOnButton.setVisibility(View.VISIBLE);
            getPanelController().castOffButton.setVisibility(View.GONE);
        } else {
            getPanelController().castOffButton.setVisibility(View.VISIBLE);
            getPanelController().castOnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reflects isPlaying in the button pair: Pause is visible while playing and Play while
     * stopped. It changes no state and sends no command.
     */
    public void togglePlayPause() {
        AppUtils.log("PREPARED1234_", "togglePlayPause");
        AppUtils.log("PREPARED1234_", String.valueOf(isPlaying));
        if (isPlaying) {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
        } else {
            btnPause.setVisibility(View.GONE);
            btnPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The stop command goes out only when the device is still connected, and the activity finishes
     * in either case. The message is already queued on the service's Messenger before onDestroy
     * unbinds.
     */
    private void stopCastAndFinish() {
        if (device != null && device.isConnected()) {
            sendCommand(3, currentMedia);
        }
        finish();
    }


    /**
     * Super is not called, so back opens the stop dialog instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }


    TextView positionText, durationText;

    /**
     * Builds the header, finds the views, starts the ad loads and reads the shared playlist. With
     * intent extras and a connected device it either binds to the running service or starts
     * casting.
     */
    @SuppressLint({"ClickableViewAccessibility", "MissingInflatedId"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmp_activity);
        AppUtils.init(this);
        context = this;
        getPanelController().headerLayout.setVisibility(View.VISIBLE);
        getPanelController().bannerLayout.setVisibility(View.GONE);
        getPanelController().menuButton.setVisibility(View.GONE);
        getPanelController().helpButton.setVisibility(View.GONE);
        getPanelController().settingsButton.setVisibility(View.GONE);
        getPanelController().stopButton.setVisibility(View.VISIBLE);
        seekBar = findViewById(R.id.seek_bar);
        btnPlay = findViewById(R.id.btn_play);
        btnPause = findViewById(R.id.btn_pause);
        btnNext = findViewById(R.id.btn_next);
        btnPrev = findViewById(R.id.btn_prev);
        btnRew = findViewById(R.id.btn_rewind);
        btnForward = findViewById(R.id.btn_forward);
        positionText = findViewById(R.id.txt_position);
        durationText = findViewById(R.id.txt_duration);
        progressFrame = findViewById(R.id.progress_frame);
        tvAudioMsg = findViewById(R.id.txt_message);
        nativeAdView = findViewById(R.id.ads_container);
        seekBar.setOnSeekBarChangeListener(seekListener);
        shimmerLayout = findViewById(R.id.shimmerAndroid);
        dialogManager = new DialogManager(this);
        disconnectDialog = new com.tv.casting.samsung.screenmirroring.utils.CustomDialogs(this);
        AdManager.Companion.loadTvInterstitial(this);
        loadNativeAd();
        mediaList = AppState.mediaList;
        // This reads size before the null check further down, so it relies on AppState.mediaList
        // being non-null.
        if (!mediaList.isEmpty())
            Log.e(tag, "onCreate: " + mediaList.size());

        // This is created before any bind so both service connections can pass it to attachDevice as
        // the reply target.
        handlerMessenger = new Messenger(new PlayerHandler());
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // The index comes from the intent, defaulting to 0, and is used unchecked with
            // mediaList.get.
            position = intent.getIntExtra("position", 0);

            if (mediaList != null && !mediaList.isEmpty()) {
                currentMedia = mediaList.get(position);
                mediaName = currentMedia.getMedia_name();
                AppState.currentMedia = currentMedia;
                getPanelController().mediaNameText.setText("" + mediaName);
                if (AppState.connectedDevice == null) {
                    mediaPlayer = null;
                } else {
                    tvAudioMsg.setVisibility(View.VISIBLE);
                    // For devices whose service names include "Roku", seeking uses the rewind and
                    // forward buttons. The touch listener returns true, consuming every touch so
                    // the seek bar cannot be dragged.
                    if (AppState.connectedDevice.getConnectedServiceNames().contains("Roku")) {
                        btnRew.setVisibility(View.VISIBLE);
                        btnForward.setVisibility(View.VISIBLE);
                        seekBar.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    } else {
                        btnRew.setVisibility(View.GONE);
                        btnForward.setVisibility(View.GONE);
                    }
                    mediaPlayer = AppState.connectedDevice.getCapability(MediaPlayer.class);
                    if (AppState.connectedDevice.isConnected()) {
                        // A running service is joined through reconnectServiceConnection without
                        // starting it again. Binding with flags 0 connects only to an existing
                        // service, which this branch has just checked.
                        if (AppUtils.isServiceRunning(context, ConnectionService.class)) {
                            AppUtils.log("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            if (!isBound) {
                                context.bindService(serviceIntent, reconnectServiceConnection, 0);
                            }
                        } else {
                            AppUtils.log("serviceStatus1234_isServiceRunning", "elseeee");
                            AppUtils.log("serviceStatus1234_running", "stopping");
                            // Only this branch sets device before the playCast call below. On the
                            // running-service path device is still null at that call, so playCast
                            // does nothing and state comes from reconnectServiceConnection when it
                            // connects.
                            device = AppState.connectedDevice;
                            updateConnectionViews();
                        }
                        currentMedia = mediaList.get(position);
                        playCast(currentMedia, mediaList, position);
                    }

                }

            }
        } else {
            position = 0;
        }

        btnPlay.setOnClickListener(playClickListener);
        btnPause.setOnClickListener(pauseClickListener);
        getPanelController().stopButton.setOnClickListener(stopClickListener);
        getPanelController().stopTextButton.setOnClickListener(stopClickListener);
        btnNext.setOnClickListener(nextClickListener);
        btnPrev.setOnClickListener(prevClickListener);

        // Runs after the service branches so the cast buttons show the current AppState even when
        // no bind took place.
        updateConnectionViews();
        // Cast-on opens the disconnect confirmation after the ad; cast-off opens the connection
        // flow after the ad.
        getPanelController().castOnButton.setOnClickListener(v -> AdManager.Companion.showInterstitial(RemotePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                disconnectDevice();
            }
        }));

        getPanelController().castOffButton.setOnClickListener(v -> AdManager.Companion.showInterstitial(RemotePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
            @Override
            public void onInterstitialDismissed() {
                handleConnectionIssue();
            }
        }));
        // Forward sends code 4 and rewind code 5 with the current item; both need the local device
        // field to be set and connected.
        btnForward.setOnClickListener(v -> {
            if (device != null && device.isConnected()) {
                sendCommand(4, currentMedia);
            }
        });
        btnRew.setOnClickListener(v -> {
            if (device != null && device.isConnected()) {
                sendCommand(5, currentMedia);
            }
        });


    }

    @SuppressLint("SetTextI18n")
    private void playNext() {
        if (position < mediaList.size() - 1) {
            position = position + 1;
            AppUtils.log("onNext123_position", String.valueOf(position));
            MediaModel model =
                    mediaList.get(position);
            currentMedia = model;
            AppState.currentMedia =
                    currentMedia;
            if (currentMedia != null) {
                if (currentMedia.getMedia_name() != null) {
                    if (!currentMedia.getMedia_name().equalsIgnoreCase("null") && !currentMedia.getMedia_name().isEmpty()) {
                        getPanelController().mediaNameText.setText("" + currentMedia.getMedia_name());
                    }
                }
            }
            if (AppState.connectedDevice != null) {
                if (AppState.connectedDevice.isConnected()) {
                    playCast(currentMedia, mediaList, position);
                }
            }

        } else {
            // Reads the media type of currentMedia, so this branch needs a current item to be set.
            if (currentMedia.getMedia_type() == 1)
                Toast.makeText(context, getResources().getString(R.string.str_no_next_video), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, getResources().getString(R.string.str_no_next_audio), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Used when the service was already running. It attaches this screen's device, player and
     * reply Messenger, then replaces the local playlist, index and item with the service's, so the
     * screen follows what is already on the TV.
     */
    public ServiceConnection reconnectServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

            AppUtils.log("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.ConnectionServiceBinder connectionServiceBinder =
                    (ConnectionService.ConnectionServiceBinder) iBinder;
            connectionService = connectionServiceBinder.getService();
            serviceMessenger = connectionService.getMessenger();
            device = AppState.connectedDevice;
            // A null device leaves mediaPlayer null instead of calling getCapability on it.
            mediaPlayer = device == null ? null : device.getCapability(MediaPlayer.class);
            updateConnectionViews();
            connectionService.attachDevice(device, mediaPlayer, handlerMessenger);
            AppUtils.log("serviceStatus1234_mService", String.valueOf(connectionService));
            isBound = true;
            // The playing state comes from the preference store, because no status message has
            // arrived yet on this new binding.
            isPlaying = MyApplication.Companion.getApplication().getPreferenceStore().isMediaPlaying();
            mediaList = connectionService.getMediaList();
            position=connectionService.getCurrentPosition();
            currentMedia=connectionService.getCurrentMedia();
            // The playlist read back from the service is passed straight back to it, together with
            // the adopted index and item.
            connectionService.setPlaylist(currentMedia, mediaList, position);
            
            AppUtils.log("mediaModel1234_model", String.valueOf(currentMedia));
            // Buttons are refreshed only when the service reports a current item; otherwise they
            // keep the layout's defaults.
            if(currentMedia!=null) {
                AppUtils.log("PREPARED1234", "11111");
                togglePlayPause();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppUtils.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            isBound = false;
            serviceMessenger = null;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.log(tag, "onDestroy() is called");
        // Dismissing open dialogs before the window goes away keeps the window manager from
        // reporting a leaked window.
        if (dialogManager != null) {
            dialogManager.dismissCurrentDialog();
        }
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
        }
        // Each binding this screen made to ConnectionService ends with it; the started service
        // goes on. A connection that was never bound makes unbindService throw, which is ignored.
        for (ServiceConnection connection : new ServiceConnection[]{startServiceConnection, reconnectServiceConnection}) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppUtils.log(tag, "onKeyDown: keyCode" + keyCode);
        AppUtils.log(tag, "onKeyDown: event" + event.getKeyCode());
        AppUtils.log(tag, "onKeyDown: event" + event.getAction());
        // The hardware play/pause key only redraws the buttons from isPlaying; no command is sent,
        // and the key still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            togglePlayPause();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.log(tag, "onPause() was called");
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNativeAd();
    }

    @Override
    protected void onStop() {
        AppUtils.log(tag, "onStop() was called");
        super.onStop();
    }

    /**
     * Any dialog already showing is dismissed first, so repeated back presses do not stack
     * dialogs.
     */
    private void showStopDialog() {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }
        stopDialog = new Dialog(context, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        // Not cancelable, so back and outside touches do not close it; the user must pick Yes or
        // No.
        stopDialog.setCancelable(false);
        final FrameLayout btnYes = stopDialog.findViewById(R.id.btnYes);
        final FrameLayout btnNo = stopDialog.findViewById(R.id.btnNo);
        btnYes.setSelected(true);
        btnNo.setSelected(false);
        // The touch listeners move the selected look between the two buttons and return false, so
        // the click listeners still receive the tap.
        btnYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnYes.setSelected(true);
                btnNo.setSelected(false);
                return false;
            }
        });
        btnNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                btnYes.setSelected(false);
                btnNo.setSelected(true);
                return false;
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes the dialog, and the stop and finish wait until the interstitial is
                // dismissed.
                stopDialog.dismiss();
                AdManager.Companion.showInterstitial(RemotePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        stopCastAndFinish();
                    }
                });
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopDialog.dismiss();
            }
        });
        // Set after setContentView and before show so the dialog window fills the screen.
        stopDialog.getWindow()
                .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stopDialog.show();
    }

    /**
     * Shows the stop-cast confirmation. Confirming sends code 3 with no payload, drops the shared
     * device and current item, refreshes the cast buttons and finishes after an interstitial.
     */
    public void disconnectDevice() {
        if (disconnectDialog != null) {
            disconnectDialog.showStopCastDialog(context, new com.tv.casting.samsung.screenmirroring.utils.CustomDialogs.StopCastListener() {
                @Override
                public void onCancel(final Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(final Dialog dialog) {
                    sendCommand(3, null);
                    if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                        // Posted after the command, so the service stops the TV's media before the
                        // TV is left.
                        new Handler().post(AppState.connectedDevice::disconnect);
                        // The method reference evaluated its receiver when the task was posted, so
                        // clearing AppState.connectedDevice here does not change which device the
                        // task disconnects.
                        AppState.connectedDevice = null;
                    }
                    AppState.currentMedia = null;
                    updateConnectionViews();
                    dialog.dismiss();
                    // This interstitial call passes true where the other calls pass false; finish
                    // waits for its dismissal callback.
                    AdManager.Companion.showInterstitial(RemotePlayerActivity.this, true, new AdManager.AdsController.InterstitialShowCallback() {
                        @Override
                        public void onInterstitialDismissed() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Started before binding so the service keeps running after this screen unbinds in onDestroy.
     * The bind uses flags 0, which attaches only to an existing service, so it relies on the
     * startService call just before it.
     */
    public void startConnectionService() {
        try {
            AppUtils.log("test12341231_onServiceStart", "onServiceStart");
            Intent serviceIntent = new Intent(context, ConnectionService.class);
            context.startService(serviceIntent);
            if (!isBound) {
                context.bindService(serviceIntent, startServiceConnection, 0);
            }
        } catch (Exception e) {
            // A failure to start or bind is only printed; isBound stays false and later commands
            // are not sent.
            e.printStackTrace();
        }
    }
}
