// Stand-in for the cast SDK's com.castsdk.device.ConnectableDevice: one stand-in TV (state in
// com.castsdk.standin.StandInTv). Connection and pairing follow the TV's setting; events reach the
// listeners on the main looper, as the SDK reports them. Not the real SDK.
package com.castsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.castsdk.service.DeviceService;
import com.castsdk.service.capability.KeyControl;
import com.castsdk.service.capability.MouseControl;
import com.castsdk.service.capability.PowerControl;
import com.castsdk.service.capability.TextInputControl;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.standin.StandInTv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {
    private final StandInTv tv;
    private final DeviceService service;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    public ConnectableDevice(StandInTv tv) {
        this.tv = tv;
        this.service = new DeviceService(this, tv);
    }

    public static ConnectableDevice createFromConfigString(String ipAddress, String friendlyName,
                                                           String modelName, String modelNumber) {
        StandInTv tv = StandInTv.forAddress(ipAddress);
        if (tv == null) {
            tv = new StandInTv(new String[]{friendlyName, ipAddress, "NONE", "", modelName, modelNumber});
        }
        return new ConnectableDevice(tv);
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void connect() {
        if (connected || tv.pairingType == DeviceService.PairingType.NONE) {
            post(this::ready);
            return;
        }
        post(() -> {
            for (ConnectableDeviceListener l : listeners) l.onPairingRequired(this, service, tv.pairingType);
        });
        // FIRST_SCREEN: the user accepts on the TV itself.
        if (tv.pairingType == DeviceService.PairingType.FIRST_SCREEN) post(this::ready);
    }

    public void sendPairingKey(String pairingKey) {
        if (tv.pairingCode.equals(pairingKey)) {
            post(this::ready);
        } else {
            post(() -> {
                for (ConnectableDeviceListener l : listeners) {
                    l.onConnectionFailed(this, new ServiceCommandError("Pairing code rejected by " + tv.name));
                }
            });
        }
    }

    private void ready() {
        connected = true;
        for (ConnectableDeviceListener l : listeners) l.onDeviceReady(this);
    }

    public void disconnect() {
        connected = false;
        post(() -> {
            for (ConnectableDeviceListener l : listeners) l.onDeviceDisconnected(this);
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void setListener(ConnectableDeviceListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public String getFriendlyName() {
        return tv.name;
    }

    public String getIpAddress() {
        return tv.ipAddress;
    }

    public String getModelName() {
        return tv.modelName;
    }

    public String getModelNumber() {
        return tv.modelNumber;
    }

    public String getConnectedServiceNames() {
        return DeviceService.ID;
    }

    public boolean hasCapability(String capability) {
        return DeviceService.CAPABILITIES.contains(capability);
    }

    public <T> T getCapability(Class<T> controllerClass) {
        return controllerClass.isInstance(service) ? controllerClass.cast(service) : null;
    }

    public KeyControl getKeyControl() {
        return service;
    }

    public TextInputControl getTextInputControl() {
        return service;
    }

    public MouseControl getMouseControl() {
        return service;
    }

    public PowerControl getPowerControl() {
        return service;
    }

    @Override
    public String toString() {
        return tv.name + " (" + tv.ipAddress + ")";
    }
}
