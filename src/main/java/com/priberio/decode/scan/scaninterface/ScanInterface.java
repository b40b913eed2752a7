/*
 * Contract for a scanner's lifecycle: initialise, start on an activity with a texture-view
 * preview, stop, and add or remove result listeners.
 */
package com.priberio.decode.scan.scaninterface;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.scan.listener.OnScanListener;

public interface ScanInterface {
    void init();
    void statScan(Activity context, TextureView textureView);
    void stopScan();
    void registerScanListener(OnScanListener onScanListener);
    void unRegisterScanListerer(OnScanListener onScanListener);
}
