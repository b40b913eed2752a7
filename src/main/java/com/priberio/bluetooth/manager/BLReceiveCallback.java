package com.priberio.bluetooth.manager;

/** What a screen in front of the Bluetooth screen hears through BLReceiveDataManage. */
public interface BLReceiveCallback {

    /** The scanner's link is gone; mac: its address. */
    void onBLDropped(String mac);

    /** The phone's Bluetooth went off (BluetoothAdapter.STATE_OFF). */
    void onLocalBLStateChange(int state);

    /** One scan, as the scanner sent it. */
    void onBLScanCodeResult(String codeValue);
}
