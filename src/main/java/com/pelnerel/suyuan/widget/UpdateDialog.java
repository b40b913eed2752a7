/*
 * Builds an update prompt from an UpdateInfo and shows it at once, with message and version text,
 * an ignore button, and an update button whose action the caller supplies through
 * setUpdateListener. When the info says the update is forced, the dialog cannot be cancelled and
 * the ignore button broadcasts EVENT_CLOSE_SELF instead of closing the dialog. The panel's height
 * is capped before the dialog is shown.
 */
package com.pelnerel.suyuan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.bean.UpdateInfo;
import com.pelnerel.suyuan.utils.BroadcastHelper;
import com.pelnerel.suyuan.utils.UIUtils;

/**
 * 升级提示对话框
 */

public class UpdateDialog {
    private AlertDialog dialog;
    private View contentView;
    private Activity act;
    private boolean forceUpdate;

    private LinearLayout container;
    private Button btnUpdate;
    private Button btnIgnore;

    private TextView tvTitle;
    private TextView tvVersion;
    private TextView tvUpdateMsg;

    private UpdateInfo updateInfo;

    public UpdateDialog(final Activity act, UpdateInfo updateInfo){
        this.act = act;
        this.forceUpdate = updateInfo.forceUpdate();
        this.updateInfo = updateInfo;
        dialog = new AlertDialog.Builder(this.act).create();
        contentView = LayoutInflater.from(this.act).inflate(R.layout.dialog_update, null, false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelable only for optional updates, so back presses and outside taps cannot dismiss a
        // forced update.
        dialog.setCancelable(!this.forceUpdate);

        findViews();
        fillViews();

        // Passing 0 for both specs measures in UNSPECIFIED mode, which gives the content's natural
        // height. If that height exceeds the 336 dp cap in pixels, the panel is fixed at the cap:
        // a 900 px panel with a 672 px cap becomes 672 px.
        container.measure(0, 0);
        int maxHeight = UIUtils.dip2px(this.act, 336);
        if (container.getMeasuredHeight() > maxHeight) {
            container.getLayoutParams().height = maxHeight;
        }

        dialog.show();
        dialog.setContentView(contentView);
    }

    private void findViews(){
        container = contentView.findViewById(R.id.ll_dialog_panel);
        btnUpdate = contentView.findViewById(R.id.btn_update);
        btnIgnore = contentView.findViewById(R.id.btn_ignore);
        tvTitle = contentView.findViewById(R.id.tv_title);
        tvVersion = contentView.findViewById(R.id.tv_version);
        tvUpdateMsg = contentView.findViewById(R.id.tv_update_msg);
    }
    public void setUpdateListener(final View.OnClickListener onClickListener){
        // The update button has no listener until this is called, and the dialog is already
        // showing when the constructor returns.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);
            }
        });
    }

    private void fillViews(){
        tvUpdateMsg.setText(updateInfo.getMsg());
        tvVersion.setText(updateInfo.getVersion());

        if(forceUpdate){
            btnIgnore.setText("退出");
        }

        btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(forceUpdate){
                    BroadcastHelper.notify(BroadcastHelper.EVENT_CLOSE_SELF);
                }else{
                    dismiss();
                }
            }
        });
    }

    public void dismiss(){
        dialog.dismiss();
    }

}
