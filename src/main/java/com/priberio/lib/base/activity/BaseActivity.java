package com.priberio.lib.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelnerel.suyuan.R;

/**
 * The scan SDK's screens: a toolbar (layout lib_toolbar, included by each screen) with a back
 * control, a title and one title button (title_btn_other, hidden until a screen shows it).
 * A LifecycleOwner through AppCompatActivity.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /** Shows the title; the back control calls onFinish(). */
    public void initBackToolbar(String title) {
        TextView titleView = findViewById(R.id.lib_toolbar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        View back = findViewById(R.id.lib_toolbar_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
    }

    /** The toolbar's own button (id title_btn_other). */
    public Button getTitleButton() {
        return findViewById(R.id.title_btn_other);
    }

    /** What the toolbar's back control does. */
    protected void onFinish() {
        finish();
    }
}
