/*
 * Shows a toast with the given message for the short or the long duration; it must be called on a
 * thread with a Looper, normally the main thread.
 */
package com.pelnerel.suyuan.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
