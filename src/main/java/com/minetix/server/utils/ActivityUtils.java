package com.minetix.server.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

    /** Starts cls from the top activity, or from the application in a new task. */
    public static void startActivity(Class<?> cls) {
        Activity top = Utils.getTopActivity();
        Context context = top != null ? top : Utils.getApp();
        Intent intent = new Intent(context, cls);
        if (top == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}
