package com.priberio.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

/**
 * What a search hears: each advertising device (the LE scan callback's arguments) and the
 * phone's Bluetooth state (BluetoothAdapter.STATE_*). Both arrive on the main thread.
 */
public interface BLDeviceSearchCallback {

    void bLDeviceSearch(BluetoothDevice device, int rssi, byte[] scanRecord);

    void bLStateChanged(int state);
}
