/*
 * Returns the current time as a new Date on each call.
 */
package com.minetix.server.utils;

import java.util.Date;

public class TimeUtils {

    public static Date getNowDate() {
        return new Date();
    }
}
