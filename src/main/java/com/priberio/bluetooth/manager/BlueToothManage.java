package com.priberio.bluetooth.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.priberio.bluetooth.service.BluetoothLeService;
import com.priberio.lib.utils.log.LogUtil;

/**
 * The Bluetooth screen's side of the phone's Bluetooth: the adapter (on/off), the LE search, and
 * the connection to a scanner, which the bound BluetoothLeService holds. Its events reach the
 * callbacks on the main thread, except while a BLReceiveDataManage listens (a screen in front of
 * this one): then that one hears them.
 */
public class BlueToothManage {

    private static final String TAG = "BlueToothManage";

    /** The request code of the "turn Bluetooth on" request; its answer is the activity's result. */
    public static final int REQUEST_ENABLE_BT = 1000;

    private final Context mContext;
    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mAdapter;
    private BluetoothLeService mService;
    private boolean mBound;
    private boolean mReceiverRegistered;
    private BLDeviceSearchCallback mSearchCallback;
    private BLStateCallback mStateCallback;
    private BlueDevice mSelectedDevice;

    public BlueToothManage(Context context, Activity activity) {
        mContext = context;
        mActivity = activity;
    }

    /** Takes the adapter and binds the service that holds the connection. */
    public void initBlueTooth() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        Intent intent = new Intent(mContext, BluetoothLeService.class);
        mBound = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public boolean isBLOpen() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /** Asks the user to turn Bluetooth on (the system's dialog); the answer comes for REQUEST_ENABLE_BT. */
    public void openBLDevice() {
        mActivity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    @SuppressWarnings("deprecation")
    public void closeBLDevice() {
        stopSearch();
        if (mAdapter != null) {
            mAdapter.disable();
        }
    }

    /** Starts an LE search (a running one starts again); it runs until stopSearch. */
    @SuppressWarnings("deprecation")
    public void startSearchDevice(BLDeviceSearchCallback callback) {
        mSearchCallback = callback;
        if (mAdapter == null) {
            return;
        }
        mAdapter.stopLeScan(mLeScanCallback);
        mAdapter.startLeScan(mLeScanCallback);
    }

    @SuppressWarnings("deprecation")
    public void stopSearch() {
        if (mAdapter != null) {
            mAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /** Connects to the scanner; the outcome comes to the callback. */
    public boolean connectBLDevice(BluetoothDevice device, BLStateCallback callback) {
        mStateCallback = callback;
        if (mService == null || device == null) {
            LogUtil.d(TAG, "connect: no service");
            return false;
        }
        return mService.connect(device.getAddress());
    }

    /** Ends the connection on the user's wish (no drop event follows). */
    public void disconnectBLDevice() {
        if (mService != null) {
            mService.disconnect();
        }
    }

    public void setSelectedDeviceInfo(BlueDevice blueDevice) {
        mSelectedDevice = blueDevice;
    }

    public BlueDevice getSelectedBlueToothDevice() {
        return mSelectedDevice;
    }

    /** The connected scanner's battery level in percent, -1 when unknown. */
    public int getBLVoltage() {
        return mService == null ? -1 : mService.getBatteryLevel();
    }

    public void registerBLReceiver() {
        if (mReceiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_COMMUNICATION);
        filter.addAction(BluetoothLeService.ACTION_GATT_DROPPED);
        filter.addAction(BluetoothLeService.GATT_STATUS_133);
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECT_FAILURE);
        filter.addAction(BluetoothLeService.ACTION_PWD_ERROR);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        mContext.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    public void unRegisterBLReceiver() {
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    /** Unbinds the service; the link it holds ends with it. */
    public void unBLBindService() {
        if (mBound) {
            mContext.unbindService(mServiceConnection);
            mBound = false;
        }
        mService = null;
    }

    @SuppressWarnings("deprecation")
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mSearchCallback != null) {
                        mSearchCallback.bLDeviceSearch(device, rssi, scanRecord);
                    }
                }
            });
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof BluetoothLeService.LocalBinder) {
                mService = ((BluetoothLeService.LocalBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BLReceiveDataManage.isReceiving()) {
                return;
            }
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                if (mSearchCallback != null) {
                    mSearchCallback.bLStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
                }
                return;
            }
            BLStateCallback callback = mStateCallback;
            if (callback == null) {
                return;
            }
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                callback.onBLPairSucceed();
            } else if (BluetoothLeService.ACTION_GATT_COMMUNICATION.equals(action)) {
                callback.onBLCommunicationSucceed();
            } else if (BluetoothLeService.ACTION_GATT_DROPPED.equals(action)
                    || BluetoothLeService.GATT_STATUS_133.equals(action)) {
                callback.onBLDropped(action);
            } else if (BluetoothLeService.ACTION_GATT_CONNECT_FAILURE.equals(action)
                    || BluetoothLeService.ACTION_PWD_ERROR.equals(action)) {
                callback.onBLConnectFailure(action);
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                callback.onBLScanCodeResult(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            }
        }
    };
}
