package com.priberio.bluetooth.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.priberio.bluetooth.service.BluetoothLeService;
import com.priberio.bluetooth.util.BluetoothUtil;

/**
 * Lets a screen in front of the Bluetooth screen hear the connected scanner: its scans, the end
 * of its link, and the phone's Bluetooth going off. While one listens (between registerReceive
 * and unRegisterReceive), the Bluetooth screen's BlueToothManage hands nothing on; the screen in
 * front tells it what happened through its result.
 */
public class BLReceiveDataManage {

    private static BLReceiveDataManage sReceiving;

    private final Context mContext;
    private final Activity mActivity;
    private BLReceiveCallback mCallback;

    public BLReceiveDataManage(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /** Whether a screen in front listens now. */
    public static boolean isReceiving() {
        return sReceiving != null;
    }

    public void registerReceive(BLReceiveCallback callback) {
        unRegisterReceive();
        mCallback = callback;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DROPPED);
        filter.addAction(BluetoothLeService.GATT_STATUS_133);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        mContext.registerReceiver(mReceiver, filter);
        sReceiving = this;
    }

    public void unRegisterReceive() {
        if (mCallback == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        mCallback = null;
        if (sReceiving == this) {
            sReceiving = null;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BLReceiveCallback callback = mCallback;
            if (callback == null || mActivity.isFinishing()) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    callback.onLocalBLStateChange(state);
                }
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // only scans are handed on: a text that is no scan has no code to show
                String text = intent.getStringExtra(BluetoothLeService.EXTRA_DATA);
                if (BluetoothUtil.getTwoScanResult(text) != null) {
                    callback.onBLScanCodeResult(text);
                }
            } else {
                callback.onBLDropped(intent.getStringExtra(BluetoothLeService.EXTRA_ADDRESS));
            }
        }
    };
}
