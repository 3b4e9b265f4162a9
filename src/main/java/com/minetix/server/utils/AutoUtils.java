/*
 * Rescales a view tree laid out in px for a 720 px design width to the real screen width: positive
 * sizes, margins, padding and text size are each multiplied by widthPixels / 720. The walk visits
 * every descendant, but a weak set remembers scaled views so each is scaled once; children added
 * later to an already scaled group are picked up by the next call.
 */
package com.minetix.server.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Scales views laid out in px for a 720 px design width to the screen width, once per view.
 */
public class AutoUtils {

    private static final float DESIGN_WIDTH = 720f;
    /**
     * Weak keys let discarded views be collected; their entries disappear without explicit
     * removal.
     */
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static void auto(Activity activity) {
        auto(activity.findViewById(android.R.id.content));
    }

    public static void auto(View view) {
        if (view == null) {
            return;
        }
        // add returns false for a view already scaled, so a repeat call skips its own sizes but
        // still descends into its children.
        if (SCALED.add(view)) {
            // Example: on a 1080 px wide screen the scale is 1.5, so a 100 px width becomes 150
            // px.
            float scale = view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                // Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are
                // negative and stay as they are.
                if (lp.width > 0) {
                    lp.width = size(lp.width, scale);
                }
                if (lp.height > 0) {
                    lp.height = size(lp.height, scale);
                }
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(size(mlp.leftMargin, scale), size(mlp.topMargin, scale),
                            size(mlp.rightMargin, scale), size(mlp.bottomMargin, scale));
                }
                view.setLayoutParams(lp);
            }
            view.setPadding(size(view.getPaddingLeft(), scale), size(view.getPaddingTop(), scale),
                    size(view.getPaddingRight(), scale), size(view.getPaddingBottom(), scale));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // getTextSize already returns px, so the new size is set in px to avoid applying
                // density again.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * scale);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                auto(group.getChildAt(i));
            }
        }
    }

    // keeps a non-zero size at least 1 px
    private static int size(int px, float scale) {
        int s = Math.round(px * scale);
        // Example at scale 0.3: 1 px rounds to 0 and is returned as 1, and a -1 px margin is
        // returned as -1 instead of 0.
        return px != 0 && s == 0 ? (px > 0 ? 1 : -1) : s;
    }
}
