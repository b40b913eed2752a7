package com.priberio.decode.camera;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.scan.listener.OnScanListener;

/**
 * 相机: frames go to the decoder with the listener.
 */
public interface CameraAgent {
    void initDevice(OnScanListener scanListener);

    void openDevice(Activity context, TextureView textureView);

    void closeDevice();

    /** Returns whether the torch is on. */
    boolean switchFlashlight(boolean isOpen);

    void setOnScanListener(OnScanListener scanListener);
}
