/*
 * Shows the settings layout; the back view is the only control wired here, and it finishes the
 * screen.
 */
package com.pelnerel.suyuan.activitys;

import android.view.View;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;

/**
 * The settings screen, opened from the drawer.
 */
public class SettingActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
