// Stand-in for the cast SDK's com.castsdk.service.DeviceService: the one service of a stand-in TV.
// It carries out the key, text, mouse, power, app-list and media commands on the TV's state
// (com.castsdk.standin.StandInTv) and reports through the listeners on the main looper. Media given
// as a URL is fetched by the TV (HTTP GET, read fully) before it shows or plays. Not the real SDK.
package com.castsdk.service;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.core.TextInputStatusInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.Command;
import com.castsdk.service.capability.KeyControl;
import com.castsdk.service.capability.Launcher;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.MouseControl;
import com.castsdk.service.capability.PowerControl;
import com.castsdk.service.capability.TextInputControl;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.castsdk.standin.StandInTv;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceService implements KeyControl, TextInputControl, MouseControl, PowerControl,
        MediaPlayer, MediaControl {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    public static final String ID = "StandInTV";
    public static final List<String> CAPABILITIES = Arrays.asList("KeyControl.Send", "TextInputControl.Send",
            "MouseControl.Connect", "PowerControl.Off", "Launcher.App.List", "MediaPlayer.Display.Image",
            "MediaPlayer.Play.Video", "MediaPlayer.Play.Audio", "MediaControl.Play", "MediaControl.Pause",
            "MediaControl.Stop", "MediaControl.Seek", "MediaControl.Position", "MediaControl.Duration");

    private final ConnectableDevice device;
    private final StandInTv tv;
    private final List<TextInputStatusListener> textListeners = new CopyOnWriteArrayList<>();

    public DeviceService(ConnectableDevice device, StandInTv tv) {
        this.device = device;
        this.tv = tv;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers the listener on the main looper: the value, or an error while the TV is not connected. */
    private <T> void answer(ResponseListener<T> listener, T value) {
        boolean linked = device.isConnected();
        if (listener == null) return;
        post(() -> {
            if (linked) listener.onSuccess(value);
            else listener.onError(new ServiceCommandError(tv.name + " is not connected"));
        });
    }

    @Override
    public void getAppList(Launcher.AppListListener listener) {
        answer(listener, tv.apps());
    }

    @Override
    public void sendKeyCode(Command command) {
        if (!device.isConnected()) return;
        tv.keys.add(command);
        if (command == Command.KEY_POWER) tv.poweredOn = !tv.poweredOn;
    }

    @Override
    public void sendInputValue(String value) {
        if (!device.isConnected()) return;
        tv.texts.add(value);
        for (TextInputStatusListener l : textListeners) answer(l, new TextInputStatusInfo(true, value));
    }

    @Override
    public void subscribeTextInputStatus(TextInputStatusListener listener) {
        textListeners.add(listener);
        String last = tv.texts.isEmpty() ? null : tv.texts.get(tv.texts.size() - 1);
        answer(listener, new TextInputStatusInfo(last != null, last));
    }

    @Override
    public void connectMouse() {
        if (device.isConnected()) tv.mouseConnected = true;
    }

    @Override
    public void powerOff(ResponseListener<Object> listener) {
        if (device.isConnected()) tv.poweredOn = false;
        answer(listener, null);
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconSrc,
                             LaunchListener listener) {
        fetch(url, mimeType, title, true, listener);
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconSrc,
                          boolean shouldLoop, LaunchListener listener) {
        fetch(url, mimeType, title, false, listener);
    }

    /** The TV fetches the media from its URL on a background thread, then shows or plays it. */
    private void fetch(String url, String mimeType, String title, boolean image, LaunchListener listener) {
        if (!device.isConnected()) {
            answer(listener, null);
            return;
        }
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int status = connection.getResponseCode();
                if (status / 100 != 2) throw new ServiceCommandError("HTTP " + status + " for " + url);
                long bytes = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    for (int n; (n = in.read(buffer)) != -1; ) bytes += n;
                }
                connection.disconnect();
                long size = bytes;
                post(() -> {
                    tv.load(url, mimeType, title, image, size);
                    listener.onSuccess(new MediaLaunchObject(new LaunchSession(url), this));
                });
            } catch (Throwable e) {
                post(() -> listener.onError(e instanceof ServiceCommandError
                        ? (ServiceCommandError) e : new ServiceCommandError(e.toString())));
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (device.isConnected()) tv.close();
        answer(listener, null);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        if (device.isConnected()) tv.setPlaying(true);
        answer(listener, null);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        if (device.isConnected()) tv.setPlaying(false);
        answer(listener, null);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        if (device.isConnected()) tv.close();
        answer(listener, null);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        if (device.isConnected()) tv.seek(position);
        answer(listener, null);
    }

    @Override
    public void getDuration(DurationListener listener) {
        answer(listener, tv.durationMs);
    }

    @Override
    public void getPosition(PositionListener listener) {
        answer(listener, tv.getPositionMs());
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        PlayStateStatus state = tv.mediaUrl == null ? PlayStateStatus.Idle
                : tv.isFinished() ? PlayStateStatus.Finished
                : tv.playing ? PlayStateStatus.Playing : PlayStateStatus.Paused;
        answer(listener, state);
    }
}
