package com.priberio.bluetooth.manager;

/**
 * The connected scanner's events, on the main thread. The codes are BluetoothLeService's
 * broadcast actions (ACTION_GATT_DROPPED, GATT_STATUS_133, ACTION_PWD_ERROR, ...).
 */
public interface BLStateCallback {

    /** The link is gone; code: ACTION_GATT_DROPPED, or GATT_STATUS_133 for the stack's error 133. */
    void onBLDropped(String code);

    /** The scanner accepted the connection. */
    void onBLPairSucceed();

    /** Notifications from the scanner are on: scans arrive from now on. */
    void onBLCommunicationSucceed();

    /** code: ACTION_PWD_ERROR when the scanner refused the pairing, else ACTION_GATT_CONNECT_FAILURE. */
    void onBLConnectFailure(String code);

    /** One scan, as the scanner sent it. */
    void onBLScanCodeResult(String result);
}
