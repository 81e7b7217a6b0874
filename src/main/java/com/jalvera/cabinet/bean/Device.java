/*
 * Holds one cabinet's id, name and online status; the fields are public and are read both directly
 * and through the getters.
 */
package com.jalvera.cabinet.bean;

public class Device {

    public String deviceId;
    public String deviceName;
    /**
     * No constructor sets this field; it is assigned directly.
     */
    public String onlineStatus;

    public Device() {
    }

    public Device(String deviceId) {
        this.deviceId = deviceId;
    }

    public Device(String deviceId, String deviceName) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }
}
