/*
 * Keeps the Application and a list of activities, added in onActivityCreated and removed in
 * onActivityDestroyed, so the list is in creation order. init must run first; until then getApp
 * returns null. AppUtils and ActivityUtils use the list to finish every activity or to find the
 * top one.
 */
package com.minetix.server.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the application and the open activities (created, not destroyed), oldest first.
 */
public class Utils {

    private static Application sApp;
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    public static void init(Application app) {
        sApp = app;
        // Clearing makes init start from an empty list.
        ACTIVITIES.clear();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ACTIVITIES.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // remove drops one occurrence, matched by equality.
                ACTIVITIES.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Application getApp() {
        return sApp;
    }

    /** A copy of the open activities, oldest first. */
    static List<Activity> getActivityList() {
        // A copy, so a caller can finish activities while iterating and the destroy callbacks do
        // not change the list under it.
        return new ArrayList<>(ACTIVITIES);
    }

    /** The newest open activity that is not finishing, or null. */
    static Activity getTopActivity() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            // An activity that called finish stays in the list until it is destroyed, so finishing
            // ones are skipped here.
            if (!ACTIVITIES.get(i).isFinishing()) {
                return ACTIVITIES.get(i);
            }
        }
        return null;
    }
}
