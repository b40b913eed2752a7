/*
 * Keeps one static agreement dialog built from dialog_agree. agreeDialogShow must run before
 * onShow: it builds the dialog and view only when none exists, and it returns the view so the
 * caller can wire its controls. onShow displays the dialog and notifies the listener, and
 * onDismiss clears the dialog so that the next call builds a fresh one.
 */
package com.pelnerel.suyuan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.lisenter.WindowLisenter;

public class MyDialog {
    static AlertDialog dialog;

    static Activity activity_dialog;

    static View view;

    static WindowLisenter windowLisenter;


    public static void setLisenter(WindowLisenter windowLisenter1){
        windowLisenter = windowLisenter1;
    }

    public static View agreeDialogShow(Activity activity) {
        activity_dialog = activity;

        if (dialog==null){
            dialog = new AlertDialog.Builder(activity_dialog).create();

            view = LayoutInflater.from(activity_dialog)
                    .inflate(R.layout.dialog_agree, null, false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so back presses and outside taps leave the dialog open.
            dialog.setCancelable(false);
        }

        return view;
    }

    public static void onShow(){
        // Skipped when the activity is finishing or the dialog is already up, so repeated calls
        // show it once and the listener fires once per show.
        if (!activity_dialog.isFinishing()&&!dialog.isShowing()){
            dialog.show();
            dialog.setContentView(view);
            if (windowLisenter!=null){
                windowLisenter.onShow();
            }
        }
    }

    public static void onDismiss(){
        if (dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = null;

    }


}
