// Stand-in for the cast SDK's com.castsdk.discovery.DiscoveryManager (the SDK itself is not served).
// Everything under stubs/com/castsdk is this stand-in: a TV is a device, so the TVs are simulated.
//
// Setting (Java system property, read at each start()):
//   castsdk.tvs  = name|ip|pairing|code[|modelName|modelNumber];name2|ip2|NONE|
//     pairing is NONE, FIRST_SCREEN, PIN_CODE or MIXED. NONE connects at once; FIRST_SCREEN asks for
//     pairing, then the TV accepts by itself; PIN_CODE and MIXED ask for pairing and are ready only
//     after sendPairingKey with that TV's code (any other code: onConnectionFailed).
//     Use addresses on this machine, e.g. 127.0.0.1 and 127.0.0.2.
//   castsdk.apps = Netflix,YouTube   the apps every stand-in TV reports in its app list.
// start() reports each listed TV through DiscoveryManagerListener.onDeviceAdded; all listener
// callbacks are posted to the main looper, as the SDK reports asynchronously.
// What a TV received (keys, texts, power, mouse, the media URL it fetched, byte count, play state and
// position) is public in com.castsdk.standin.StandInTv, found by StandInTv.forAddress(ip).
// Media URLs are fetched by the TV with HTTP GET on a background thread; audio/video then "play" at a
// nominal 128 kbit/s, so the duration is bytes / 16 ms, and the position follows the looper clock.
package com.castsdk.discovery;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.standin.StandInTv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<StandInTv, ConnectableDevice> devices = new HashMap<>();
    private volatile boolean running;

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) instance = new DiscoveryManager();
        return instance;
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public synchronized List<ConnectableDevice> getAllDevices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized void start() {
        running = true;
        List<StandInTv> tvs = StandInTv.all();
        devices.keySet().retainAll(tvs);
        for (StandInTv tv : tvs) {
            ConnectableDevice device = devices.get(tv);
            if (device == null) {
                device = new ConnectableDevice(tv);
                devices.put(tv, device);
            }
            ConnectableDevice found = device;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!running) return;
                for (DiscoveryManagerListener l : listeners) l.onDeviceAdded(this, found);
            });
        }
    }

    public void stop() {
        running = false;
    }
}
