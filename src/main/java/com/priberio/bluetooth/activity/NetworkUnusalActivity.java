/*
 * Code check screen used while the network is down. It first shows the result string passed in the
 * starting intent. While resumed, it listens through BLReceiveDataManage for scanner data and
 * Bluetooth state changes. A scan that passes the check replaces the shown text with its code
 * value. A dropped link or a local Bluetooth change opens BlueToothUnusalActivity for a result.
 * The state kept in mState becomes this screen's result code when it closes.
 */
package com.priberio.bluetooth.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.priberio.bluetooth.manager.BLReceiveCallback;
import com.priberio.bluetooth.manager.BLReceiveDataManage;
import com.priberio.bluetooth.util.BluetoothUtil;
import com.priberio.bluetooth.util.CheckCode;
import com.priberio.lib.base.activity.BaseActivity;
import com.priberio.lib.utils.SystemUtil;
import com.pelnerel.suyuan.R;

/**
 * 云码检测界面
 */
public class NetworkUnusalActivity extends BaseActivity {
    private final String TAG = NetworkUnusalActivity.class.getSimpleName();

    private BLReceiveDataManage mBlReceiveDataManage;
    private Context mContext;
    private TextView mTextViewCodeValueShow;
    /**
     * Holds 0 until a Bluetooth callback sets it. The same value is sent to
     * BlueToothUnusalActivity and returned as the result code by back.
     */
    private int mState = 0x0;//蓝牙是否可用 0x1:不可用  0x3:关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_unusal);
        mContext = this;
        InitUi();
        InitUiSetting();
        initData();
    }

    private void InitUi() {
        initBackToolbar("云码检测结果");
        mTextViewCodeValueShow = findViewById(R.id.tv_code_value_show);
    }

    private void InitUiSetting() {
        String resultString = getIntent().getStringExtra("resultString");
        mTextViewCodeValueShow.setText(resultString);

    }

    private void initData() {
        mBlReceiveDataManage = new BLReceiveDataManage(mContext, this);
    }

    private void codeValueDispose(String result) {
        // Once the network is available again this screen closes and the scan is dropped.
        if (SystemUtil.isNetOk(this)) {
            finish();
            return;
        }
        Log.e(TAG, "蓝牙数据：" + result);
        // Element 0 is checked by CheckCode against the current time with 2000 as its last
        // argument, and element 1 is the display code. A scan that fails the check leaves the
        // shown text unchanged.
        String[] newResult = BluetoothUtil.getTwoScanResult(result);
        String data = newResult[0];
        if (CheckCode.check(data, System.currentTimeMillis(), 2000)) {
            String displayCode = newResult[1];
            String codeValue = codeValueCutOut(displayCode);
            // displayCode needs a '.' within its first 14 characters and another '.' after them,
            // otherwise these substring calls throw.
            String number = displayCode.substring(0, 14);
            String commodityCode = number.substring(0, number.indexOf("."));
            number = number.substring(4);
            String index11 = number.substring(0, number.indexOf("."));
            mTextViewCodeValueShow.setText(codeValue);
        }
    }

    /**
     * 将蓝牙返回的codeValue 中包含 '.' 截取掉
     */
    public String codeValueCutOut(String bluetoothReturnCodeValue) {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(bluetoothReturnCodeValue) && bluetoothReturnCodeValue != null) {
            // Drops the first 14 characters and keeps the text up to the next '.', e.g.
            // "0001.234567890ABC.1" becomes "ABC".
            bluetoothReturnCodeValue = bluetoothReturnCodeValue.substring(14, bluetoothReturnCodeValue.length());
            bluetoothReturnCodeValue = bluetoothReturnCodeValue.substring(0, bluetoothReturnCodeValue.indexOf("."));
        }
        return bluetoothReturnCodeValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBlReceiveDataManage.registerReceive(mBlReceiveCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //解绑广播接收者
        mBlReceiveDataManage.unRegisterReceive();
    }

    private BLReceiveCallback mBlReceiveCallback = new BLReceiveCallback() {
        @Override
        public void onBLDropped(String mac) {
            mState = BlueToothUnusalActivity.STATE_NOT_CONNECTED;//1:未连接
            // A dropped link and a local state change both record a state and open
            // BlueToothUnusalActivity with request code 201, which onActivityResult matches.
            connectBlueTooth();
        }

        @Override
        public void onLocalBLStateChange(int state) {
            // Every local adapter change is recorded as closed, whatever value state carries.
            mState = BlueToothUnusalActivity.STATE_CLOSED;
            connectBlueTooth();
        }

        @Override
        public void onBLScanCodeResult(String codeValue) {
            codeValueDispose(codeValue);
        }
    };


    private void connectBlueTooth() {
        Intent intent = new Intent(NetworkUnusalActivity.this, BlueToothUnusalActivity.class);
        intent.putExtra(BlueToothUnusalActivity.BL_STATE, mState);
        startActivityForResult(intent, 201);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes through back with mState as the result code.
            back(mState);
        }
        return false;
    }

    /**
     * 返回上一个界面
     */
    private void back(int resultCode) {
        Intent intent = new Intent();
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 201) {
            // If the Bluetooth screen reports not connected or closed, this screen closes as well
            // and passes its own mState on. Any other result keeps it open.
            if (resultCode == BlueToothUnusalActivity.STATE_NOT_CONNECTED || resultCode == BlueToothUnusalActivity.STATE_CLOSED) {
                back(mState);
            }
        }

    }
}
