// Stand-in for the Baidu location SDK's options: only the mode and the scan span change what LocationClient does.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    int scanSpan;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    // The options below ask for things this stand-in does not offer (address lookup, coordinate systems...).
    public void setCoorType(String type) {
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setOpenGps(boolean open) {
    }

    public void setIsNeedAltitude(boolean need) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
