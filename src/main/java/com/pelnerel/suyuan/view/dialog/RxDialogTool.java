/*
 * Keeps one static ProgressDialog: loading closes any earlier one before showing a new,
 * non-cancelable one, and loadingCancel dismisses it and clears the reference.
 */
package com.pelnerel.suyuan.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time, with a message.
 */
public class RxDialogTool {

    private static ProgressDialog dialog;

    public static void loading(Context context, String msg) {
        loadingCancel();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void loadingCancel() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
