/*
 * Shows the dialog_help layout in an AlertDialog with a transparent window background, and its one
 * button closes the dialog. The constructor inflates the layout, wires the button and builds the
 * dialog, and show() then puts the layout in place.
 */
package com.pelnerel.suyuan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnerel.suyuan.R;

/**
 * 帮助对话框
 */

public class HelpDialog {
    private AlertDialog dialog;
    private View contentView;
    private Activity act;
    private boolean cancelable;
    private View btnComplete;

    public HelpDialog(Activity act, boolean cancelable){
        this.act = act;
        this.cancelable = cancelable;
        contentView = LayoutInflater.from(this.act).inflate(R.layout.dialog_help, null, false);
        findViews();
        dialog = new AlertDialog.Builder(this.act).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(this.cancelable);
    }

    public void show(){
        dialog.show();
        // The layout is set after show() because AlertDialog installs its own content the first
        // time it is shown, and that would replace a view set earlier.
        dialog.setContentView(contentView);
    }

    public void dismiss(){
        dialog.dismiss();
    }

    private void findViews(){
        btnComplete = contentView.findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
