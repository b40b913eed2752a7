package com.pelnerel.suyuan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Dialogs that send the user to the system settings for a feature the app needs.
 */
public class PermissionUtils {

    /** The dialog (not yet shown) asking to turn NFC on; its positive button opens the NFC settings. */
    public static Dialog showNfCDialog(final Activity activity, String msg) {
        return new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                })
                .create();
    }
}
