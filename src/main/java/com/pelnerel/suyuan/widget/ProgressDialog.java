/*
 * Shows a progress bar with a percent label in an AlertDialog built from dialog_progress, on a
 * transparent window. The constructor inflates the layout and finds both views before the dialog
 * exists, so setProgress works before show(), and show() then installs the layout.
 */
package com.pelnerel.suyuan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelnerel.suyuan.R;

/**
 * 进度对话框
 */

public class ProgressDialog {
    private ProgressBar pbProgress;
    private TextView tvProgress;

    private AlertDialog dialog;

    private View contentView;

    private Activity act;

    private boolean cancelable;

    public ProgressDialog(Activity act, boolean cancelable){
        this.act = act;
        this.cancelable = cancelable;
        contentView = LayoutInflater.from(this.act).inflate(R.layout.dialog_progress, null, false);
        findViews();
        dialog = new AlertDialog.Builder(this.act).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(this.cancelable);
    }

    public void show(){
        dialog.show();
        // Set after show() because AlertDialog puts its own layout in place when first shown, and
        // that would replace content set earlier.
        dialog.setContentView(contentView);
    }

    public void dismiss(){
        dialog.dismiss();
    }

    private void findViews(){
        pbProgress = contentView.findViewById(R.id.pb_progress);
        tvProgress = contentView.findViewById(R.id.tv_progress);
    }

    public void setProgress(int progress){
        pbProgress.setProgress(progress);
        // The label shows the number exactly as passed, so 45 gives "45%"; getProgress reads the
        // value back from the bar, not from a stored field.
        tvProgress.setText(progress + "%");
    }

    public int getProgress() {
        return pbProgress.getProgress();
    }

}
