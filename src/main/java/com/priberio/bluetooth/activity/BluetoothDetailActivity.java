/*
 * Shows the scanner's details from the intent extras and, while in front, listens through
 * BLReceiveDataManage so that a dropped link or Bluetooth turning off closes the screen with a
 * result. Listening is registered in onResume and removed in onPause, so while this screen is in
 * front the Bluetooth screen's manager hands nothing on. Its own BlueToothManage serves only the
 * disconnect button and is unbound in onDestroy.
 */
package com.priberio.bluetooth.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.priberio.bluetooth.manager.BLReceiveCallback;
import com.priberio.bluetooth.manager.BLReceiveDataManage;
import com.priberio.bluetooth.manager.BlueToothManage;
import com.priberio.lib.base.activity.BaseActivity;
import com.pelnerel.suyuan.R;

/**
 * The connected scanner: its name, address and battery level (extras DEVICE_OBJECT and
 * DEVICE_VOLTAGE of BlueToothActivity) and a button that ends the connection. Result 1: the link
 * dropped; 3: the user disconnected, or the phone's Bluetooth went off.
 */
public class BluetoothDetailActivity extends BaseActivity {

    public static final int RESULT_DROPPED = 1;
    public static final int RESULT_DISCONNECTED = 3;

    private BlueToothManage mBlueToothManage;
    private BLReceiveDataManage mBlReceiveDataManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_detail);
        initBackToolbar(getString(R.string.bl_detail_title));

        BluetoothDevice device = getIntent().getParcelableExtra(BlueToothActivity.DEVICE_OBJECT);
        // The level is -1 when the extra is missing. Any negative value shows the unknown text;
        // otherwise, for example, 80 shows "80%".
        int level = getIntent().getIntExtra(BlueToothActivity.DEVICE_VOLTAGE, -1);
        if (device != null) {
            ((TextView) findViewById(R.id.tv_detail_name)).setText(device.getName());
            ((TextView) findViewById(R.id.tv_detail_address)).setText(device.getAddress());
        }
        ((TextView) findViewById(R.id.tv_detail_voltage)).setText(
                level < 0 ? getString(R.string.bl_detail_voltage_unknown) : level + "%");

        mBlueToothManage = new BlueToothManage(mContext, this);
        // Binding completes later through the service connection, so the manager's service may
        // still be null when the button is pressed, and then disconnectBLDevice does nothing.
        mBlueToothManage.initBlueTooth();
        mBlReceiveDataManage = new BLReceiveDataManage(mContext, this);

        findViewById(R.id.btn_detail_disconnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBlueToothManage.disconnectBLDevice();
                // A disconnect the user asks for sends no drop event, so the result is set here
                // directly.
                back(RESULT_DISCONNECTED);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scans are ignored here; only the end of the link and Bluetooth turning off close the
        // screen.
        mBlReceiveDataManage.registerReceive(new BLReceiveCallback() {
            @Override
            public void onBLDropped(String mac) {
                back(RESULT_DROPPED);
            }

            @Override
            public void onLocalBLStateChange(int state) {
                // BLReceiveDataManage passes this only for STATE_OFF, and it is answered like the
                // user's disconnect.
                back(RESULT_DISCONNECTED);
            }

            @Override
            public void onBLScanCodeResult(String codeValue) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering on pause lets the Bluetooth screen's manager hear events again once this
        // screen leaves the front.
        mBlReceiveDataManage.unRegisterReceive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBlueToothManage.unBLBindService();
    }

    private void back(int result) {
        setResult(result);
        finish();
    }
}
