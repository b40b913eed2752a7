/*
 * Shows one of two hints depending on the state and answers that state as the activity result. The
 * layout's button and the Back key both go through onFinish, so either way the result is set
 * before finish.
 */
package com.priberio.bluetooth.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.priberio.lib.base.activity.BaseActivity;
import com.pelnerel.suyuan.R;

/**
 * Tells the user that the scanner is not connected (extra "bl_state" 1, or none) or that the
 * phone's Bluetooth is off (3). Leaving it answers that state as the result.
 */
public class BlueToothUnusalActivity extends BaseActivity {

    public static final String BL_STATE = "bl_state";
    public static final int STATE_NOT_CONNECTED = 1;
    public static final int STATE_CLOSED = 3;

    private int mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_unusal);
        initBackToolbar(getString(R.string.bl_unusal_title));
        // Any extra value other than 3, including a missing extra, counts as not connected; for
        // example, 2 or 0 both give 1.
        mState = getIntent().getIntExtra(BL_STATE, STATE_NOT_CONNECTED) == STATE_CLOSED
                ? STATE_CLOSED : STATE_NOT_CONNECTED;
        ((TextView) findViewById(R.id.tv_bl_unusal_hint)).setText(mState == STATE_CLOSED
                ? R.string.bl_unusal_closed : R.string.bl_unusal_not_connected);
        findViewById(R.id.btn_bl_unusal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
    }

    @Override
    protected void onFinish() {
        // setResult comes before finish so that the caller receives the state as the result code.
        setResult(mState);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
