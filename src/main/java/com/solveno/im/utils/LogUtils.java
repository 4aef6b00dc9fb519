/*
 * Logs a message at error level under the fixed tag "LogUtils".
 */
package com.solveno.im.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("LogUtils", msg);
    }
}
