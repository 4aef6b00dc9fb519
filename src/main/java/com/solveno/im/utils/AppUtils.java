/*
 * Shows a short or long toast; the resource-id overload resolves the string and hands it to the
 * text overload.
 */
package com.solveno.im.utils;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    public static void showToast(Context context, int msgId, boolean isLongShow) {
        showToast(context, context.getString(msgId), isLongShow);
    }

    public static void showToast(Context context, String msg, boolean isLongShow) {
        Toast.makeText(context, msg, isLongShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
