/*
 * Runs process-wide setup when the application starts: utility and database initialization, crash
 * reporting, then the SOAP endpoint from saved preferences.
 */
package com.minetix.server.base;

import android.app.Application;

import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;
import com.minetix.server.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;

public class NDApplication extends Application {

    public static String IMEI;
    public static boolean isSuper;
    public static String username;

    public static boolean openVoice = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.init(this);
        DatabaseManager.init(this);

        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);

        // The port falls back to "6004" and the site to a built-in host when no value is stored.
        NDSoapUtil.port = SPUtils.getInstance().getString("port", "6004");
        NDSoapUtil.domain = SPUtils.getInstance().getString("site", "www.soap-host.example");
    }
}
