/*
 * Shows short toasts with the application context; a call from any other thread is posted to the
 * main looper and shown there.
 */
package com.minetix.server.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts, shown on the main thread whichever thread calls.
 */
public class ToastUtils {

    public static void showShort(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The posted task calls showShort again, now on the main thread, so it takes
                    // the first branch.
                    showShort(text);
                }
            });
        }
    }

    public static void showShort(String format, Object... args) {
        // The text is formatted first, so showShort("%d saved", 3) shows "3 saved".
        showShort(String.format(format, args));
    }
}
