/*
 * Shows a list of images as swipeable pages with a thumbnail strip and an optional timed
 * slideshow. When a TV device is connected, it also hands each selected image to ConnectionService
 * for casting. The list comes from AppState.mediaList and the start index from the launching
 * intent. A page change from a swipe, button, thumbnail or slideshow tick is handled by the
 * pager's page listener, which keeps currentPosition, currentMedia, the title, the thumbnail
 * highlight and the cast target in step. The activity binds to the service, pushes the playlist
 * and sends numbered Messages, while IncomingHandler receives numbered replies that update play
 * state or react to a lost device.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import j5.ImagePagerAdapter;
import j5.ThumbnailAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImagePlayerActivity extends BaseActivity {
    /**
     * Messenger of the bound ConnectionService, taken in either onServiceConnected and set to null
     * on disconnect; sendMessage sends nothing while it is null.
     */
    public Messenger serviceMessenger;
    /**
     * Reply channel handed to ConnectionService.attachDevice; onCreate builds it before any bind
     * starts, so both onServiceConnected callbacks find it set.
     */
    Messenger replyMessenger;
    /**
     * Starts the slideshow only from the interstitial's dismiss callback; the same ad gate wraps
     * pause, previous, next, thumbnail, cast and settings actions, so each action waits for the ad
     * step to finish.
     */
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    startSlideshow();
                }
            });

        }
    };

    /**
     * Shows Play again, clears the running flag and its stored autoplay setting, and drops any
     * pending tick from the current handler, which ends the repost chain of slideshowRunnable.
     */
    private void stopSlideshow() {
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        isSlideshowRunning = false;
        MyApplication.Companion.getApplication().getPreferenceStore().setAutoPlayOn(isSlideshowRunning);
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
    }

    private void startSlideshow() {
        // currentPosition reaches mediaList.size() through the final slideshow tick; starting
        // again from there only shows the no next image toast and leaves the buttons unchanged.
        if (currentPosition == (mediaList.size())) {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_LONG).show();
        } else {
            btnPause.setVisibility(View.VISIBLE);
            btnPlay.setVisibility(View.GONE);
            isSlideshowRunning = true;
            // A new Handler is made on each start; stopSlideshow and onDestroy cancel through this
            // field, so they act on the handler of the most recent start.
            slideshowHandler = new Handler();
            MyApplication.Companion.getApplication().getPreferenceStore().setAutoPlayOn(isSlideshowRunning);
            // The stored duration is in seconds and is multiplied by 1000 for postDelayed, so a
            // setting of 3 waits 3000 ms before the first advance; it is also copied into
            // AppState.slideshowDuration.
            int duration = MyApplication.Companion.getApplication().getPreferenceStore().getImageSlideShowDuration();
            AppState.slideshowDuration = duration;
            if (slideshowHandler != null) {
                slideshowHandler.postDelayed(slideshowRunnable, duration * 1000);
            }
        }

    }

    /**
     * Steps back one page and lets the pager's listener update the rest; at index 0 nothing moves
     * and a short toast is shown instead.
     */
    private void showPreviousImage() {
        if (currentPosition > 0) {
            currentPosition--;
            AppUtils.log("position12345_btn_swipe_left1111", String.valueOf(currentPosition));
            viewPager.setCurrentItem(currentPosition);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_prev_image), Toast.LENGTH_SHORT).show();
        }
    }

    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    stopSlideshow();
                }
            });

        }
    };

    /**
     * Both the header stop button and its text button use this; it opens the confirm dialog
     * directly, with no ad step before it.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showStopDialog();
        }
    };

    /**
     * Sends message type 3 with the current media only while the device is still connected, then
     * cancels any pending slideshow tick before finishing, so no tick runs against a closing
     * screen.
     */
    private void disconnectAndFinish() {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            sendMessage(3, currentMedia);
        }
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
        finish();
    }

    /**
     * Shared by btnPrev and btnLeftArrow; after the ad step it calls showPreviousImage.
     */
    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    showPreviousImage();
                }
            });

        }
    };
    /**
     * Shared by btnNext and btnRightArrow; after the ad step it calls showNextImage.
     */
    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    showNextImage();
                }
            });
        }
    };
    String TAG = getClass().getSimpleName();
    Context context;
    TextView btnLeftArrow, btnRightArrow, btnPlay, btnPause, btnNext, btnPrev;
    ViewPager viewPager;
    RecyclerView thumbnailRecycler;
    ThumbnailAdapter thumbnailAdapter;
    /**
     * Index into mediaList for the page on screen, normally 0 to size-1; see startSlideshow for
     * the case where it equals size.
     */
    private int currentPosition;
    /**
     * Replaced in onCreate by AppState.mediaList and again by the service's list in
     * mediaServiceConnection, so the field may point at either list.
     */
    private List<MediaModel> mediaList = new ArrayList<>();
    MediaModel currentMedia;
    private String mediaName;
    /**
     * Each tick advances one page and reposts itself, rereading the duration setting, so a change
     * made in the settings dialog applies from the next tick.
     */
    Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            currentPosition++;
            // A tick that finds the index already past the list returns before reposting, which
            // also ends the chain.
            if (currentPosition > mediaList.size()) {
                return;
            }
            AppUtils.log(TAG, "run: " + currentPosition);
            AppUtils.log("position12345_btn_swipe_right111", String.valueOf(currentPosition));
            viewPager.setCurrentItem(currentPosition);
            AppState.slideshowDuration = MyApplication.Companion.getApplication().getPreferenceStore().getImageSlideShowDuration();
            slideshowHandler.postDelayed(this, AppState.slideshowDuration * 1000);
            // Runs after the repost above, so stopSlideshow cancels the tick just queued and ends
            // the chain, turning the running flag and the stored autoplay off. With 5 images, the
            // tick that reaches 5 asks the pager for page 5. ViewPager clamps that to the last
            // page (4), and no further tick runs.
            if (currentPosition == (mediaList.size())) {
                stopSlideshow();
            }
        }
    };

    /**
     * Builds a fresh confirm dialog on each call, first dismissing one that is still showing so
     * two never stack; Yes starts out selected.
     */
    private void showStopDialog() {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }
        stopDialog = new Dialog(context, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        // Not cancelable, so back and outside taps do not close it; only Yes or No do.
        stopDialog.setCancelable(false);
        FrameLayout yesButton = stopDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = stopDialog.findViewById(R.id.btnNo);
        yesButton.setSelected(true);
        noButton.setSelected(false);

        // Each touch listener moves the selected highlight to its own button and returns false, so
        // the touch is not consumed and the click listener still fires.
        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                return false;
            }
        });

        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });

        // After the ad step, Yes dismisses and leaves through disconnectAndFinish, while No below
        // only dismisses and keeps the screen.
        yesButton.setOnClickListener(v -> {

            AdManager.Companion.showInterstitial(ImagePlayerActivity.this, true, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    stopDialog.dismiss();
                    disconnectAndFinish();
                }
            });

        });

        noButton.setOnClickListener(v -> {

            AdManager.Companion.showInterstitial(ImagePlayerActivity.this, true, new AdManager.AdsController.InterstitialShowCallback() {
                @Override
                public void onInterstitialDismissed() {
                    stopDialog.dismiss();
                }
            });

        });

        // Makes the dialog span the screen width and wrap its content height.
        stopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stopDialog.show();
    }

    private Dialog stopDialog;
    /**
     * Holds the last Message built by sendMessage; each call overwrites it.
     */
    Message outgoingMessage;
    private boolean isPlaying, isDeviceConnected;
    /**
     * Media capability of the connected device, null when no device is set; passed to attachDevice
     * together with the device.
     */
    private MediaPlayer mediaPlayer;

    private Handler slideshowHandler;

    /**
     * Advances one page while a later page exists; on the last page, index size-1, it only shows a
     * toast. The pager's listener does the remaining updates.
     */
    private void showNextImage() {
        if (currentPosition < mediaList.size() - 1) {
            currentPosition++;
            viewPager.setCurrentItem(currentPosition);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_SHORT).show();
        }
    }

    // Handles replies sent back by ConnectionService
    @SuppressLint("HandlerLeak")
    class IncomingHandler extends Handler {
        /**
         * Codes 1 and 9 mark playback as started, and codes 2, 3, 4, 5 and 10 mark it stopped;
         * each then calls updatePlaybackButtons, whose choice of Play or Pause rests on
         * isSlideshowRunning, not on isPlaying.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    isPlaying = true;
                    AppUtils.log("PREPARED1234", "77777");
                    updatePlaybackButtons();
                    break;
                case 2:
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "8888888");
                    updatePlaybackButtons();
                    break;
                case 3:
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "999999");
                    updatePlaybackButtons();
                    break;
                case 4:
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "101010");
                    updatePlaybackButtons();
                    break;
                case 5:
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "121212");
                    updatePlaybackButtons();
                    break;
                case 9:
                    isPlaying = true;
                    AppUtils.log("PREPARED1234", "131313");
                    updatePlaybackButtons();
                    break;
                case 10:
                    isPlaying = false;
                    AppUtils.log("PREPARED1234", "141414");
                    updatePlaybackButtons();
                    break;
                case 11:
                    // Code 11 carries a Serializable under the key extra; only a MediaModel is
                    // used, and only to log its type.
                    Serializable media = msg.getData().getSerializable("extra");
                    if (media instanceof MediaModel) {
                        AppUtils.log("current53445_getMedia_type", String.valueOf(((MediaModel) media).getMedia_type()));
                    }
                    break;
                case 7:
                    AppUtils.log("test1234123_baseDataBase", "play");
                    break;
                // Code 18 shows the device disconnected dialog. Yes stops ConnectionService and
                // opens MediaActivity with CLEAR_TOP and SINGLE_TOP, so an existing MediaActivity
                // in the task is reused and the screens above it are closed; this activity also
                // finishes itself.
                case 18:
                    dialogHelper.showDeviceDisconnectedDialog(context, new DialogManager.DisconnectListener() {
                        @Override
                        public void onYes(Dialog dialog) {
                            Intent stopIntent = new Intent(context, ConnectionService.class);
                            context.stopService(stopIntent);
                            Intent intent = new Intent(context, MediaActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        }

                        @Override
                        public void onNo(Dialog dialog) {
                            // No keeps this screen, but drops the local service references and the
                            // shared AppState.connectedDevice, stops the service, and switches the
                            // header to the not connected state.
                            isPlaying = false;
                            connectionService = null;
                            isServiceBound = false;
                            AppState.connectedDevice = null;
                            Intent stopIntent = new Intent(context, ConnectionService.class);
                            context.stopService(stopIntent);
                            updateConnectionUi();
                        }
                    });
                    break;
                // Code 8 clears isPlaying; its extra is read as a String but not used further.
                case 8:
                    AppUtils.log("test1234123_baseDataBase", "error");
                    isPlaying = false;
                    String extra = (String) msg.getData().getSerializable("extra");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Local service reference from the binder; each onServiceConnected sets it and each
     * onServiceDisconnected clears it, together with isServiceBound.
     */
    private ConnectionService connectionService;
    private boolean isServiceBound = false;

    /**
     * Used when onCreate finds the service already running. The service's list, index and current
     * media replace the activity's own, the device and reply channel are attached, and the same
     * playlist is written back with setPlaylist.
     */
    public ServiceConnection mediaServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            AppUtils.log("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.ConnectionServiceBinder connectionServiceBinder = (ConnectionService.ConnectionServiceBinder) binder;
            connectionService = connectionServiceBinder.getService();
            serviceMessenger = connectionService.getMessenger();
            // Device and capability are taken from AppState here, since onCreate leaves
            // connectedDevice unset on the path that binds this connection.
            connectedDevice = AppState.connectedDevice;
            mediaPlayer = connectedDevice == null ? null : connectedDevice.getCapability(MediaPlayer.class);
            updateConnectionUi();
            connectionService.attachDevice(connectedDevice, mediaPlayer, replyMessenger);
            AppUtils.log("serviceStatus1234_mService", String.valueOf(connectionService));
            isServiceBound = true;
            isPlaying = MyApplication.Companion.getApplication().getPreferenceStore().isMediaPlaying();
            mediaList = connectionService.getMediaList();
            currentPosition = connectionService.getCurrentPosition();
            currentMedia = connectionService.getCurrentMedia();
            connectionService.setPlaylist(currentMedia, mediaList, currentPosition);
            AppUtils.log("mediaModel1234_model", String.valueOf(currentMedia));
            // With a connected device the screen is marked as casting images, so
            // updatePlaybackButtons starts switching between Play and Pause.
            if (connectedDevice != null) {
                AppUtils.log(TAG, "onServiceConnected: " + currentMedia.getMedia_type());
                if (connectedDevice.isConnected()) {
                    isPlayingImage = true;
                    isDeviceConnected = true;
                }
                AppUtils.log("PREPARED1234", "11111");
                updatePlaybackButtons();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppUtils.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            isServiceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * Used after startConnectionService: the activity's own list, index and media are pushed to
     * the service, and message type 7 with the current media is sent once the Messenger is known.
     */
    public ServiceConnection startServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            AppUtils.log("serviceStatus1234_service_connection", "service_connection");
            ConnectionService.ConnectionServiceBinder connectionServiceBinder = (ConnectionService.ConnectionServiceBinder) binder;
            connectionService = connectionServiceBinder.getService();
            serviceMessenger = connectionService.getMessenger();
            isServiceBound = true;
            connectionService.attachDevice(AppState.connectedDevice, mediaPlayer, replyMessenger);
            connectionService.setPlaylist(currentMedia, mediaList, currentPosition);
            AppUtils.log("serviceStatus1234_mService", String.valueOf(connectionService));
            // Sent here rather than in playMedia, because serviceMessenger only exists after the
            // bind completes.
            sendMessage(7, currentMedia);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AppUtils.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            isServiceBound = false;
            serviceMessenger = null;
        }
    };
    boolean isPlayingImage = false;
    private ConnectableDevice connectedDevice;
    private DialogManager dialogHelper;
    private CustomDialogs castDialogHelper;

    /**
     * Starts the service before binding with flags 0. Without BIND_AUTO_CREATE the bind does not
     * create the service, so startService brings it up and the bind then connects to it. The bind
     * is skipped while already bound.
     */
    public void startConnectionService() {
        AppUtils.log("test12341231_onServiceStart", "onServiceStart");
        Intent serviceIntent = new Intent(context, ConnectionService.class);
        context.startService(serviceIntent);
        Log.e(TAG, "onServiceStart: " + isServiceBound);
        if (!isServiceBound) {
            context.bindService(serviceIntent, startServiceConnection, 0);
        } else {
            AppUtils.log(TAG, "onServiceStart: " + isServiceBound);
        }
    }


    /**
     * Does nothing without connectedDevice. Otherwise it records the playlist and position, marks
     * image casting when the media type equals 2 and stores that flag in preferences. With no
     * service yet it starts and binds one, and startServiceConnection sends the media; with a
     * service it updates the playlist and sends message type 7 at once.
     */
    public void playMedia(MediaModel media, List<MediaModel> mediaList, int pos) {
        if (connectedDevice != null) {
            this.mediaList = mediaList;
            this.currentPosition = pos;
            this.currentMedia = media;
            AppUtils.log("serviceStatus1234_playCast", "playCast");
            isPlayingImage = currentMedia.getMedia_type() == 2;
            MyApplication.Companion.getApplication().getPreferenceStore().setServiceStartedFromImage(isPlayingImage);
            if (connectionService == null && !isServiceBound) {
                AppUtils.log("serviceStatus1234_mService", "mService");
                startConnectionService();
            } else {
                AppUtils.log("serviceStatus1234_else", "else");
                connectionService.setPlaylist(currentMedia, mediaList, currentPosition);
                sendMessage(7, media);
            }
        }
    }

    /**
     * Each message gets a new Messenger around a new IncomingHandler as replyTo, so replies to it
     * reach the same switch as those sent through replyMessenger.
     */
    public void sendMessage(int messageType, Object media) {
        AppUtils.log("test12341231_playclicked", "clickaks");
        AppUtils.log("test12341231_playclicked", String.valueOf(messageType));
        outgoingMessage = Message.obtain(null, messageType);
        outgoingMessage.replyTo = new Messenger(new IncomingHandler());

        // The payload goes under the key model: a MediaModel as Serializable, an Integer as int.
        // Any other type leaves an empty Bundle attached, and null attaches no data.
        if (media != null) {
            Bundle data = new Bundle();

            if (media instanceof MediaModel) {
                data.putSerializable("model", (MediaModel) media);
            } else if (media instanceof Integer) {
                data.putInt("model", (Integer) media);
            }
            outgoingMessage.setData(data);
        }
        AppUtils.log("test12341231_playclicked", String.valueOf(connectionService));

        AppUtils.log("test12341231_playclicked", String.valueOf(serviceMessenger));
        // Without a bound service the message is dropped with no retry; a RemoteException from
        // send is only logged.
        if (connectionService != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(outgoingMessage);
            } catch (RemoteException e) {
                AppUtils.log("test1234123_eeeee", String.valueOf(e));

                e.printStackTrace();
            }
        }
    }

    /**
     * Changes the buttons only while image casting is marked; otherwise their visibility stays as
     * the slideshow methods left it.
     */
    public void updatePlaybackButtons() {
        if (isPlayingImage) {
            AppUtils.log("PREPARED1234_", "isPlayingImage");

            if (isSlideshowRunning) {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            } else {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    boolean isSlideshowRunning = false;
    /**
     * Taken from the intent extra fromFirst, defaulting to true; it decides whether a native ad is
     * requested on this screen.
     */
    private boolean fromFirst = false;
    ShimmerFrameLayout shimmerView;
    com.tv.casting.samsung.screenmirroring.nativeTemplate.TemplateView nativeAdView;

    /**
     * Back does not leave directly; it opens the same confirm dialog as the stop buttons.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }

    /**
     * Finds the views, sets up the header and prepares ads. The thumbnails, pager and page
     * listener are built, and casting of the chosen image starts, only when the intent has extras,
     * the list is not empty and AppState holds a connected device. Otherwise the pager gets no
     * adapter. The click listeners are set in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_player_activity);
        AppUtils.init(this);
        context = this;
        btnLeftArrow = findViewById(R.id.btn_left_arrow);
        btnRightArrow = findViewById(R.id.btn_right_arrow);
        btnPlay = findViewById(R.id.btn_play);
        btnPause = findViewById(R.id.btn_pause);
        btnNext = findViewById(R.id.btn_next);
        btnPrev = findViewById(R.id.btn_prev);
        viewPager = findViewById(R.id.view_pager);
        thumbnailRecycler = findViewById(R.id.image_recyclerview);
        nativeAdView = findViewById(R.id.ads_container);
        shimmerView = findViewById(R.id.shimmerAndroid);

        getPanelController().headerLayout.setVisibility(View.VISIBLE);
        getPanelController().bannerLayout.setVisibility(View.GONE);
        getPanelController().menuButton.setVisibility(View.GONE);
        getPanelController().helpButton.setVisibility(View.GONE);
        getPanelController().stopButton.setVisibility(View.VISIBLE);

        fromFirst = getIntent().getBooleanExtra("fromFirst", true);

        dialogHelper = new DialogManager(this);
        castDialogHelper = new CustomDialogs(this);

        AdManager.Companion.loadTvInterstitial(this);


        // With fromFirst, the shimmer placeholder shows and the native ad is requested after 1500
        // ms; a failure hides both views, and a success shows the ad with default styles. Without
        // it, the ad view is made visible with no new request.
        if (fromFirst) {

            shimmerView.setVisibility(View.VISIBLE);
            nativeAdView.setVisibility(View.INVISIBLE);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    AdManager.Companion.loadTvNative(ImagePlayerActivity.this, new AdManager.AdsController.NativeAdCallback() {
                        @Override
                        public void onNativeFailed() {
                            nativeAdView.setVisibility(View.GONE);
                            shimmerView.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onNativeLoaded(NativeAd nativeAd) {
                            nativeAdView.setVisibility(View.VISIBLE);
                            shimmerView.setVisibility(View.INVISIBLE);

                            ads.AdStyles styles = new ads.AdStyles.AdStylesBuilder().build();
                            nativeAdView.setStyles(styles);
                            nativeAdView.setNativeAd(nativeAd);
                        }
                    });


                }


            }, 1500L);


        } else {
            shimmerView.setVisibility(View.INVISIBLE);
            nativeAdView.setVisibility(View.VISIBLE);
        }


        // The list is shared with AppState, not copied here.
        mediaList = AppState.mediaList;
        AppUtils.log(TAG, "onCreate: " + mediaList.size());

        // Built before any bindService below so the ServiceConnection callbacks can pass it to
        // attachDevice.
        replyMessenger = new Messenger(new ImagePlayerActivity.IncomingHandler());
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            // position defaults to 0 and is used unchecked as an index, so it must lie inside the
            // list.
            currentPosition = intent.getIntExtra("position", 0);
            if (mediaList != null && !mediaList.isEmpty()) {
                currentMedia = mediaList.get(currentPosition);
                mediaName = currentMedia.getMedia_name();
                AppState.currentMedia = currentMedia;
                getPanelController().mediaNameText.setText("" + mediaName);
                if (AppState.connectedDevice == null) {
                    mediaPlayer = null;
                } else {
                    mediaPlayer = AppState.connectedDevice.getCapability(MediaPlayer.class);
                    if (AppState.connectedDevice.isConnected()) {
                        // If the service already runs, binding with mediaServiceConnection adopts
                        // its playlist; otherwise connectedDevice is set now, so the playMedia
                        // call further down starts the service.
                        if (AppUtils.isServiceRunning(context, ConnectionService.class)) {
                            AppUtils.log("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent serviceIntent = new Intent(context, ConnectionService.class);
                            if (!isServiceBound) {
                                context.bindService(serviceIntent, mediaServiceConnection, 0);
                            }
                        } else {
                            AppUtils.log("serviceStatus1234_isServiceRunning", "elseeee");
                            connectedDevice = AppState.connectedDevice;
                            updateConnectionUi();
                        }
                        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
                        // A thumbnail tap moves the pager after the ad step; the page listener
                        // then syncs the highlight and the title.
                        thumbnailAdapter = new ThumbnailAdapter(context, currentPosition, mediaList, new ThumbnailAdapter.OnThumbnailClickListener() {
                            @Override
                            public void onThumbnailClick(MediaModel item, int position) {


                                AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                                    @Override
                                    public void onInterstitialDismissed() {
                                        viewPager.setCurrentItem(position);
                                    }
                                });

                            }
                        });
                        if (mediaList != null && !mediaList.isEmpty()) {
                            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, mediaList);
                            viewPager.setAdapter(pagerAdapter);
                            viewPager.setCurrentItem(currentPosition);
                        }
                        // Every page change passes through here whatever caused it, so this
                        // listener keeps the index, media, title, thumbnail and cast target in
                        // step.
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                Log.e(TAG, "onPageSelected: " + position);
                                currentPosition = position;
                                // Reads AppState.mediaList rather than the mediaList field, which
                                // the service path may have replaced.
                                currentMedia = AppState.mediaList.get(currentPosition);
                                AppState.currentMedia = currentMedia;
                                if (currentMedia != null) {
                                    getPanelController().mediaNameText.setText(currentMedia.getMedia_name());
                                    thumbnailRecycler.scrollToPosition(currentPosition);
                                    if (thumbnailAdapter != null) {
                                        thumbnailAdapter.setSelectedPosition(currentPosition);
                                    }
                                    // Casts the new page only while the device is connected;
                                    // playMedia then updates the service playlist and sends the
                                    // media.
                                    if (connectedDevice != null && connectedDevice.isConnected()) {
                                        Log.e(TAG, "onPageSelected: " + currentMedia.getMedia_name());
                                        playMedia(currentMedia, mediaList, currentPosition);
                                    }
                                    // With 5 images, page 0 disables Prev and enables Next, page 2
                                    // enables both, and page 4 enables Prev and disables Next.
                                    if (currentPosition == 0) {
                                        btnPrev.setEnabled(false);
                                        btnNext.setEnabled(true);
                                    } else {
                                        btnPrev.setEnabled(true);
                                    }

                                    if (currentPosition == mediaList.size() - 1) {
                                        btnPrev.setEnabled(true);
                                        btnNext.setEnabled(false);
                                    } else {
                                        btnNext.setEnabled(true);
                                    }

                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        // On the service-running path connectedDevice is still null here, so this
                        // call does nothing and the bind supplies the state; on the other path it
                        // starts and binds the service.
                        playMedia(currentMedia, mediaList, currentPosition);


                        thumbnailRecycler.setAdapter(thumbnailAdapter);
                        thumbnailRecycler.scrollToPosition(currentPosition);
                    }
                }
            }
        } else {
            // Without extras only the index is reset; the pager is left without an adapter.
            currentPosition = 0;
        }
        btnPlay.setOnClickListener(playClickListener);
        btnPause.setOnClickListener(pauseClickListener);
        getPanelController().stopButton.setOnClickListener(stopClickListener);
        getPanelController().stopTextButton.setOnClickListener(stopClickListener);
        btnNext.setOnClickListener(nextClickListener);
        btnPrev.setOnClickListener(prevClickListener);
        btnRightArrow.setOnClickListener(nextClickListener);
        btnLeftArrow.setOnClickListener(prevClickListener);

        // castOnButton is shown while connected and leads to the stop casting dialog;
        // castOffButton is shown otherwise and leads to reconnecting.
        getPanelController().castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        showDisconnectDialog();
                    }
                });


            }
        });
        getPanelController().castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        reconnectDevice();
                    }
                });

            }
        });

        getPanelController().settingsButton.setVisibility(View.VISIBLE);
        getPanelController().settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                AdManager.Companion.showInterstitial(ImagePlayerActivity.this, false, new AdManager.AdsController.InterstitialShowCallback() {
                    @Override
                    public void onInterstitialDismissed() {
                        castDialogHelper.showSlideShowSettingsDialog(context);
                    }
                });


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog the two helpers still show before the slideshow and the bindings are
        // ended below.
        if (dialogHelper != null) {
            dialogHelper.dismissCurrentDialog();
        }
        if (castDialogHelper != null) {
            castDialogHelper.dismiss();
        }
        // A running slideshow stops with the screen, and each binding it made to
        // ConnectionService ends; the started service goes on. A connection that was never bound
        // makes unbindService throw, which is ignored.
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
        for (ServiceConnection connection : new ServiceConnection[]{startServiceConnection, mediaServiceConnection}) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirm sends message type 3 with no data while the device is still attached, then
     * disconnects it, clears the shared device and current media, refreshes the header, and
     * finishes after the ad step. Cancel only closes the dialog.
     */
    public void showDisconnectDialog() {
        if (castDialogHelper != null) {
            castDialogHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Dialog dialog) {


                    sendMessage(3, null);

                    if (AppState.connectedDevice != null && AppState.connectedDevice.isConnected()) {
                        AppState.connectedDevice.disconnect();
                        AppState.connectedDevice = null;
                    }

                    AppState.currentMedia = null;
                    updateConnectionUi();
                    dialog.dismiss();


                    AdManager.Companion.showInterstitial(ImagePlayerActivity.this, true, new AdManager.AdsController.InterstitialShowCallback() {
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
     * Refreshes the header, then lets the user pick a device. This happens through MediaActivity's
     * device sheet when the application already lists devices. Otherwise a connection issue dialog
     * appears first, whose Search opens that sheet and whose Cancel does nothing.
     */
    private void reconnectDevice() {
        updateConnectionUi();


        if (MyApplication.Companion.getApplication().getDevices() != null && !MyApplication.Companion.getApplication().getDevices().isEmpty()) {
            MediaActivity.getInstance().showDeviceSheet(ImagePlayerActivity.this);
        } else {
            dialogHelper.showConnectionDialog(context,
                    getResources().getString(R.string.str_device_connection_issue_msg), new DialogManager.ConnectionListener() {
                        @Override
                        public void onSearch(Dialog dialog) {
                            MediaActivity.getInstance().showDeviceSheet(ImagePlayerActivity.this);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {

                        }
                    });
        }

    }

    private void updateConnectionUi() {
        // && binds tighter than ||, so AppState.isCasting alone is enough to show the
        // Disconnect button.
        boolean isConnected = AppState.connectedDevice != null && AppState.connectedDevice.isConnected() || AppState.isCasting;

        if (isConnected) {
            getPanelController().castOnButton.setVisibility(View.VISIBLE);
            getPanelController().castOffButton.setVisibility(View.GONE);
        } else {
            getPanelController().castOffButton.setVisibility(View.VISIBLE);
            getPanelController().castOnButton.setVisibility(View.GONE);
        }
    }


}
