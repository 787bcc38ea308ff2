/*
 * Service that exposes the shared DiscoveryManager to bound clients. A client binds, gets this
 * instance from ServiceBinder, registers listeners, then starts or stops discovery. Each listener
 * is added both to the manager and to a local list, and onDestroy uses that list to stop discovery
 * and unregister every listener.
 */
package com.tv.casting.samsung.screenmirroring.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Started and bound service around the cast SDK's DiscoveryManager. The SDK posts its callbacks to
 * the main looper, so the listeners run on the main thread.
 */
public class CastDeviceSearchServices extends Service {
    private final IBinder binder = new ServiceBinder();
    private final List<DiscoveryManagerListener> listeners = new ArrayList<>();
    private DiscoveryManager discoveryManager;

    public class ServiceBinder extends Binder {
        public CastDeviceSearchServices getService() {
            return CastDeviceSearchServices.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        discoveryManager = DiscoveryManager.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starting only keeps the service running after clients unbind; with START_NOT_STICKY it
        // is not recreated if the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addDiscoveryListener(DiscoveryManagerListener listener) {
        // Adding the same listener twice puts it in the local list twice, and each remove takes
        // out one entry.
        listeners.add(listener);
        discoveryManager.addListener(listener);
    }

    public void removeDiscoveryListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
        discoveryManager.removeListener(listener);
    }

    public void startDiscovery() {
        discoveryManager.start();
    }

    public void stopDiscovery() {
        discoveryManager.stop();
    }

    @Override
    public void onDestroy() {
        stopDiscovery();
        // The manager comes from getInstance and is shared across the process, so a listener left
        // registered would outlive this service; discovery is stopped before the listeners are
        // removed.
        for (DiscoveryManagerListener listener : listeners) discoveryManager.removeListener(listener);
        listeners.clear();
        super.onDestroy();
    }
}
