/*
 * An AlertDialog that inflates dialog_center_view in onCreate and fills it with the title, tips,
 * message and two button labels given to the constructor. A null title, tips or message hides that
 * view, and a missing message also adds a bottom margin under the title. Each button closes the
 * dialog before it calls its optional listener.
 */
package com.pelnerel.suyuan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.suyuan.R;

/**
 * 自定义居中对话框
 */
public class CenterDialog extends AlertDialog {
    private Context context;
    private String title;
    private String tips;
    private String msg;
    private String leftBtnMsg;
    private String rightBtnMsg;
    private boolean cancelable;
    private View.OnClickListener leftBtnListener;
    private View.OnClickListener rightBtnListener;
    /**
     * Only stores the arguments; the views are built later in onCreate, so these values must be
     * set before the dialog is first shown.
     */
    public CenterDialog(Context context, String title, String tips, String msg, String leftbtnmsg, String rightbtnmsg, boolean cancelable, View.OnClickListener leftbtnlistener, View.OnClickListener rightbtnlistener) {
        super(context);
        this.context = context; this.title = title;this.tips = tips; this.msg = msg; this.leftBtnMsg = leftbtnmsg;this.rightBtnMsg = rightbtnmsg;
        this.cancelable = cancelable;
        this.leftBtnListener = leftbtnlistener;
        this.rightBtnListener = rightbtnlistener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView() {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.dialog_center_view, null);
        // Dims the activity behind the dialog to half strength.
        getWindow().setDimAmount(0.5f);
        TextView mTitle = layout.findViewById(R.id.title);
        TextView mMsg = layout.findViewById(R.id.msg);
        TextView tips = layout.findViewById(R.id.tips);
        Button quxiao = layout.findViewById(R.id.dialog_btn_left);
        Button queding = layout.findViewById(R.id.dialog_btn_right);
        if(title != null) {mTitle.setText(title);} else {mTitle.setVisibility(View.GONE);}
        if (this.tips != null) {tips.setVisibility(View.VISIBLE);tips.setText(this.tips);} else {tips.setVisibility(View.GONE);}
        // Converts 12 dp to pixels, giving 24 px at density 2.0. The cast requires the title's
        // parent in the layout to be a LinearLayout.
        if(msg == null) {((LinearLayout.LayoutParams)mTitle.getLayoutParams()).bottomMargin = (int) (12 * getDensity(context));mMsg.setVisibility(View.GONE);} else {mMsg.setText(msg);}
        // A null label is accepted and leaves the button with empty text.
        quxiao.setText(leftBtnMsg);
        queding.setText(rightBtnMsg);
        this.setCancelable(cancelable);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs after the dialog has closed, and a null
                // listener just closes it.
                dismiss();
                if (leftBtnListener != null)leftBtnListener.onClick(v);
            }
        });
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (rightBtnListener != null)rightBtnListener.onClick(v);
            }
        });
        setContentView(layout);
    }
    /**
     * Returns the display's density factor: 1.0 at the 160 dpi baseline and 2.0 at 320 dpi.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
