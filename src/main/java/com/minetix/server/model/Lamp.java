package com.minetix.server.model;

/**
 * A lamp device as the server's GetDeviceList JSON gives it; devState is a DeviceState ordinal.
 */
public class Lamp {

    /** Order matters: states travel as ordinals. */
    public enum DeviceState {
        FEN, FENING, REQFEN, FENFAIL, FENDONE, HE, HEING, REQHE, HEFAIL, HEDONE, ONLINE, OFFLINE, DISCONNECT
    }

    private String devCode;
    private String devName;
    private int devState;
    private int onOffFlag;

    public String getDevCode() {
        return devCode;
    }

    public String getDevName() {
        return devName;
    }

    public int getDevState() {
        return devState;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }

    public int getOnOffFlag() {
        return onOffFlag;
    }

    public void setOnOffFlag(int onOffFlag) {
        this.onOffFlag = onOffFlag;
    }
}
