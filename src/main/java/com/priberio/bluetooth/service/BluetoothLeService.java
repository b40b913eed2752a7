package com.priberio.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.priberio.lib.utils.log.LogUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The bound service that holds the GATT connection to the code scanner ("QCC...").
 * <p>
 * The exchange: the scanner offers a UART service (the common Nordic UART UUIDs); the app turns
 * on the notifications of its TX characteristic, and each notification is one scan, a UTF-8 text.
 * A scanner that wants pairing with its PIN refuses that subscription with "insufficient
 * authentication/encryption" until paired: that is the password error. The battery level comes
 * from the standard Battery service, if the scanner has it. The link counts as connected
 * (ACTION_GATT_CONNECTED) only once that subscription holds, so the scanner can deliver scans.
 * <p>
 * Each event goes out as a broadcast within the app, its action being the code the screens
 * compare; the address of the scanner is in EXTRA_ADDRESS, a scan in EXTRA_DATA.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.priberio.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_COMMUNICATION = "com.priberio.bluetooth.le.ACTION_GATT_COMMUNICATION";
    public static final String ACTION_GATT_DROPPED = "com.priberio.bluetooth.le.ACTION_GATT_DROPPED";
    public static final String GATT_STATUS_133 = "com.priberio.bluetooth.le.GATT_STATUS_133";
    public static final String ACTION_GATT_CONNECT_FAILURE = "com.priberio.bluetooth.le.ACTION_GATT_CONNECT_FAILURE";
    public static final String ACTION_PWD_ERROR = "com.priberio.bluetooth.pwd_error";
    public static final String ACTION_DATA_AVAILABLE = "com.priberio.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.priberio.bluetooth.le.EXTRA_DATA";
    public static final String EXTRA_ADDRESS = "com.priberio.bluetooth.le.EXTRA_ADDRESS";

    public static final UUID UART_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();

    private BluetoothGatt mBluetoothGatt;
    private String mAddress;
    /** Battery level in percent, -1 until read. */
    private int mBatteryLevel = -1;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /** Connects to the scanner; the answer comes as broadcasts. */
    public boolean connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            return false;
        }
        disconnect();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        mAddress = address;
        mBatteryLevel = -1;
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        LogUtil.d(TAG, "connect " + address + " -> " + (mBluetoothGatt != null));
        return mBluetoothGatt != null;
    }

    /** Ends the link on the app's wish; no event goes out for it (the link is no longer the current one). */
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        mBluetoothGatt = null;
        gatt.disconnect();
        gatt.close();
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.d(TAG, "state " + newState + " status " + status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean current = gatt == mBluetoothGatt;
                gatt.close();
                if (current) {
                    mBluetoothGatt = null;
                    broadcast(status == 133 ? GATT_STATUS_133 : ACTION_GATT_DROPPED, null);
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService uart = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(UART_SERVICE) : null;
            BluetoothGattCharacteristic tx = uart == null ? null : uart.getCharacteristic(UART_TX);
            BluetoothGattDescriptor cccd = tx == null ? null : tx.getDescriptor(CCCD);
            if (cccd == null || !gatt.setCharacteristicNotification(tx, true)) {
                failConnect(ACTION_GATT_CONNECT_FAILURE);
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(cccd)) {
                failConnect(ACTION_GATT_CONNECT_FAILURE);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                    || status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                failConnect(ACTION_PWD_ERROR);
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failConnect(ACTION_GATT_CONNECT_FAILURE);
                return;
            }
            broadcast(ACTION_GATT_CONNECTED, null);
            broadcast(ACTION_GATT_COMMUNICATION, null);
            BluetoothGattService battery = gatt.getService(BATTERY_SERVICE);
            BluetoothGattCharacteristic level = battery == null ? null : battery.getCharacteristic(BATTERY_LEVEL);
            if (level != null) {
                gatt.readCharacteristic(level);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL.equals(characteristic.getUuid())) {
                Integer level = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                mBatteryLevel = level == null ? -1 : level;
            }
        }

        /** Up to API 32. */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            scanText(characteristic, characteristic.getValue());
        }

        /** From API 33 on. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            scanText(characteristic, value);
        }
    };

    private void scanText(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (!UART_TX.equals(characteristic.getUuid()) || value == null || value.length == 0) {
            return;
        }
        broadcast(ACTION_DATA_AVAILABLE, new String(value, StandardCharsets.UTF_8));
    }

    private void failConnect(String code) {
        disconnect();
        broadcast(code, null);
    }

    private void broadcast(String action, String data) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_ADDRESS, mAddress);
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }
}
