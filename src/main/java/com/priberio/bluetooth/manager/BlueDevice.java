package com.priberio.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

/** A device the search found, with its signal strength; the list sorts the strongest first. */
public class BlueDevice implements Comparable<BlueDevice> {

    public BluetoothDevice device;

    public int rssi;

    @Override
    public int compareTo(@NonNull BlueDevice other) {
        return Integer.compare(other.rssi, rssi);
    }
}
