// Stand-in for the Bugly crash-report service: writes to the log only and reaches no server.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i(TAG, "init " + appId);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    public static void postCatchedException(Throwable t) {
        Log.w(TAG, "caught exception", t);
    }
}
