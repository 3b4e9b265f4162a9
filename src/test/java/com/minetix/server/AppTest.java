package com.minetix.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.minetix.server.base.NDApplication;
import com.minetix.server.socket.NDSoapUtil;
import com.minetix.server.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import rclservice.RCLService;

/** Base of the app's tests: the web service stand-in on 127.0.0.1, reached through the saved settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String IMEI = "867530012345678";
    protected RCLService server;

    @Before
    public void setUpApp() throws Exception {
        useServer(1);
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(IMEI);
        NDApplication.IMEI = IMEI;
        NDApplication.username = "admin";
        NDApplication.isSuper = true;
        NDSoapUtil.mTimeout = 120000;
    }

    @After
    public void stopServer() throws InterruptedException {
        // the app's own threads (unnamed) end first, so that none posts into the next test
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-")) {
                t.join(15000);
            }
        }
        server.stop();
    }

    /** (Re)starts the stand-in offering APK version apkVer and saves its address as SettingActivity's save does. */
    protected void useServer(int apkVer) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = RCLService.start(0, new File("stubs/service/users.txt"), apkVer);
        SPUtils.getInstance().put("site", "127.0.0.1");
        SPUtils.getInstance().put("port", "" + server.port());
        NDSoapUtil.domain = "127.0.0.1";
        NDSoapUtil.port = "" + server.port();
    }

    /** Runs the main looper until cond holds: background calls post their results there. */
    protected static void await(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps button which of the next blocking confirm dialog from another thread, as a user would. */
    protected static void answerConfirm(final int which) {
        final AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        new Thread(() -> {
            AlertDialog d;
            while ((d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) == before || !d.isShowing()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            final AlertDialog dialog = d;
            new Handler(Looper.getMainLooper()).post(() -> dialog.getButton(which).performClick());
        }).start();
    }
}
