/*
 * Keeps one cast session to the attached TV and drives it from Messenger commands handled on the
 * main thread. A client binds, calls attachDevice and setPlaylist, then sends command 7. cast
 * serves the file through a one-thread HTTP server, launches it on the TV's MediaPlayer, and on
 * success keeps the MediaControl that play, pause and seek then use. A one-second tick polls
 * position and play state, and endCast tears the session down on stop, disconnect and destroy,
 * clearing the AppState cast fields and the playing preference.
 */
package com.tv.casting.samsung.screenmirroring.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.device.ConnectableDeviceListener;
import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;
import com.tv.casting.samsung.screenmirroring.model.MediaModel;
import com.tv.casting.samsung.screenmirroring.utils.AppState;
import com.tv.casting.samsung.screenmirroring.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.util.List;

/**
 * Casts the players' items to the TV. Commands arrive by Messenger (what 1 play, 2 pause, 3 stop,
 * 4/5 fast-forward/rewind, 7 cast the MediaModel in "model", 15 seek to the int in "model"); replies
 * go back with their payload under "extra" (7 cast, 1 playing, 2/4/5/10 not playing, 8 error text,
 * 13 buffering, 16 duration and 17 position as Integer ms, 18 TV lost). A TV cannot read a phone
 * path, so the item's file is served over HTTP on this device's Wi-Fi address.
 */
public class ConnectionService extends Service {
    private static final String TAG = "ConnectionService";

    private final IBinder binder = new ConnectionServiceBinder();
    /**
     * Bound to the main looper, so commands and the position tick run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleCommand(msg);
        }
    };
    private final Messenger messenger = new Messenger(handler);

    private ConnectableDevice device;
    private MediaPlayer mediaPlayer;
    private Messenger client;
    private MediaModel currentMedia;
    private List<MediaModel> mediaList;
    private int currentPosition;
    private MediaControl mediaControl;
    private LaunchSession launchSession;
    /**
     * Last known position in ms, set by each tick and by seek-to. Fast-forward and rewind step
     * from it, so they can start from a value up to a second old.
     */
    private long positionMs;

    private ServerSocket serverSocket;
    /**
     * serve writes these on the main thread and acceptLoop reads them on the server thread, which
     * is why they are volatile; each new cast replaces all three.
     */
    private volatile File servedFile;
    private volatile String servedPath;
    private volatile String servedType;
    /**
     * Bumped on every serve so each item gets a new URL path; a request for an earlier item's path
     * then fails the path check and gets 404.
     */
    private int servedCount;

    public class ConnectionServiceBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /** The TV to cast to and where the service's own events go (the latest client). */
    public void attachDevice(ConnectableDevice device, MediaPlayer mediaPlayer, Messenger replyTo) {
        // Moves the disconnect listener from the old TV to the new one, so only the current device
        // can report TV lost; a null device just detaches.
        if (this.device != null) this.device.removeListener(deviceListener);
        this.device = device;
        this.mediaPlayer = mediaPlayer;
        this.client = replyTo;
        if (device != null) device.addListener(deviceListener);
    }

    /** Only stores the playlist; command 7 casts. */
    public void setPlaylist(MediaModel currentMedia, List<MediaModel> mediaList, int position) {
        this.currentMedia = currentMedia;
        this.mediaList = mediaList;
        this.currentPosition = position;
    }

    public List<MediaModel> getMediaList() {
        return mediaList;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public MediaModel getCurrentMedia() {
        return currentMedia;
    }

    private void handleCommand(Message msg) {
        // Replies go to the sender when it set replyTo, otherwise to the client from attachDevice;
        // with neither, reply does nothing.
        Messenger to = msg.replyTo != null ? msg.replyTo : client;
        Bundle data = msg.getData();
        switch (msg.what) {
            case 1:
                // Play, pause and the seeks need a launched session; before one exists they are
                // dropped with no reply.
                if (mediaControl != null) mediaControl.play(answer(to, 1, true));
                break;
            case 2:
                if (mediaControl != null) mediaControl.pause(answer(to, 2, false));
                break;
            case 3:
                // Never answered with 3 or 8: the players answer those by sending 3 again.
                endCast();
                // A stopped cast has no TV to lose: leaving the TV now is no "TV lost" (18).
                if (device != null) device.removeListener(deviceListener);
                stopSelf();
                break;
            case 4:
                // Example: at positionMs 42,000 forward seeks to 52,000 and rewind to 32,000, and
                // rewind clamps at 0. These answer 4 or 5 with no payload; positionMs catches up
                // on the next tick.
                if (mediaControl != null) mediaControl.seek(positionMs + 10000, answer(to, 4, null));
                break;
            case 5:
                if (mediaControl != null) mediaControl.seek(Math.max(0, positionMs - 10000), answer(to, 5, null));
                break;
            case 7:
                cast((MediaModel) data.getSerializable("model"), to);
                break;
            case 15:
                if (mediaControl != null) {
                    // The target is stored before the seek so the 17 answer can report it at once,
                    // without waiting for a tick.
                    positionMs = data.getInt("model");
                    mediaControl.seek(positionMs, answer(to, 17, null));
                }
                break;
        }
    }

    private void cast(MediaModel model, Messenger to) {
        // currentMedia is replaced before launching, which lets onError tell a late failure of an
        // older launch from one of this item.
        if (model == null) return;
        currentMedia = model;
        handler.removeCallbacks(tick);
        if (mediaPlayer == null) {
            reply(to, 8, "No TV connected");
            return;
        }
        // Type 2 is treated as an image: it is displayed once, with no playing flag, duration or
        // tick.
        boolean image = model.getMedia_type() == 2;
        String mimeType = model.getMedia_mime_type() != null ? model.getMedia_mime_type()
                : URLConnection.guessContentTypeFromName(model.getMedia_path());
        String url;
        try {
            url = serve(new File(model.getMedia_path()), mimeType);
        } catch (IOException e) {
            reply(to, 8, e.toString());
            return;
        }
        MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                positionMs = 0;
                AppState.isCasting = true;
                AppState.castSession = launchSession;
                reply(to, 7, model);
                if (image) return;
                setPlaying(true);
                reply(to, 1, null);
                mediaControl.getDuration(new MediaControl.DurationListener() {
                    @Override
                    public void onSuccess(Long duration) {
                        // Duration and tick results go to the attached client, not the command
                        // sender. The Long ms value is narrowed to int, which overflows past
                        // 2,147,483,647 ms, about 24.8 days.
                        reply(client, 16, (int) (long) duration);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        AppUtils.log(TAG, "duration: " + error.getMessage());
                    }
                });
                // The first poll runs a second after launch; after that each tick reschedules
                // itself from its play-state answer.
                handler.postDelayed(tick, 1000);
            }

            @Override
            public void onError(ServiceCommandError error) {
                // A launch a newer item replaced (its file is no longer served) is no error.
                if (model != currentMedia) return;
                setPlaying(false);
                reply(to, 8, error.getMessage());
            }
        };
        if (image) {
            mediaPlayer.displayImage(url, mimeType, model.getMedia_name(), "", "", listener);
        } else {
            reply(to, 13, null);
            mediaPlayer.playMedia(url, mimeType, model.getMedia_name(), "", "", false, listener);
        }
    }

    /** Each second while audio or video is cast: the position (17), and 10 when it has finished. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (mediaControl == null) return;
            mediaControl.getPosition(new MediaControl.PositionListener() {
                @Override
                public void onSuccess(Long position) {
                    positionMs = position;
                    reply(client, 17, (int) (long) position);
                }

                @Override
                public void onError(ServiceCommandError error) {
                    AppUtils.log(TAG, "position: " + error.getMessage());
                }
            });
            mediaControl.getPlayState(new MediaControl.PlayStateListener() {
                @Override
                public void onSuccess(MediaControl.PlayStateStatus state) {
                    // Finished ends polling and reports 10, and any other state schedules the next
                    // tick. A failed play-state query schedules nothing, so polling pauses until a
                    // command's answer restarts it.
                    if (state == MediaControl.PlayStateStatus.Finished) {
                        setPlaying(false);
                        reply(client, 10, null);
                    } else {
                        handler.postDelayed(tick, 1000);
                    }
                }

                @Override
                public void onError(ServiceCommandError error) {
                    AppUtils.log(TAG, "play state: " + error.getMessage());
                }
            });
        }
    };

    private ResponseListener<Object> answer(Messenger to, int what, Boolean playing) {
        return new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                // Play sets the playing preference to true and pause sets it to false; the seeks
                // pass null and leave it.
                if (playing != null) setPlaying(playing);
                // Only seek-to answers with a payload, the position it just requested.
                if (what == 17) reply(to, 17, (int) positionMs);
                else reply(to, what, null);
                handler.removeCallbacks(tick);
                // Every successful command restarts the one-second poll, which also revives
                // polling after Finished or a failed tick.
                handler.postDelayed(tick, 1000);
            }

            @Override
            public void onError(ServiceCommandError error) {
                AppUtils.log(TAG, what + ": " + error.getMessage());
            }
        };
    }

    private final ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // The session is torn down before 18 is sent, so AppState already shows no cast by the
            // time the client handles it.
            endCast();
            reply(client, 18, null);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
        }

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service,
                                      DeviceService.PairingType pairingType) {
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        }
    };

    private void reply(Messenger to, int what, Serializable extra) {
        if (to == null) return;
        Message message = Message.obtain(null, what);
        if (extra != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra", extra);
            message.setData(bundle);
        }
        try {
            to.send(message);
        } catch (RemoteException e) {
            AppUtils.log(TAG, "reply " + what + ": " + e);
        }
    }

    private void setPlaying(boolean playing) {
        MyApplication.Companion.getApplication().getPreferenceStore().setMediaPlaying(playing);
    }

    private void endCast() {
        handler.removeCallbacks(tick);
        // closeMedia is requested only when both a player and a session exist, and its result is
        // not awaited.
        if (mediaPlayer != null && launchSession != null) mediaPlayer.closeMedia(launchSession, null);
        mediaControl = null;
        launchSession = null;
        AppState.isCasting = false;
        AppState.castSession = null;
        setPlaying(false);
    }

    /** Serves this one file at a fresh path and gives its URL on this device's Wi-Fi address. */
    private String serve(File file, String mimeType) throws IOException {
        // The server socket and its daemon thread are created on the first cast and reused for
        // every later item; port 0 lets the system pick a free port, which is read back for the
        // URL.
        if (serverSocket == null) {
            serverSocket = new ServerSocket(0);
            Thread thread = new Thread(this::acceptLoop, "cast-file-server");
            thread.setDaemon(true);
            thread.start();
        }
        servedFile = file;
        servedType = mimeType != null ? mimeType : "application/octet-stream";
        // Example: the third item served, named my song.mp4, gets the path /3/my%20song.mp4.
        servedPath = "/" + (++servedCount) + "/" + Uri.encode(file.getName());
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        String host = (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        return "http://" + host + ":" + serverSocket.getLocalPort() + servedPath;
    }

    private void acceptLoop() {
        // The loop ends once onDestroy closes this socket: the blocked accept throws, and isClosed
        // is then true.
        ServerSocket server = serverSocket;
        while (!server.isClosed()) {
            // One request per connection, served to completion before the next accept, so a slow
            // reader holds up every other request.
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // String.valueOf turns a null first line from a closed stream into "null", which
                // splits into one part and gets 404. Example: "GET /3/my%20song.mp4 HTTP/1.1"
                // splits so that part 1 is the path.
                String[] request = String.valueOf(in.readLine()).split(" ");
                // Reads through the blank line that ends the request head before any reply is
                // written.
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // headers are not needed
                }
                // servedFile is read once, so the existence check and the body use the same file
                // even if a new cast swaps it meanwhile.
                File file = servedFile;
                OutputStream out = socket.getOutputStream();
                if (request.length > 1 && request[1].equals(servedPath) && file.isFile()) {
                    // Range headers are never read, so every request gets the whole file from byte
                    // 0 with its full length.
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + servedType + "\r\nContent-Length: "
                            + file.length() + "\r\nConnection: close\r\n\r\n").getBytes());
                    try (InputStream fileIn = new FileInputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = fileIn.read(buffer)) != -1; ) out.write(buffer, 0, n);
                    }
                } else {
                    out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                }
                out.flush();
            } catch (IOException e) {
                AppUtils.log(TAG, "file server: " + e);
            }
        }
    }

    @Override
    public void onDestroy() {
        endCast();
        if (device != null) device.removeListener(deviceListener);
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            AppUtils.log(TAG, "file server: " + e);
        }
        super.onDestroy();
    }
}
