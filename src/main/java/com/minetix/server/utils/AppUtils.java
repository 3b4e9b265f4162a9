package com.minetix.server.utils;

import android.app.Activity;
import android.app.Application;

import java.util.List;

public class AppUtils {

    /** The manifest's versionCode, -1 when unknown. */
    public static int getAppVersionCode() {
        try {
            Application app = Utils.getApp();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Finishes every open activity, newest first; the process keeps running. */
    public static void exitApp() {
        List<Activity> list = Utils.getActivityList();
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).finish();
        }
    }
}
