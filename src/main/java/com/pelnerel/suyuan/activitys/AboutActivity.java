/*
 * Fills the version line by formatting the about_version string with the version name from
 * Utils.getVersionName, and closes on the back view; it keeps no state of its own.
 */
package com.pelnerel.suyuan.activitys;

import android.view.View;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.base.BaseActivity;
import com.pelnerel.suyuan.utils.Utils;

/**
 * About the app: its name and version, opened from the drawer.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    /**
     * BaseActivity.onCreate calls this after setContentView, so both views already exist here.
     */
    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, Utils.getVersionName(this)));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
