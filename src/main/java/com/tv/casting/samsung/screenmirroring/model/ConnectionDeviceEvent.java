/*
 * One event type serves two purposes: it carries a device to connect, or, with a null device and
 * isOpenDpad set, a request for the keypad.
 */
package com.tv.casting.samsung.screenmirroring.model;

import com.castsdk.device.ConnectableDevice;

/**
 * EventBus event: a device to connect (isSecondTimeConnect when it comes back after the first
 * connect), or a request to open the D-pad keypad (isOpenDpad).
 */
public class ConnectionDeviceEvent {
    public ConnectableDevice device;
    public boolean isSecondTimeConnect;
    /**
     * The constructor does not set this field, so it stays false unless the sender sets it
     * afterwards, as RemoteKeysFragment does.
     */
    public boolean isOpenDpad;

    public ConnectionDeviceEvent(ConnectableDevice device, boolean isSecondTimeConnect) {
        this.device = device;
        this.isSecondTimeConnect = isSecondTimeConnect;
    }
}
