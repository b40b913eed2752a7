/*
 * A lazily created singleton that holds one indeterminate MaterialDialog with a please-wait
 * message. show() builds the dialog for the given Context when needed and displays it unless it is
 * already showing. dismiss() closes it, so show() must have run at least once before dismiss() is
 * called.
 */
package com.pelnerel.suyuan.widget;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnerel.suyuan.R;

public class MyProgressDialog {

    private static volatile MyProgressDialog instance;

    public static MyProgressDialog getInstance() {
        // Double-checked locking: the volatile field lets the outer check skip the lock once the
        // instance is set, and the inner check stops two threads from each creating one.
        if(instance == null) {
                synchronized (ProgressDialog.class) {
                    if(instance == null) {
                        instance = new MyProgressDialog();
                    }
                }
            }

        return instance;
        }

    private MaterialDialog materialDialog;

    private MyProgressDialog(){

    }




    public void show(Context context){
        // The dialog is built again when another screen shows it, so it never outlives its screen.
        if(materialDialog ==null || materialDialog.getBuilder().getContext() != context){
            materialDialog = new MaterialDialog.Builder(context)
                    .content(R.string.progress_please_wait)
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(false).build();

        }

        if(!materialDialog.isShowing()) {
            materialDialog.show();
        }
    }

    public void dismiss(){
        materialDialog.dismiss();
    }
}
