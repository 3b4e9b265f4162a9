/*
 * Joins its arguments with single spaces and logs them at info level under the tag "LogUtils";
 * null elements print as "null".
 */
package com.minetix.server.utils;

import android.util.Log;

public class LogUtils {

    public static void i(Object... contents) {
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (Object o : contents) {
                sb.append(sb.length() > 0 ? " " : "").append(o);
            }
        }
        Log.i("LogUtils", sb.toString());
    }
}
