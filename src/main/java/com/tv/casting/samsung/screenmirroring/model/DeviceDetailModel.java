/*
 * Mutable holder of a saved TV's names, IP and model data, with plain getters, setters and a
 * toString. Every field starts null.
 */
package com.tv.casting.samsung.screenmirroring.model;

/**
 * A saved TV: the user's name for it and what the TV reports.
 */
public class DeviceDetailModel {

    private String deviceName;
    private String friendlyName;
    /**
     * DeviceAdapter2 matches this value against the connected device's IP, so every saved entry
     * sharing that IP shows as connected.
     */
    private String ipAddress;
    private String modelName;
    private String modelNumber;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    @Override
    public String toString() {
        // Lists all five fields for logging, printing unset fields as "null".
        return "DeviceDetailModel{deviceName='" + deviceName + "', friendlyName='" + friendlyName
                + "', ipAddress='" + ipAddress + "', modelName='" + modelName + "', modelNumber='" + modelNumber + "'}";
    }
}
