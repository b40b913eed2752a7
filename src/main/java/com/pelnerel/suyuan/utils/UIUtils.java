/*
 * Screen helpers that convert dp to pixels, read the status bar height and switch the status-bar
 * icon colour.
 */
package com.pelnerel.suyuan.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class UIUtils {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the system dimen does not exist, so the method returns 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Dark (true) or light status-bar icons and text, from API 23 on. */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit changes; the other flags are kept by OR-ing that bit
            // in or masking it out.
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
