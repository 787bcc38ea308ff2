// Stand-in: not part of the cast SDK. This is the state of one stand-in TV (see DiscoveryManager
// for the setting that lists the TVs). A run reads here what the TV received.
package com.castsdk.standin;

import android.os.SystemClock;

import com.castsdk.core.AppInfo;
import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.Command;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInTv {
    /** System property listing the TVs: name|ip|pairing|code[|modelName|modelNumber];... */
    public static final String TVS_PROPERTY = "castsdk.tvs";
    /** System property listing the TV's installed apps: name,name,... */
    public static final String APPS_PROPERTY = "castsdk.apps";

    private static String parsedFrom;
    private static final Map<String, StandInTv> TVS = new LinkedHashMap<>();

    public final String name;
    public final String ipAddress;
    public final DeviceService.PairingType pairingType;
    public final String pairingCode;
    public final String modelName;
    public final String modelNumber;

    /** What the TV received and what it shows or plays. */
    public final List<Command> keys = new ArrayList<>();
    public final List<String> texts = new ArrayList<>();
    public boolean poweredOn = true;
    public boolean mouseConnected;
    public String mediaUrl;
    public String mediaMimeType;
    public String mediaTitle;
    public boolean showingImage;
    public long mediaBytes;
    public long durationMs;
    public boolean playing;
    private long positionMs;
    private long playingSince;

    public StandInTv(String[] f) {
        name = f[0];
        ipAddress = f[1];
        pairingType = f.length > 2 && !f[2].isEmpty()
                ? DeviceService.PairingType.valueOf(f[2]) : DeviceService.PairingType.NONE;
        pairingCode = f.length > 3 ? f[3] : "";
        modelName = f.length > 4 ? f[4] : null;
        modelNumber = f.length > 5 ? f[5] : null;
    }

    /** The TVs the setting lists now; a changed setting gives fresh TVs. */
    public static synchronized List<StandInTv> all() {
        String value = System.getProperty(TVS_PROPERTY, "");
        if (!value.equals(parsedFrom)) {
            TVS.clear();
            for (String entry : value.split(";")) {
                if (entry.trim().isEmpty()) continue;
                StandInTv tv = new StandInTv(entry.trim().split("\\|", -1));
                TVS.put(tv.ipAddress, tv);
            }
            parsedFrom = value;
        }
        return new ArrayList<>(TVS.values());
    }

    /** The configured TV at this address, or null. */
    public static synchronized StandInTv forAddress(String ip) {
        all();
        return TVS.get(ip);
    }

    /** The apps the setting lists. */
    public List<AppInfo> apps() {
        List<AppInfo> apps = new ArrayList<>();
        for (String app : System.getProperty(APPS_PROPERTY, "").split(",")) {
            if (!app.trim().isEmpty()) apps.add(new AppInfo(app.trim(), app.trim()));
        }
        return apps;
    }

    public synchronized long getPositionMs() {
        long pos = positionMs + (playing ? SystemClock.uptimeMillis() - playingSince : 0);
        return Math.min(pos, durationMs);
    }

    public synchronized boolean isFinished() {
        return !showingImage && mediaUrl != null && durationMs > 0 && getPositionMs() >= durationMs;
    }

    public synchronized void setPlaying(boolean play) {
        positionMs = getPositionMs();
        playingSince = SystemClock.uptimeMillis();
        playing = play;
    }

    public synchronized void seek(long ms) {
        positionMs = Math.max(0, Math.min(ms, durationMs));
        playingSince = SystemClock.uptimeMillis();
    }

    /** Loads fetched media; a stand-in TV plays any media at a nominal 128 kbit/s (16 bytes a ms). */
    public synchronized void load(String url, String mimeType, String title, boolean image, long bytes) {
        mediaUrl = url;
        mediaMimeType = mimeType;
        mediaTitle = title;
        showingImage = image;
        mediaBytes = bytes;
        durationMs = image ? 0 : bytes / 16;
        positionMs = 0;
        playingSince = SystemClock.uptimeMillis();
        playing = !image;
    }

    public synchronized void close() {
        mediaUrl = null;
        showingImage = false;
        playing = false;
        positionMs = 0;
        durationMs = 0;
    }
}
