package com.minetix.server.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

    /** The device id, "" when the phone does not give it. */
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
